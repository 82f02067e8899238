/*
 * Pager adapter that creates one sticker-grid page per tab and builds the custom tab views for a
 * TabLayout. The tab count comes from tabsUnselected, while categoriesArray supplies each page's
 * sticker count, so both need an entry for every position. Callers toggle a tab's indicator with
 * SetOnSelectView and SetUnSelectView after the views from getTabView are attached.
 */
package com.calviro.phototattoo.sticker;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviro.phototattoo.R;

import java.util.List;

public class StickerPGAdapter extends FragmentStatePagerAdapter {

    private List<CategoriesModel> tabsUnselected;
    private int[] categoriesArray;
    private Context context;
    private String stickersFolder;

    public StickerPGAdapter(FragmentManager fm, Context context, int[] categoriesArray, List<CategoriesModel> tabsUnselected, String stickersFolder) {
        super(fm);
        this.tabsUnselected=tabsUnselected;
        this.categoriesArray = categoriesArray;
        this.context = context;
        this.stickersFolder = stickersFolder;
    }

    @Override
    public Fragment getItem(int position) {
        // Page positions start at zero while category folders start at one: position 0 loads
        // folder c_1 with categoriesArray[0] stickers.
        return StickerPGFragment.newInstance(position+1, categoriesArray[position], stickersFolder);
    }

    @Override
    public int getCount() {
        return tabsUnselected.size();
    }

    public View getTabView(int position) {
        // A new view is inflated on every call; nothing is cached.
        View tabItemView = LayoutInflater.from(context).inflate(R.layout.sticker_tabs_item_view, null);
        TextView tabText = tabItemView.findViewById(R.id.tabItemViewText);
        tabText.setText(tabsUnselected.get(position).getmToolName());
        ImageView tabIcon = tabItemView.findViewById(R.id.tabItemViewImage);
        tabIcon.setImageResource(tabsUnselected.get(position).getmToolIcon());
        return tabItemView;
    }

    public void SetOnSelectView(TabLayout tabLayout,int position) {
        // The tab must already use getTabView's view as its custom view, because the indicator is
        // looked up inside it.
        View selectedTabItemView = tabLayout.getTabAt(position).getCustomView();
        ImageView selectedTabIcon = selectedTabItemView.findViewById(R.id.tabItemViewIndicator);
        selectedTabIcon.setVisibility(View.VISIBLE);
    }

    public void SetUnSelectView(TabLayout tabLayout,int position) {
        View unselectedTabItemView = tabLayout.getTabAt(position).getCustomView();
        ImageView unSelectedTabIcon = unselectedTabItemView.findViewById(R.id.tabItemViewIndicator);
        unSelectedTabIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabsUnselected.get(position).getmToolName();
    }
}
