package com.calrizo.maquillage.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.TestUtil;
import com.calrizo.maquillage.activity.MainActivity;
import com.calrizo.maquillage.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestUtil.setUp();
    }

    @Test
    public void eventsListOpensEvent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layActivity).performClick(); // the home screen's 活动 entry
        TestUtil.idle(100);
        final RecyclerView list = (RecyclerView) main.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.Type.ACTIVITY.name()).getView().findViewById(R.id.recyclerView);
        assertTrue(TestUtil.waitFor(new TestUtil.Condition() {
            @Override
            public boolean ok() {
                return list.getAdapter().getItemCount() == 3;
            }
        }, 15000));
        // items sit in the stand-in list's scroll view: tap the second event
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:18093/share/event/2", shadowOf((WebView) web.findViewById(R.id.wvContent)).getLastLoadedUrl());
    }
}
