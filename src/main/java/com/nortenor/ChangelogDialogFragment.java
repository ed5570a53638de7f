/*
 * Builds a dialog that shows the app's version name and a fixed set of release notes. The title
 * uses a typeface loaded from assets, and an OK button closes the dialog.
 */
package com.nortenor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ChangelogDialogFragment extends DialogFragment{
	TextView textView, versionView, titleView;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		LayoutInflater inflater=getActivity().getLayoutInflater();
		final View v=inflater.inflate(com.nortenor.R.layout.changelog_popup, null);
		
		titleView=(TextView)v.findViewById(com.nortenor.R.id.changelog_title);
		textView=(TextView)v.findViewById(com.nortenor.R.id.changelog_text);
		versionView=(TextView)v.findViewById(com.nortenor.R.id.changelog_version);
		
		// Loads the font file from the APK assets every time the dialog is created; a missing
		// asset makes createFromAsset throw.
		Typeface tf=Typeface.createFromAsset(getActivity().getAssets(), "BebasNeue.otf");
		titleView.setTypeface(tf);
		
		//get version number
		String version;
		PackageInfo pInfo=null;
	    try {
	    	// Asks the package manager about this app's own package; flags 0 requests only the
	    	// basic fields, which include versionName.
	    	pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	    	e.printStackTrace();
	    }
	    finally{
	    	version=pInfo.versionName;
	    }
		
		// The version name is put in front of the notes as a heading that ends with a colon.
		versionView.setText("Version "+version+":");
		textView.setText("• Fixed major bug - Accomplish now works in 2018"+"\n\n"
				+"• Other small bug fixes"+"\n\n"
				+"• We have resumed development of Accomplish! Stay tuned for more updates"+"\n");
		
		// The positive button's label comes from the platform's own OK string, so it is localized
		// without an app resource.
		builder.setView(v)
			.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		return builder.create();
	}
}
