/*
 * Expandable list adapter. Each group is a day label from the header list, and its children are
 * the time strings mapped to that exact label. Header strings and map keys must therefore match
 * for a day to show times.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;

/**
 * Teacher office hours: one group per day name, its time labels as children. The list and map are
 * the caller's own, cleared and refilled in place.
 */
public class OfficeHoursAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    public OfficeHoursAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no map entry yields zero children instead of failing.
        List<String> times = listDataChild.get(listDataHeader.get(groupPosition));
        return times != null ? times.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same header-to-map lookup as getChildrenCount, so child positions run within
        // the count reported there.
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false: they shift whenever
        // the lists are refilled.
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
        // Rows are reused through convertView; only the text and the bold style are reapplied each
        // time.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_office_hours_day, parent, false);
        TextView tvDay = convertView.findViewById(R.id.office_hours_day);
        tvDay.setTypeface(null, Typeface.BOLD);
        tvDay.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_office_hours_time, parent, false);
        TextView tvTime = convertView.findViewById(R.id.office_hours_time);
        tvTime.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Time rows are display-only and cannot be selected.
        return false;
    }
}
