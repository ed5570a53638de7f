/*
 * Feeds an ExpandableListView with calendar groups and the child calendars under each group.
 * groupNames fixes the order of the groups. Each HashMap is keyed by group name and holds
 * per-child lists (ids, display names, colors, checked flags), which must line up index by index.
 * getGroupView builds a header and expands that group every time the header is drawn, so groups
 * always show open. getChildView reads all four maps at the same child index to build a row and
 * tags the row with the child id; both methods inflate a new view on every call instead of reusing
 * convertView.
 */
package com.nortenor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CalendarsExpandableAdapter extends BaseExpandableListAdapter{
	static int instanceCount=0;
	private ArrayList<String> groupNames;
	private ArrayList<String> groupIds;
	private HashMap<String, List<String>> childrenMap; //map group name to list of child ids
	private HashMap<String, List<String>> childNames;
	private HashMap<String, List<String>> childColors;
	/**
	 * Per-child flag strings; only "1" shows the row as checked, and any other value shows it
	 * unchecked.
	 */
	private HashMap<String, List<String>> checkedFlags;
	private LayoutInflater inflater;
	private String prefKey="calender_id_to_sync";
	private SharedPreferences prefs;
	private ExpandableListView listView;
	Context context;
	HashMap<String, Uri> iconUris;
	
	public CalendarsExpandableAdapter(ArrayList<String> groupNames, ArrayList<String> groupIds, HashMap<String, List<String>> chkdFlags, HashMap<String, List<String>> childIds, HashMap<String, List<String>> newChildNames, HashMap<String, List<String>> newChildColors, HashMap<String, Uri> iconUris, Context context, ExpandableListView view){
		this.groupNames=groupNames;
		this.groupIds=groupIds;
		checkedFlags=chkdFlags;
		childrenMap=childIds;
		childNames=newChildNames;
		childColors=newChildColors;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs=context.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
		listView=view;
		this.context=context;
		this.iconUris=iconUris;
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// The position is resolved through the group's name, so a group name with no entry in
		// childrenMap makes HashMap.get return null and this line throws NullPointerException.
		return childrenMap.get(groupNames.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; because hasStableIds returns false, the list does not rely on
		// them staying the same across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = inflater.inflate(com.nortenor.R.layout.syncsettings2_calendars_from_item_li, parent, false);
		CheckedTextView checkedText=(CheckedTextView)v.findViewById(com.nortenor.R.id.syncsettings2_calendarname_ctv);
		ImageView colorBall=(ImageView)v.findViewById(com.nortenor.R.id.sync_from_item_color_ball_iv);
		// The color is stored as a signed decimal int string and parsed with Integer.parseInt; a
		// non-numeric value throws NumberFormatException.
		int color=Integer.parseInt(childColors.get(groupNames.get(groupPosition)).get(childPosition));
		// mutate() gives this row its own drawable state, so the tint does not spread to other
		// rows sharing the drawable; SRC_IN paints the color inside the drawable's own alpha
		// shape.
		colorBall.getDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		checkedText.setText(childNames.get(groupNames.get(groupPosition)).get(childPosition));
		// A child whose name equals its group's name is labelled "Events" instead of repeating the
		// group name.
		if(childNames.get(groupNames.get(groupPosition)).get(childPosition).equals(groupNames.get(groupPosition))){
			checkedText.setText("Events");
		}
		if(checkedFlags.get(groupNames.get(groupPosition)).get(childPosition).equals("1"))
			checkedText.setChecked(true);
		else
			checkedText.setChecked(false);
		Log.wtf("checkssssss", "here: "+checkedFlags.toString());
		// The child id is stored as the row's tag so that click handling can read the calendar id
		// straight from the view.
		v.setTag(childrenMap.get(groupNames.get(groupPosition)).get(childPosition));
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenMap.get(groupNames.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View v = inflater.inflate(com.nortenor.R.layout.syncsettings2_calendars_from_group_li, parent, false);
		TextView nameText=(TextView)v.findViewById(com.nortenor.R.id.sync_from_group_name_tv);
		ImageView pic=(ImageView)v.findViewById(com.nortenor.R.id.sync_from_group_pic_iv);
		pic.setImageResource(com.nortenor.R.drawable.icon_syncsettings_group_pic_default);
		nameText.setText(groupNames.get(groupPosition));
		v.setTag(groupIds.get(groupPosition));
		
		// This cast assumes the parent is always the ExpandableListView; expanding here keeps each
		// group open whenever its header is drawn.
		ExpandableListView ev=(ExpandableListView)parent;
		ev.expandGroup(groupPosition);
		// A click listener on the header makes it take the tap itself, so the list's own
		// group-click handling, which would collapse the group, is not reached.
		v.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
			
		});
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
