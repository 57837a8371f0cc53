/*
 * Feeds a view pager with page fragments and tab titles, taking both from one list of two-element
 * arrays indexed by page position.
 */
package com.calrizo.maquillage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyTrialAdapter extends FragmentPagerAdapter {

    /**
     * Each entry holds the title at index 0, read through toString, and the Fragment at index 1,
     * cast on access.
     */
    private ArrayList<Object[]> dataList;

    public MyTrialAdapter(FragmentManager fragmentManager, ArrayList<Object[]> titles) {
        super(fragmentManager);
        this.dataList = titles;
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
