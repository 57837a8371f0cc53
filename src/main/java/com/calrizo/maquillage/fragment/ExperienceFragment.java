/*
 * Hosts two tabbed pages that are both ExperienceItemFragment instances, told apart only by a
 * "position" argument of 1 or 2. Each page is handed to ExperienceAdapter as a {tab title,
 * fragment} pair. The adapter drives the ViewPager, and the TabLayout takes its tabs from the
 * pager.
 */
package com.calrizo.maquillage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.ExperienceAdapter;
import com.calrizo.maquillage.event.ClickEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ExperienceFragment extends BaseFragment {

    private TabLayout layTab;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_experience, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layTab = (TabLayout) view.findViewById(R.id.layTab);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // Runs after both views are looked up, since init() uses viewPager and layTab.
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_menu, "精品心得");

        ArrayList<Object[]> fragments = new ArrayList<>();
        ExperienceItemFragment experienceFragment = new ExperienceItemFragment();
        Bundle experienceArgs = new Bundle();
        // The "position" key and the values 1 and 2 must match what ExperienceItemFragment reads
        // to choose its request type and request tag.
        experienceArgs.putInt("position", 1);
        experienceFragment.setArguments(experienceArgs);
        ExperienceItemFragment trialFragment = new ExperienceItemFragment();
        Bundle trialArgs = new Bundle();
        trialArgs.putInt("position", 2);
        trialFragment.setArguments(trialArgs);
        fragments.add(new Object[]{"心得", experienceFragment});
        fragments.add(new Object[]{"报告", trialFragment});

        // The child fragment manager is used because the pages live inside this fragment.
        ExperienceAdapter adapter = new ExperienceAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the tabs are built from the adapter's pages.
        layTab.setupWithViewPager(viewPager);
    }

    @Override
    protected void onClickTitleLeft(View v) {
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MENU, v, true));
    }
}
