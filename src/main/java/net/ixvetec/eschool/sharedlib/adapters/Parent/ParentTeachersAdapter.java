/*
 * Feeds an expandable list with one group per student and that student's teachers as children, and
 * narrows the teachers by a name search. Students are read by position from a header list. Each
 * student's teachers come from a map keyed by that Student object, so lookups rely on Student's
 * equals and hashCode. filterData rebuilds the working map from the original map and refreshes the
 * list. It never changes the header list, so every student stays shown even with no matching
 * teacher. Rows reuse convertView when the list passes one and inflate a new layout otherwise.
 */
package net.ixvetec.eschool.sharedlib.adapters.Parent;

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
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Teacher;
import net.ixvetec.eschool.sharedlib.utils.PicManipulationUtility;

public class ParentTeachersAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * The first pair is what the list shows. The original_ pair hold the full data that filterData
     * copies from.
     */
    private List<Student> listDataHeader;
    private HashMap<Student, List<Teacher>> listDataChild;
    private List<Student> original_listDataHeader;
    private HashMap<Student, List<Teacher>> original_listDataChild;


    public ParentTeachersAdapter(Context context, List<Student> listDataHeader,
                                 HashMap<Student, List<Teacher>> listDataChild,
                                 List<Student> original_listDataHeader,
                                 HashMap<Student, List<Teacher>> original_listDataChild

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
        // A student without a map entry reports no teachers instead of throwing.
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
        // Positions serve as ids, which is why hasStableIds returns false: filtering can move a
        // different teacher into the same position.
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // This is unchecked and relies on the list asking only for children below
        // getChildrenCount.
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

        Student student = (Student) getGroup(groupPosition);
        // Inflating only when no recycled row is given means every view below must be set on each
        // call, or a reused row shows an earlier student's values.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_teachers, null);
        }

        TextView tvStudentTitle = convertView.findViewById(R.id.teachers_list_title);
        ImageView ivStudentPhoto = convertView.findViewById(R.id.student_photo);

        TextView tvCount = convertView.findViewById(R.id.tv_count);

        tvStudentTitle.setTypeface(null, Typeface.BOLD);
        tvStudentTitle.setText(student.StudentNameGradeAndClass());

        if(student.TotalUnreadMessages > 0) {
            tvCount.setVisibility(View.VISIBLE);
            // The count is turned into a String because setText with an int would look up a string
            // resource. A count of 0 or less hides the badge.
            tvCount.setText(String.format("%s", student.TotalUnreadMessages) );
        } else {
            tvCount.setVisibility(View.GONE);
        }

        // The photo helper receives the gender id along with the thumbnail name.
        PicManipulationUtility.SetStudentProfilePictureFromImageName(ivStudentPhoto, student.FK_Gender_ID, student.Thumbnail );

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final Teacher child = (Teacher) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_teacher, null);
        }

        ImageView ivTeacherPhoto = convertView.findViewById(R.id.teacher_photo);
        TextView tvTeacherName = convertView.findViewById(R.id.teacher_name);
        TextView tvTeacherSubject = convertView.findViewById(R.id.teacher_subject);

        TextView tvCount = convertView.findViewById(R.id.tv_count);

        tvTeacherName.setText(child.Teacher_Name);
        tvTeacherSubject.setText(child.Subject_Name);

        if (child.Unread > 0) {
            tvCount.setVisibility(View.VISIBLE);
            tvCount.setText(String.format("%s", child.Unread));
        } else {
            tvCount.setVisibility(View.GONE);
        }

        // The photo is chosen from Display_Name, while the visible name text comes from
        // Teacher_Name.
        PicManipulationUtility.SetEmployeeProfilePictureFromDisplayName(ivTeacherPhoto, child.Display_Name);

        return convertView;
    }

    /**
     * Only Teacher_Name is searched, case-insensitively. A query of SMI matches Smith, but a match
     * on the subject alone does not count. An empty query restores all teachers. query and every
     * Teacher_Name must be non-null.
     */
    public void filterData(String query){

        query = query.toLowerCase();
        // Clearing before copying requires listDataChild and original_listDataChild to be separate
        // map objects. Otherwise the source would be emptied first.
        listDataChild.clear();
        if(query.isEmpty()){
            listDataChild.putAll(original_listDataChild);
        }
        else{

            // Every student key gets a list, empty when nothing matches, so getChildrenCount gives
            // 0 rather than a missing entry.
            for(Student studentItem: original_listDataChild.keySet()){
                List<Teacher> filter_teachers_list = new ArrayList<>();

                    //search by teacher name
                    for(Teacher teacherItem: original_listDataChild.get(studentItem)){
                        if(teacherItem.Teacher_Name.toLowerCase().contains(query))
                        {
                            filter_teachers_list.add(teacherItem);
                        }
                    }

                    listDataChild.put(studentItem, filter_teachers_list);
            }
        }
        // Makes the list re-read counts and views so the filtered teachers show.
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
