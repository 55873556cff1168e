/*
 * Supplies an expandable list with grouped statistics. Each header string is a group and also the
 * key into the child map, which holds that group's IntervalEntry list. Group rows show the header
 * in bold with the summed score of all its entries. Child rows show an interval name with its own
 * score, and both kinds of row are colored by Score.getColor. The header list and the map must
 * stay in step: every header needs a map entry, or child lookups and group totals fail.
 */
package com.ixririo.eartrainer.main;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableStatisticsListAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get the layout inflater when a row view has to be created.
     */
    private Context context;
    /**
     * The order of this list fixes the group positions, and each title must also be a key in
     * list_data_child.
     */
    private List<String> list_data_header; // header titles
    // child data in format of header title, interval entries
    private HashMap<String, List<IntervalEntry>> list_data_child;

    // Constructor
    public ExpandableStatisticsListAdapter(Context context, List<String> list_data_header,
                                 HashMap<String, List<IntervalEntry>> list_data_child) {
        // The list and map are kept as given, not copied, so the caller's later edits change what
        // the adapter reports.
        this.context = context;
        this.list_data_header = list_data_header;
        this.list_data_child = list_data_child;
        Utilities.Log("Created Expandable List Adapter");
    }

    @Override
    public IntervalEntry getChild(int groupPosition, int childPosition) {
        // Two-step lookup: group position to header title, title to entry list, then child
        // position into that list; a title missing from the map ends in a NullPointerException.
        return this.list_data_child.get(this.list_data_header.get(groupPosition)).
                get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        String interval_name = getChild(groupPosition, childPosition).getInterval();
        Score score = getChild(groupPosition, childPosition).getScore();

        // Reuses a recycled row when one is passed in and inflates list_item only otherwise, so
        // scrolling does not create a view per row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item, null);
        }

        TextView txt_interval_name = convertView
                .findViewById(R.id.interval_name);
        TextView txt_score = convertView
                .findViewById(R.id.interval_score);

        txt_interval_name.setText(interval_name);

        // The text is correct/attempted, such as "3/4", and the color comes from that ratio.
        txt_score.setText(score.toString());
        txt_score.setTextColor(score.getColor());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.list_data_child.get(this.list_data_header.get(groupPosition))
                .size();

    }

    @Override
    public Object getGroup(int groupPosition) { return this.list_data_header.get(groupPosition); }

    @Override
    public int getGroupCount() { return this.list_data_header.size(); }

    @Override
    public long getGroupId(int groupPosition) { return groupPosition; }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup( groupPosition );
        // The group total is recomputed on every bind by summing the group's entries; for example,
        // entries at 2/2 and 1/3 give 3/5.
        Score total_score = IntervalEntry.getTotalStatistics(list_data_child.get(headerTitle));

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }

        TextView stats_header = convertView.
                findViewById(R.id.stats_list_header_name);
        TextView stats_score = convertView.
                findViewById(R.id.stats_list_header_score);

        int color = total_score.getColor();

        // Bold is applied on each bind because a recycled header view may be passed in.
        stats_header.setTypeface(null, Typeface.BOLD);
        stats_header.setText(headerTitle);
        stats_score.setTypeface(null, Typeface.BOLD);
        stats_score.setText(total_score.toString());
        stats_score.setTextColor(color);

        return convertView;
    }

    /**
     * Ids change whenever rows move, since they are positions.
     */
    @Override
    public boolean hasStableIds() { return false; }

    /**
     * Child rows report as selectable so clicks on them are delivered.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
}
