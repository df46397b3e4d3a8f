/*
 * Adapts a list of room names and a map from each name to that room's appliances for an expandable
 * list. Groups are the names in list order, and children come from the map under the same name.
 * Views are recycled through convertView and only their text is reset. The adapter keeps the
 * caller's list and map as given, so changes to them appear once the list is told its data
 * changed.
 */
package com.elrilia.deft.android.tab.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elrilia.deft.android.tab.model.RoomAppliance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rooms as groups (their names) and each room's appliances as children.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> roomNames;
    /**
     * Keyed by room name, so every entry of roomNames must have a list here or the child lookups
     * fail.
     */
    private final HashMap<String, ArrayList<RoomAppliance>> roomAppliances;

    public ExpandableListAdapter(Context context, List<String> roomNames, HashMap<String, ArrayList<RoomAppliance>> roomAppliances) {
        this.context = context;
        this.roomNames = roomNames;
        this.roomAppliances = roomAppliances;
    }

    @Override
    public int getGroupCount() {
        return roomNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Looks up the group's name first and then its list, e.g. group 1 maps to roomNames.get(1)
        // and that room's list size.
        return roomAppliances.get(roomNames.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return roomNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return roomAppliances.get(roomNames.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which change when rooms or appliances move; hasStableIds
        // returns false accordingly.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new view is inflated only when none is offered for reuse; otherwise the recycled
            // one just gets new text.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(((RoomAppliance) getChild(groupPosition, childPosition)).getApplianceName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets clicks on an appliance row reach the list's child click listener.
        return true;
    }
}
