package com.nortenor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Serves both the sync-to and sync-from lists. The list's id picks the row layout and decides
 * whether flags control the checks.
 */
public class CalendarsFromAdapter extends BaseAdapter{
	ArrayList<String> names, ids, flags;
	private LayoutInflater inflater;
	private String prefKey="calender_id_to_sync";
	private SharedPreferences prefs;
	private ListView listView;
	private CheckedTextView checkedText;
	/**
	 * Static, so it is shared by all instances. It holds the last drawn position whose id matched
	 * "CalId".
	 */
	static int selectedPosition=0;
	
	public CalendarsFromAdapter(ArrayList<String> names1, ArrayList<String> ids1, ArrayList<String> chkdFlags, Context context, ListView lv){
		names=names1;
		ids=ids1;
		flags=chkdFlags;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs=context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
		listView=lv;
	}

	@Override
	public int getCount(){
		return ids.size();
	}
	
	@Override
	public Object getItem(int arg0) {
		return names.get(arg0);
	}
	
	@Override
	public long getItemId(int arg0){
		return Long.parseLong(ids.get(arg0));
	}
	
	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View v = null;
		if(arg1==null){
			// The layout is chosen only on first inflation. Recycled views keep whatever layout
			// they were built with.
			if(this.listView.getId()==com.nortenor.R.id.syncsettings_calendartosyncto_lv)
				v =inflater.inflate(com.nortenor.R.layout.syncsettings_calendars_li, arg2, false);
			else
				v =inflater.inflate(com.nortenor.R.layout.syncsettings_calendars_from_li, arg2, false);
		}
		else v = arg1;
		
		checkedText=(CheckedTextView)v.findViewById(com.nortenor.R.id.syncsettings_calendarname_ctv);
		checkedText.setText(names.get(arg0));
		v.setTag(ids.get(arg0));
		
		int value=prefs.getInt("CalId", -1);
		Log.wtf(prefKey, ids.get(arg0)+" "+value);
		// Ids must fit in an int here, even though getItemId parses them as long.
		if(Integer.parseInt(ids.get(arg0))==value){
			listView.setItemChecked(arg0, true);
			selectedPosition=arg0;
		}
		else
			listView.setItemChecked(arg0, false);
		
		//the sync-from list takes its checked state from the flags
		if(this.listView.getId()==R.id.syncsettings_calendartosyncfrom_lv){
			// On the sync-from list this replaces the "CalId" check set just above: flag "1" means
			// checked.
			listView.setItemChecked(arg0, flags.get(arg0).equals("1"));
			Log.d("", "wdtfs: "+flags.get(arg0).toString());
		}
		return v;
	} 
	
}
