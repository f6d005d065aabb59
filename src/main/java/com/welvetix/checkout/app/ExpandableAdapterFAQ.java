/*
 * Feeds an ExpandableListView from a list of question strings and a map from each question to its
 * answers. Every row is a single line of text built from an Android built-in layout, and a
 * recycled view handed back by the list is reused.
 */
package com.welvetix.checkout.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * FAQ list: each group is a question, its children are the answers kept under that question.
 */
public class ExpandableAdapterFAQ extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Group order comes from this list, and each entry is also the key into listData.
     */
    private final List<String> listGroup;
    private final HashMap<String, List<String>> listData;

    public ExpandableAdapterFAQ(Context context, List<String> listGroup, HashMap<String, List<String>> listData) {
        this.context = context;
        this.listGroup = listGroup;
        this.listData = listData;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question in listGroup needs an entry in listData; a missing key makes this method
        // and getChild throw NullPointerException.
        return listData.get(listGroup.get(groupPosition)).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return listData.get(listGroup.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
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
        return bindText(convertView, parent, android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets answer rows receive clicks.
        return true;
    }

    private View bindText(View convertView, ViewGroup parent, int layout, String text) {
        // A recycled view is reused as it is, with only its text replaced; both built-in layouts
        // expose their TextView as android.R.id.text1.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }
}
