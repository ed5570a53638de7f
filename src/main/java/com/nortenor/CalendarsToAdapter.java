/*
 * Lists target calendars, each with a tinted color dot and a check mark; the row whose id equals
 * the "CalId" int in preferences is checked. calendarNames, calendarIds and colors are parallel
 * lists indexed by position. Every distinct CheckedTextView drawn is remembered in checkedViews,
 * so uncheckAll can clear the marks directly without a redraw. A later getView call recomputes a
 * row's mark from the stored id.
 */
package com.nortenor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

public class CalendarsToAdapter extends BaseAdapter{
	static int instanceCount=0;
	ArrayList<String> calendarNames, calendarIds, colors, extraNames; 
	private LayoutInflater inflater;
	private String prefKey="calender_id_to_sync";
	private SharedPreferences prefs;
	private ListView listView;
	private CheckedTextView checkedTextView;
	private ImageView colorBall;
	/**
	 * Grows by one entry for each distinct row view; recycled rows hand back the same
	 * CheckedTextView, so the list's size is bounded by the number of rows ever inflated.
	 */
	public ArrayList<CheckedTextView> checkedViews=new ArrayList<CheckedTextView>();
	
	public CalendarsToAdapter(ArrayList<String> calNames, ArrayList<String> ids, ArrayList<String> newColors, ArrayList<String> newExtraNames, Context context, ListView lv){
		calendarNames=calNames;
		calendarIds=ids;
		extraNames=newExtraNames;
		colors=newColors;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs=context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
		listView=lv;
	}
	
	/**
	 * Affects only views drawn so far; a row drawn afterwards is checked again if its id still
	 * matches the stored CalId.
	 */
	public void uncheckAll(){
		for(CheckedTextView ctv : checkedViews){
			ctv.setChecked(false);
		}
	}

	@Override
	public int getCount(){
		return calendarIds.size();
	}
	
	@Override
	public Object getItem(int position) {
		return calendarNames.get(position);
	}
	
	@Override
	public long getItemId(int position){
		// Ids must be numeric strings; a non-numeric id throws NumberFormatException.
		return Long.parseLong(calendarIds.get(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		if(convertView==null){
			v =inflater.inflate(com.nortenor.R.layout.syncsettings2_calendars_to_item_li, parent, false);
		}
		else v = convertView;
		
		checkedTextView=(CheckedTextView)v.findViewById(com.nortenor.R.id.syncsettings2_calendarname_ctv);
		colorBall=(ImageView)v.findViewById(com.nortenor.R.id.sync_from_item_color_ball_iv);
		// MULTIPLY scales the drawable's pixels by the color, whereas the expandable adapter uses
		// SRC_IN; the color must be a signed decimal int string.
		colorBall.getDrawable().mutate().setColorFilter(Integer.parseInt(colors.get(position)), PorterDuff.Mode.MULTIPLY);
		checkedTextView.setText(calendarNames.get(position));
		int id=prefs.getInt("CalId", -1);
		// The comparison is on strings: a stored 7 becomes "7", so an id written as "07" would not
		// match.
		if(calendarIds.get(position).equals(String.valueOf(id)))
			checkedTextView.setChecked(true);
		else
			checkedTextView.setChecked(false);
		
		v.setTag(calendarIds.get(position));
		// The contains check stops a recycled row from adding its CheckedTextView twice.
		if(!checkedViews.contains(checkedTextView)){
			checkedViews.add(checkedTextView);
		}
		return v;
	}
	
}
