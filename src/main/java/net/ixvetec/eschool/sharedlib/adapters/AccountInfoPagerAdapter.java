/*
 * Account info pager. The tab list fixes the page count and order, and each page is built from one
 * JSON array: the roles array for one tab and the token attributes array for the other.
 */
package net.ixvetec.eschool.sharedlib.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import net.ixvetec.eschool.sharedlib.fragments.UserInfoFragment;
import net.ixvetec.eschool.sharedlib.fragments.UserRolesFragment;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;

import org.json.JSONArray;

/**
 * Account info pages chosen by tab id; a missing array from the server is passed on as empty.
 */
public class AccountInfoPagerAdapter extends FragmentPagerAdapter {
    private JSONArray userTokenAttributesJson;
    private JSONArray userRolesJson;
    private List<Tab> tabs;

    public AccountInfoPagerAdapter(FragmentManager fm, JSONArray userTokenAttributesJson, JSONArray userRolesJson, List<Tab> tabs) {
        super(fm);
        // Null arrays are replaced by empty ones here and on the next line, so neither fragment
        // ever receives null.
        this.userTokenAttributesJson = userTokenAttributesJson != null ? userTokenAttributesJson : new JSONArray();
        this.userRolesJson = userRolesJson != null ? userRolesJson : new JSONArray();
        this.tabs = tabs;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Any id other than user_roles, including user_info, yields the user info page, so an
        // unknown id still produces a page rather than failing.
        switch (tabs.get(position).id) {
            case "user_roles":
                return UserRolesFragment.newInstance(userRolesJson);
            case "user_info":
            default:
                return UserInfoFragment.newInstance(userTokenAttributesJson);
        }
    }
}
