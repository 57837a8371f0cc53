/*
 * Shows a pull-to-refresh vertical list of activities. The list is requested when the view is
 * created and again on each swipe refresh, and the result arrives later as a DataEvent. Responses
 * are matched to this fragment by its request tag, so events for other screens are ignored. The
 * title bar's left button posts a menu ClickEvent on the EventBus for another component to handle,
 * and the right button routes to search.
 */
package com.calrizo.maquillage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.ActivityAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.net.GetActivityEngine;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ActivityFragment extends BaseFragment {
    private SwipeRefreshLayout layRefresh;
    private ActivityAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitle(R.drawable.ic_menu, "活动", R.drawable.ic_search_white);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new ActivityAdapter();
        recyclerView.setAdapter(adapter);

        layRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetActivityEngine engine = new GetActivityEngine(getRequestTag());
                engine.sendRequest();
            }
        });

        // Initial load; without it the list stays empty until the user swipes to refresh.
        GetActivityEngine engine = new GetActivityEngine(getRequestTag());
        engine.sendRequest();
    }

    @Override
    protected void onClickTitleLeft(View v) {
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MENU, v, true));
    }

    @Override
    protected void onClickTitleRight(View v) {
        RouteManager.getInstance().toSearch(getActivity());
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        super.onEventMainThread(event);
        // Every engine created here is given getRequestTag(), so this comparison drops responses
        // to other fragments' requests.
        if (!event.tag.equals(getRequestTag())) return;
        // Stopped for any matching event, success or not, so a failed refresh does not leave the
        // spinner running.
        layRefresh.setRefreshing(false);
        switch (event.type) {
            case GET_ACTIVITY_SUCCESS:
                // Each response replaces the whole list; this screen does no paging.
                adapter.replaceAll((ArrayList) event.data);
                break;
        }
    }
}
