/*
 * Shows the user's own articles in two swipeable tabs. Both tabs use a MyExperienceItemFragment,
 * told apart only by its "position" argument (1 or 2). setupWithViewPager takes the tab labels
 * from ExperienceAdapter.
 */
package com.calrizo.maquillage.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.ExperienceAdapter;
import com.calrizo.maquillage.fragment.MyExperienceItemFragment;

import java.util.ArrayList;

public class MyExperienceActivity extends BaseActivity {
    private TabLayout layTab;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_experience);

        layTab = (TabLayout) findViewById(R.id.layTab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        init();
    }

    private void init() {
        initTitle(R.drawable.ic_back, "我的文章");

        // Each entry is an {title, fragment} pair, which is the shape handed to ExperienceAdapter.
        ArrayList<Object[]> fragments = new ArrayList<>();
        MyExperienceItemFragment experience = new MyExperienceItemFragment();
        Bundle experienceArgs = new Bundle();
        // Positions here start at 1, not 0.
        experienceArgs.putInt("position", 1);
        experience.setArguments(experienceArgs);

        MyExperienceItemFragment trial = new MyExperienceItemFragment();
        Bundle trialArgs = new Bundle();
        trialArgs.putInt("position", 2);
        trial.setArguments(trialArgs);

        fragments.add(new Object[]{"心得", experience});
        fragments.add(new Object[]{"报告", trial});

        viewPager.setAdapter(new ExperienceAdapter(getSupportFragmentManager(), fragments));
        layTab.setupWithViewPager(viewPager);
    }
}
