/*
 * Backs one ListView that can be either the sync-to or the sync-from calendar list, and tells them
 * apart by the ListView's id. names, ids and flags are parallel lists indexed by position. For
 * each row, getView first sets the list's checked state by comparing the row id with the "CalId"
 * int stored in preferences. For the sync-from list only, it then overrides that state with the
 * row's flag. The static selectedPosition keeps the last row found to match the stored id.
 */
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

public class CalendarsFromAdapter extends BaseAdapter{
	ArrayList<String> names, ids, flags;
	private LayoutInflater inflater;
	private String prefKey="calender_id_to_sync";
	private SharedPreferences prefs;
	private ListView listView;
	private CheckedTextView checkedText;
	/**
	 * Static, so the value is shared by every instance and outlives any single adapter.
	 */
	static int selectedPosition=0;
	
	public CalendarsFromAdapter(ArrayList<String> calendarNames, ArrayList<String> calendarIds, ArrayList<String> checkedFlags, Context context, ListView lv){
		names=calendarNames;
		ids=calendarIds;
		flags=checkedFlags;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs=context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
		listView=lv;
	}

	@Override
	public int getCount(){
		return ids.size();
	}
	
	@Override
	public Object getItem(int position) {
		return names.get(position);
	}
	
	@Override
	public long getItemId(int position){
		// Calendar ids must be numeric strings; Long.parseLong throws on anything else.
		return Long.parseLong(ids.get(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(convertView==null){
			// The layout is picked only when a row is first inflated; a recycled convertView keeps
			// whichever layout it already has.
			if(this.listView.getId()==com.nortenor.R.id.syncsettings_calendartosyncto_lv)
				v =inflater.inflate(com.nortenor.R.layout.syncsettings_calendars_li, parent, false);
			else
				v =inflater.inflate(com.nortenor.R.layout.syncsettings_calendars_from_li, parent, false);
		}
		else v = convertView;
		
		checkedText=(CheckedTextView)v.findViewById(com.nortenor.R.id.syncsettings_calendarname_ctv);
		checkedText.setText(names.get(position));
		v.setTag(ids.get(position));
		
		// When no id is stored the default is -1, so no row matches unless a calendar id parses to
		// -1.
		int value=prefs.getInt("CalId", -1);
		Log.wtf(prefKey, ids.get(position)+" "+value);
		// Example: with CalId stored as 5, the row whose id is "5" becomes checked and
		// selectedPosition is set to its position; every other row is unchecked.
		if(Integer.parseInt(ids.get(position))==value){
			listView.setItemChecked(position, true);
			selectedPosition=position;
		}
		else
			listView.setItemChecked(position, false);
		
		//the sync-from list takes its checked state from the flags
		if(this.listView.getId()==R.id.syncsettings_calendartosyncfrom_lv){
			// This runs after the CalId check, so on the sync-from list the flag ("1" means
			// checked) decides the final state.
			listView.setItemChecked(position, flags.get(position).equals("1"));
			Log.d("", "wdtfs: "+flags.get(position).toString());
		}
		return v;
	} 
	
}
