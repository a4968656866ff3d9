/*
 * Builds the pages of a teacher's class screen, one fragment for each Tab in the given list. Each
 * fragment is picked by the tab's id string and is given the same class-details JSON object. The
 * page count is the size of the tab list, so the order of that list sets the page order.
 */
package net.ixvetec.eschool.sharedlib.adapters.Teacher;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import net.ixvetec.eschool.sharedlib.fragments.ClassStories.TeacherClassesStoriesFragment;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassDetailsFragment;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassMessagesFragment;
import net.ixvetec.eschool.sharedlib.fragments.TeacherClassStudentsFragment;
import net.ixvetec.eschool.sharedlib.models.TeacherClass;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;

import org.json.JSONObject;

public class TeacherClassPagerAdapter extends FragmentPagerAdapter {
    private List<Tab> tabs;
    private Context context;
    private JSONObject classDetailsJsonObject;

    public TeacherClassPagerAdapter(FragmentManager fm, Context context, List<Tab> tabs, JSONObject classDetailsJsonObject) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
        this.classDetailsJsonObject = classDetailsJsonObject;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position indexes the tab list directly, so it must lie between 0 and tabs.size() -
        // 1.
        String tabId = tabs.get(position).id;
        switch (tabId) {
            case "class_details":
                return TeacherClassDetailsFragment.newInstance(classDetailsJsonObject);
            case "class_activities":
                // The activities page wraps the nested "TeacherClass" object in a TeacherClass.
                // optJSONObject gives null when that key is missing or is not an object.
                return TeacherClassesStoriesFragment.newInstance(new TeacherClass(classDetailsJsonObject.optJSONObject("TeacherClass")), false, true);
            case "class_students":
                return TeacherClassStudentsFragment.newInstance(classDetailsJsonObject);
            case "class_messages":
                return TeacherClassMessagesFragment.newInstance(classDetailsJsonObject);
            // An unknown tab id falls back to the messages page, so every position still yields a
            // fragment.
            default:
                return TeacherClassMessagesFragment.newInstance(classDetailsJsonObject);
        }
    }
}
