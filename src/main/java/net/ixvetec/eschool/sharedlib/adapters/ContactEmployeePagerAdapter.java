/*
 * Contact pager for a teacher or employee. The tab list decides which pages exist and in what
 * order. Each page is a fragment built from the teacher, employee, student and e-mail subject
 * handed to the constructor.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import net.ixvetec.eschool.sharedlib.fragments.Contact.SendEmailToEmployeeFragment;
import net.ixvetec.eschool.sharedlib.fragments.Contact.SendEmailToTeacherFragment;
import net.ixvetec.eschool.sharedlib.fragments.ScheduleTeacherAppointmentWithParentFragment;
import net.ixvetec.eschool.sharedlib.fragments.UserInstantMessageFragment;
import net.ixvetec.eschool.sharedlib.models.Employee;
import net.ixvetec.eschool.sharedlib.models.Student;
import net.ixvetec.eschool.sharedlib.models.Teacher;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;

/**
 * Pages of the contact-teacher/employee screen, one per tab, chosen by the tab's id.
 */
public class ContactEmployeePagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private Teacher teacher;
    private Employee employee;
    private Student student;
    private List<Tab> tabs;
    private String emailTitle;

    public ContactEmployeePagerAdapter(FragmentManager fm, Context context, Teacher teacher, Employee employee,
                                       Student student, List<Tab> tabs, String emailTitle) {
        super(fm);
        this.context = context;
        this.teacher = teacher;
        this.employee = employee;
        this.student = student;
        this.tabs = tabs;
        this.emailTitle = emailTitle;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Tab ids pick the fragment. Teacher e-mail needs the student as well, while employee
        // e-mail uses only the employee and the subject.
        switch (tabs.get(position).id) {
            case "parent_student_email_teacher":
                return SendEmailToTeacherFragment.newInstance(teacher, student, emailTitle);
            case "email_employee":
                return SendEmailToEmployeeFragment.newInstance(employee, emailTitle);
            // The appointment page is built from the teacher and the student only, with no
            // subject.
            case "appointment":
                return ScheduleTeacherAppointmentWithParentFragment.newInstance(teacher, student);
            case "im":
            // Any unmatched id, as well as im, opens instant messaging with the teacher's user id,
            // name and teacher-class id, so this fallback needs a teacher object.
            default:
                return UserInstantMessageFragment.newInstance(teacher.PK_User_ID, teacher.Teacher_Name, teacher.PK_Teacher_Class_ID);
        }
    }
}
