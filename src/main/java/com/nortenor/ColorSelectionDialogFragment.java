/*
 * Shows nine color circles from the pack named under "whichPack" in preferences, marks the circle
 * matching the "color" argument with a check icon, and reports a tapped color as its string from
 * the pack. The "isForDrawer" argument chooses the receiver. When it is true, the hosting activity
 * is told through OnColorPickedDrawerListener; otherwise the target fragment is told through
 * OnColorSelectedListener. onAttach resolves both receivers, onCreateDialog fills colorValues and
 * forDrawer, and onClick reads them, so clicks depend on the dialog having been built.
 */
package com.nortenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ColorSelectionDialogFragment extends DialogFragment implements View.OnClickListener{
	private String prefsName="colorPackAccomplishWow";
	private OnColorSelectedListener listener;
	private OnColorPickedDrawerListener drawerListener;
	/**
	 * Color strings in a form Color.parseColor accepts; index i belongs to circle i+1.
	 */
	public String colorValues[];
	
	/**
	 * Set from arguments in onCreateDialog and read in onClick to route the picked color.
	 */
	boolean forDrawer;
	
	public interface OnColorPickedDrawerListener {
		void onColorPicked(String color);
	}
	
	public interface OnColorSelectedListener {
		void onColorSelected(String color);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// If no target fragment is set, the cast of null succeeds and listener stays null; a
			// target fragment that does not implement the interface throws here.
			listener=(OnColorSelectedListener)getTargetFragment();
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnCompleteListener");
		}
		
		//for drawer
		try {
			// Throws unless the hosting activity implements the drawer interface, even when the
			// dialog is not used for the drawer.
			drawerListener=(OnColorPickedDrawerListener)activity;
		}
		catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+" must implement OnCompleteDrawerListener");
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		LayoutInflater inflater=getActivity().getLayoutInflater();
		// Index i holds the layout for circle i+1; the order in which the slots are filled below
		// does not matter.
		RelativeLayout rlArray[]=new RelativeLayout[9];
		final View v=inflater.inflate(com.nortenor.R.layout.color_selection_popup, null);
		
		//init color circles
		rlArray[7]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle8_rl);
		rlArray[8]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle9_rl);
		rlArray[0]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle1_rl);
		rlArray[5]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle6_rl);
		rlArray[1]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle2_rl);
		rlArray[3]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle4_rl);
		rlArray[2]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle3_rl);
		rlArray[4]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle5_rl);
		rlArray[6]=(RelativeLayout)v.findViewById(com.nortenor.R.id.colorselectionpopup_circle7_rl);
		
		//whichPack
		SharedPreferences prefs=getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		// When nothing is stored the pack defaults to "standard"; only the four names tested below
		// load a color array.
		String whichPack=prefs.getString("whichPack", "standard");
		
		if(whichPack.equals("standard"))
			colorValues=getResources().getStringArray(com.nortenor.R.array.standard_colors);
		else if(whichPack.equals("warm"))
			colorValues=getResources().getStringArray(com.nortenor.R.array.warm_colors);
		else if(whichPack.equals("vintage"))
			colorValues=getResources().getStringArray(com.nortenor.R.array.vintage_colors);
		else if(whichPack.equals("cool"))
			colorValues=getResources().getStringArray(com.nortenor.R.array.cool_colors);
		
		//set circle colors
		for (int i=0; i<colorValues.length;i++){
			// Each circle gets this fragment as its click listener and a background tinted with
			// its pack color, so the pack arrays must list colors in circle order.
			rlArray[i].setOnClickListener(this);
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException on a string it cannot parse.
			rlArray[i].getBackground().setColorFilter(Color.parseColor(colorValues[i]), PorterDuff.Mode.MULTIPLY);
		}
		
		//put builder together
		builder.setView(v)
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ColorSelectionDialogFragment.this.getDialog().cancel();
			}
		});
		
		//select which circle depending on what currently selected
		int selectedColor=getArguments().getInt("color");
		forDrawer=getArguments().getBoolean("isForDrawer");
		
		// Only one check icon is made; the chain tests circles in the order 8, 9, 1, 6, 2, 4, 3,
		// 5, 7, so if a pack repeats a color, the first circle in this order gets the icon.
		ImageView vee=new ImageView(getActivity());
		vee.setImageResource(com.nortenor.R.drawable.colorselection_vee_ic);
		if(selectedColor==Color.parseColor(colorValues[7])){
			rlArray[7].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[8])){
			rlArray[8].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[0])){
			rlArray[0].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[5])){
			rlArray[5].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[1])){
			rlArray[1].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[3])){
			rlArray[3].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[2])){
			rlArray[2].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[4])){
			rlArray[4].addView(vee);
		}
		else if(selectedColor==Color.parseColor(colorValues[6])){
			rlArray[6].addView(vee);
		}
		
		return builder.create();
	}
	
	@Override
	public void onClick(View view) {
		// Each circle id maps to the colorValues index one below its number; after the color is
		// reported, the dialog is cancelled.
		switch(view.getId()){
		case R.id.colorselectionpopup_circle1_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[0]);
			else
				listener.onColorSelected(colorValues[0]);
			getDialog().cancel();
			break;
				
		case R.id.colorselectionpopup_circle2_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[1]);
			else
				listener.onColorSelected(colorValues[1]);				
			getDialog().cancel();
			break;
	
		case R.id.colorselectionpopup_circle3_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[2]);
			else
				listener.onColorSelected(colorValues[2]);
			getDialog().cancel();
			break;

		case R.id.colorselectionpopup_circle4_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[3]);
			else
				listener.onColorSelected(colorValues[3]);
			getDialog().cancel();
			break;
	
		case R.id.colorselectionpopup_circle5_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[4]);
			else
				listener.onColorSelected(colorValues[4]);
			getDialog().cancel();
			break;
	
		case R.id.colorselectionpopup_circle6_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[5]);
			else
				listener.onColorSelected(colorValues[5]);
			getDialog().cancel();
			break;
	
		case R.id.colorselectionpopup_circle7_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[6]);
			else
				listener.onColorSelected(colorValues[6]);
			getDialog().cancel();
			break;
	
		case R.id.colorselectionpopup_circle8_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[7]);
			else
				listener.onColorSelected(colorValues[7]);
			getDialog().cancel();
			break;
	
		case R.id.colorselectionpopup_circle9_rl:
			if(forDrawer)
				drawerListener.onColorPicked(colorValues[8]);
			else
				listener.onColorSelected(colorValues[8]);
			getDialog().cancel();
			break;
		}
	}
}
