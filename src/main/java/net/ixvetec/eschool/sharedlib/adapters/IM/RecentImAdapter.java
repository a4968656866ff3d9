/*
 * Feeds an expandable list of conversation groups, each holding its users, and narrows the users
 * by a search text. Groups are read by position from a header list. Each group's users come from a
 * map keyed by that group object, so lookups depend on the group's equals and hashCode matching
 * between list and map. filterData rebuilds the working map from the original map and refreshes
 * the list. It leaves the header list untouched, so every group stays shown, with zero or more
 * users. Row views reuse convertView when the list passes one and inflate a new layout otherwise.
 */
package net.ixvetec.eschool.sharedlib.adapters.IM;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.RecentImGroup;
import net.ixvetec.eschool.sharedlib.models.RecentImUser;
import net.ixvetec.eschool.sharedlib.utils.DateUtil;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

public class RecentImAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * listDataHeader and listDataChild are what the list displays. The original_ pair hold the
     * full data that filterData copies from.
     */
    private List<RecentImGroup> listDataHeader;
    private HashMap<RecentImGroup, List<RecentImUser>> listDataChild;
    private List<RecentImGroup> original_listDataHeader;
    private HashMap<RecentImGroup, List<RecentImUser>> original_listDataChild;


    public RecentImAdapter(Context context, List<RecentImGroup> listDataHeader,
                           HashMap<RecentImGroup, List<RecentImUser>> listDataChild,
                           List<RecentImGroup> original_listDataHeader,
                           HashMap<RecentImGroup, List<RecentImUser>> original_listDataChild

    ) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;

        this.original_listDataHeader = original_listDataHeader;
        this.original_listDataChild = original_listDataChild;

    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry counts as having no users instead of throwing.
        if (this.listDataChild.get(this.listDataHeader.get(groupPosition)) != null)
            return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                    .size();
        else
            return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which fits hasStableIds returning false: after a filter, the
        // same position can hold a different user.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // There is no null check here. This relies on the list asking only for children below
        // getChildrenCount, which is 0 when the group has no entry.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        RecentImGroup group = (RecentImGroup) getGroup(groupPosition);
        // convertView is a recycled row from the list. Inflating only when it is null saves a
        // layout per row, but then every view below must be written on each call so no old value
        // remains.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_recent_im_group_header, null);
        }

        TextView tvGroupTitle = convertView.findViewById(R.id.group_title);
        ImageView ivGroupPhoto = convertView.findViewById(R.id.group_photo);

        TextView tvCount = convertView.findViewById(R.id.tv_count);
        TextView tvGroupSubtitle = convertView.findViewById(R.id.group_subtitle);

        if(group.Total_Unread_Messages_Count > 0) {
            tvCount.setVisibility(View.VISIBLE);
            // Formatting to a String matters, because setText with a bare int is taken as a string
            // resource id. A count of 3 shows as 3, and 0 or less hides the badge.
            tvCount.setText(String.format("%s", group.Total_Unread_Messages_Count) );
        } else {
            tvCount.setVisibility(View.GONE);
        }

        tvGroupTitle.setTypeface(null, Typeface.BOLD);
        tvGroupTitle.setText(group.Group_Title);

        tvGroupSubtitle.setText(group.Group_Subtitle);

        PicManipulationUtility.SetGenericPictureFromThumbnailType(ivGroupPhoto, group.Thumbnail_Type, group.Thumbnail );

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final RecentImUser child = (RecentImUser) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_recent_im, null);
        }

        TextView tvDisplayName = convertView.findViewById(R.id.display_name);
        TextView tvSubtitle1 = convertView.findViewById(R.id.subtitle_1);
        TextView tvSubtitle2 = convertView.findViewById(R.id.subtitle_2);

        TextView tvLastMessage = convertView.findViewById(R.id.last_message);
        TextView tvLastMessageDateTime = convertView.findViewById(R.id.last_message_date_time);
        TextView tvCount = convertView.findViewById(R.id.tv_count);

        ImageView ivUserPhoto = convertView.findViewById(R.id.user_photo);

        // The first subtitle is wrapped in parentheses, so Grade 5 shows as (Grade 5).
        tvSubtitle1.setText(String.format("(%s)", child.User_Subtitle_1));
        tvSubtitle2.setText(child.User_Subtitle_2);

        tvLastMessage.setText(child.Last_Message);
        // Last_Message_Sent_Date_Raw must be set for every user, as its millisecond time is read
        // without a check.
        tvLastMessageDateTime.setText(DateUtil.GetFormattedTimestamp(child.Last_Message_Sent_Date_Raw.getTimeInMillis()));

        if (child.Total_Unread_Messages_Count > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.format("%s", child.Total_Unread_Messages_Count));
        } else {
            tvCount.setVisibility(View.GONE);
        }

        tvDisplayName.setText(child.User_Display_Name);

        PicManipulationUtility.SetGenericPictureFromThumbnailType(ivUserPhoto, child.Thumbnail_Type, child.Thumbnail );

        return convertView;
    }

    /**
     * Matching is case-insensitive: the query is lowercased once and each field before contains. A
     * query of Ann becomes ann and matches a display name Joanna. An empty query restores all
     * users. query, and each user's display name and both subtitles, must be non-null.
     */
    public void filterData(String query){

        query = query.toLowerCase();
        // Clearing first means listDataChild and original_listDataChild must be different map
        // objects. If one map were passed for both, this would erase the data about to be copied.
        listDataChild.clear();
        if(query.isEmpty()){
            listDataChild.putAll(original_listDataChild);
        }
        else{

            // A group with no matching users still gets an empty list, so its header stays and it
            // shows no children.
            for(RecentImGroup groupItem: original_listDataChild.keySet()){
                List<RecentImUser> filter_users_list = new ArrayList<>();

                    //search by display name or subtitles
                    for(RecentImUser userItem: original_listDataChild.get(groupItem)){
                        if(userItem.User_Display_Name.toLowerCase().contains(query) || userItem.User_Subtitle_1.toLowerCase().contains(query) || userItem.User_Subtitle_2.toLowerCase().contains(query))
                        {
                            filter_users_list.add(userItem);
                        }
                    }

                    listDataChild.put(groupItem, filter_users_list);
            }
        }
        // Makes the list ask for counts and views again so the new children appear.
        notifyDataSetChanged();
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
