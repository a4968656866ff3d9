/*
 * Expandable list adapter over a student header list and a map from each student to its parents,
 * kept next to untouched original copies. Group rows show a name and photo; child rows show the
 * parent's name, e-mail and unread count. filterData rewrites only the working map, in place, from
 * the originals and then notifies. The header list and group order never change; only the children
 * come and go.
 */
package net.ixvetec.eschool.sharedlib.adapters;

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
import net.ixvetec.eschool.sharedlib.models.Parent;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

/**
 * Students of a class as groups, their parents as children with an unread badge. filterData
 * rebuilds the working map from the originals, like RecentImAdapter; groups stay in place.
 */
public class StudentsParentsAdapter extends BaseExpandableListAdapter {
    private Context context;

    private List<Student> listDataHeader;
    /**
     * Keyed by Student objects, so lookups depend on Student's equals and hashCode. The header
     * list and the map must use matching instances or keys.
     */
    private HashMap<Student, List<Parent>> listDataChild;
    private List<Student> original_listDataHeader;
    private HashMap<Student, List<Parent>> original_listDataChild;

    public StudentsParentsAdapter(Context context, List<Student> listDataHeader,
                                  HashMap<Student, List<Parent>> listDataChild,
                                  List<Student> original_listDataHeader,
                                  HashMap<Student, List<Parent>> original_listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.original_listDataHeader = original_listDataHeader;
        this.original_listDataChild = original_listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A student with no map entry shows as a group with zero children.
        List<Parent> parents = listDataChild.get(listDataHeader.get(groupPosition));
        return parents != null ? parents.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Student student = (Student) getGroup(groupPosition);
        // Views are recycled through convertView, and every bind rewrites the name, style and
        // photo so no stale student remains.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_students_parents_group, parent, false);

        TextView tvStudentName = convertView.findViewById(R.id.students_parents_group_name);
        ImageView ivStudentPhoto = convertView.findViewById(R.id.students_parents_group_photo);

        tvStudentName.setTypeface(null, Typeface.BOLD);
        tvStudentName.setText(student.StudentFirstNameLastName());
        PicManipulationUtility.SetStudentProfilePictureFromImageName(ivStudentPhoto, student.FK_Gender_ID, student.Thumbnail);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Parent child = (Parent) getChild(groupPosition, childPosition);
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_parent, parent, false);

        TextView tvParentName = convertView.findViewById(R.id.item_student_parent_name);
        TextView tvParentEmail = convertView.findViewById(R.id.item_student_parent_email);
        TextView tvCount = convertView.findViewById(R.id.item_student_parent_count);

        tvParentName.setText(child.Parent_Name);
        tvParentEmail.setText(child.Email);
        // The badge is hidden for zero or negative counts and shown otherwise. Both branches set
        // visibility because views are reused.
        if (child.UnreadMessages > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.format("%s", child.UnreadMessages));
        } else {
            tvCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Keeps a student's parents whose name or e-mail matches, or all of them when the student's
     * name matches; an empty query restores everything.
     */
    public void filterData(String query) {
        // The query must be non-null. It is lowercased once so every comparison below ignores
        // case.
        query = query.toLowerCase();
        // The working map is emptied and refilled, never replaced, so the adapter and its caller
        // keep the same map object.
        listDataChild.clear();
        if (query.isEmpty()) {
            // putAll copies references, so after an empty query the working lists are the original
            // list objects themselves.
            listDataChild.putAll(original_listDataChild);
        } else {
            for (Student student : original_listDataChild.keySet()) {
                List<Parent> filteredParents = new ArrayList<>();
                // Example: query "Ab" becomes "ab". A student whose name contains "ab" keeps every
                // parent; for any other student, only parents whose name or e-mail contains "ab"
                // remain.
                boolean studentMatches = student.StudentFirstNameLastName().toLowerCase().contains(query);
                for (Parent parent : original_listDataChild.get(student)) {
                    if (studentMatches || parent.Parent_Name.toLowerCase().contains(query)
                            || parent.Email.toLowerCase().contains(query))
                        filteredParents.add(parent);
                }
                // A student is put even when no parent matched, so its group gets an empty list
                // rather than dropping out of the map.
                listDataChild.put(student, filteredParents);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Parent rows report as selectable, so child clicks reach the expandable list's
        // child-click handling.
        return true;
    }
}
