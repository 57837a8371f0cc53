/*
 * Shows the user's trials in four swipeable tabs. Each entry in title gets one
 * MyTrialItemFragment, which learns its tab from a 1-based "position" argument.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.MyTrialAdapter;
import com.calrizo.maquillage.fragment.MyTrialItemFragment;

import java.util.ArrayList;

public class MyTrialActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Tab labels. Their order also fixes the position value each tab's fragment receives.
     */
    private String[] title = {"全部试用", "申请成功", "待收货", "待提交报告"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trial);

        initTitle(R.drawable.ic_back, "我的试用");

        tabLayout = (TabLayout) findViewById(R.id.layTab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setAdapter(new MyTrialAdapter(getSupportFragmentManager(), getFragments()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private ArrayList<Object[]> getFragments() {
        ArrayList<Object[]> fragments = new ArrayList<>();
        int size = title.length;
        for (int i = 0; i < size; i++) {
            MyTrialItemFragment fragment = new MyTrialItemFragment();
            Bundle bundle = new Bundle();
            // i + 1 gives positions 1 to 4 for the four titles.
            bundle.putInt("position", i + 1);
            fragment.setArguments(bundle);
            fragments.add(new Object[]{title[i], fragment});
        }

        return fragments;
    }
}
