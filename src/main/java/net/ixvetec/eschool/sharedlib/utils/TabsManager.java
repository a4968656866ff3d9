/*
 * Decorates the tabs of a TabLayout with custom views built from a list of Tab models, matched by
 * position. Tab i of the list goes to tab i of the layout, so the layout must already hold at
 * least as many tabs as the list. init() must run first, because setTabViewById finds a tab
 * through the id that init wrote into each view's hidden text field and redraws it in place. Each
 * view shows a title, an optional font icon and a badge capped at "+99", coloured by whether the
 * tab is selected.
 */
package net.ixvetec.eschool.sharedlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import net.ixvetec.eschool.sharedlib.R;
import net.ixvetec.eschool.sharedlib.models.UI.Tab;

public class TabsManager {
    Context context;
    Typeface iconFont;
    private TabLayout tabLayout;
    private List<Tab> tabs;

    public TabsManager(Context context, TabLayout tabLayout, List<Tab> tabs) {
        this.context = context;
        this.tabs = tabs;
        this.tabLayout = tabLayout;
        // The icon font is loaded once here and reused for every tab.
        iconFont = FontManager.getTypeface(context, "fonts/fontawesome-webfont.ttf");
    }

    public void init(){
        setupTabIcons();
    }

    private void setupTabIcons() {
        int counter = 0;
        for (Tab tab : tabs) {
            setTabView(counter, tab);
            counter++;
        }
    }

    private void setTabView(int position, Tab tab) {
        // Selection is read when the view is built, so the colour stays fixed until the view is
        // redrawn.
        tabLayout.getTabAt(position).setCustomView(prepareNewTabView(tab, tabLayout.getTabAt(position).isSelected()));
    }


    public void setTabViewById(String id, Tab tab) {
        // The tab's existing custom view is reused rather than inflated again; both findTabById
        // calls return the same position.
        setTabWithBadgeAndIcon(tabLayout.getTabAt(findTabById(id)).getCustomView(), tab, tabLayout.getTabAt(findTabById(id)).isSelected());
    }

    // Returns the position of the last tab whose hidden id matches, or 0 if none does
    private int findTabById(String id) {
        int position = 0;
        for (int i=0; i<tabs.size(); i++) {
            // The text compared here is the id that setTabWithBadgeAndIcon stored in the hidden
            // field.
            if(((TextView)tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_id)).getText().equals(id))
                position=i;
        }

        return position;
    }


    private View prepareNewTabView(Tab tab, boolean selected) {
        // The context is cast to Activity to get its inflater, so the manager must be given an
        // Activity.
        return setTabWithBadgeAndIcon(((Activity) context).getLayoutInflater().inflate(R.layout.custom_tab, null), tab, selected);
    }

    private View setTabWithBadgeAndIcon(View v, Tab tab, boolean selected) {
        ((TextView)v.findViewById(R.id.tab_id)).setText(tab.id);
        TextView tv_title = v.findViewById(R.id.tv_title);
        TextView tv_count = v.findViewById(R.id.tv_count);
        TextView tv_icon = v.findViewById(R.id.tv_icon);
        TextView tv_count_invis = v.findViewById(R.id.tv_count_invis);

        tv_title.setText(tab.title);

        if(selected) {
            tv_title.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            tv_icon.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            tv_title.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            tv_icon.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
        }

        // An empty iconClass leaves the icon view's text and font unchanged.
        if(!tab.iconClass.equals("")) {
            tv_icon.setText(context.getResources().getString(FontManager.StringToFa(tab.iconClass)));
            tv_icon.setTypeface(iconFont);
        }


        // A count of 5 shows "5" and a count of 150 shows "+99".
        if(tab.badgeCount > 0) {
            tv_count_invis.setVisibility(View.GONE);
            tv_count.setVisibility(View.VISIBLE);
            if(tab.badgeCount > 99)
                tv_count.setText("+99");
            else
                tv_count.setText(String.format("%s", tab.badgeCount));
        } else {
            // With a count of zero or below, INVISIBLE keeps the badge's space while hiding it.
            tv_count.setVisibility(View.INVISIBLE);
            tv_count_invis.setVisibility(View.GONE);
        }

        return v;
    }
}
