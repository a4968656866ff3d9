/*
 * Contact pager for one parent. The tab list sets the pages: the e-mail tab gets the parent and
 * its name, and every other tab gets instant messaging with the teacher class id.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import net.ixvetec.eschool.sharedlib.fragments.Contact.SendEmailToParentFragment;
import net.ixvetec.eschool.sharedlib.fragments.UserInstantMessageFragment;
import net.ixvetec.eschool.sharedlib.models.Parent;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;

/**
 * Pages of the contact-parent screen, one per tab, chosen by the tab's id.
 */
public class ContactParentPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private Parent parent;
    /**
     * Passed unchanged as the third argument of the messaging fragment.
     */
    private int teacherClassId;
    private List<Tab> tabs;
    private String emailTitle;

    public ContactParentPagerAdapter(FragmentManager fm, Context context, Parent parent, int teacherClassId,
                                     List<Tab> tabs, String emailTitle) {
        super(fm);
        this.context = context;
        this.parent = parent;
        this.teacherClassId = teacherClassId;
        this.tabs = tabs;
        this.emailTitle = emailTitle;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only email_parent selects e-mail; im_parent and any unknown id fall through to
        // messaging.
        switch (tabs.get(position).id) {
            case "email_parent":
                // The parent's name goes in as the second argument here, and the constructor's
                // emailTitle is not passed to this page.
                return SendEmailToParentFragment.newInstance(parent, parent.Parent_Name);
            case "im_parent":
            default:
                // PK_Parent_ID is the IM user id on this screen (see ContactParentActivity).
                return UserInstantMessageFragment.newInstance(parent.PK_Parent_ID, parent.Parent_Name, teacherClassId);
        }
    }
}
