/*
 * Supplies a view pager with one fresh fragment per entry in the tab list, picking the fragment
 * type from each tab's id string. The page count is the tab list's size, and getItem builds the
 * page for a position when the pager asks for it.
 */
package net.ixvetec.eschool.rbs_erp.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import net.ixvetec.eschool.rbs_erp.fragments.Shared.ErpWallFragment;
import net.ixvetec.eschool.sharedlib.fragments.ClassStories.TeacherClassesStoriesMainFragment;
import net.ixvetec.eschool.sharedlib.fragments.IMFragment;
import net.ixvetec.eschool.sharedlib.fragments.NotificationsFragment;
import net.ixvetec.eschool.sharedlib.fragments.RecentIMFragment;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;

public class MainActivityPagerAdapter extends FragmentPagerAdapter{
    private Context context;
    private List<Tab> tabs;


    public MainActivityPagerAdapter(FragmentManager fm, Context context, List<Tab> tabs) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Ids are matched exactly and case-sensitively. Any id other than the four listed,
        // including a misspelt one, falls through to an IMFragment rather than failing.
        switch (tabs.get(position).id){
            case "home":
                return ErpWallFragment.newInstance();
            case "activities_teacher":
                return TeacherClassesStoriesMainFragment.newInstance(null, true, true);
            case "im":
                return RecentIMFragment.newInstance();
            case "notifications":
                return NotificationsFragment.newInstance();
            default:
                return IMFragment.newInstance();
        }
    }
}
