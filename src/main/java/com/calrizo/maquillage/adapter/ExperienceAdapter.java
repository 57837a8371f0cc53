/*
 * Feeds a ViewPager with fragments from a list of two-entry arrays. Index 0 gives the tab title
 * through toString, and index 1 is cast to the Fragment for that page. The list is kept by
 * reference, not copied.
 */
package com.calrizo.maquillage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ExperienceAdapter extends FragmentPagerAdapter {

    private ArrayList<Object[]> dataList;

    public ExperienceAdapter(FragmentManager fm, ArrayList<Object[]> data) {
        super(fm);
        dataList = data;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dataList.get(position)[0].toString();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) dataList.get(position)[1];
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

}
