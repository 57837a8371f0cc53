/*
 * Lists one category of the logged-in user's trials, picked by the "position" argument, in a
 * pull-to-refresh list. init reads the position and requests trials for it when the user is logged
 * in and the position is positive. The matching DataEvent then replaces the whole list. Because
 * the request tag carries the position, several instances can share the event bus without taking
 * each other's replies.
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
import com.calrizo.maquillage.adapter.MyTrialItemAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.net.GetMyTrialEngine;

import java.util.ArrayList;

public class MyTrialItemFragment extends BaseFragment {

    private SwipeRefreshLayout layRefresh;
    private MyTrialItemAdapter adapter;
    private int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mytrial_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new MyTrialItemAdapter());
        layRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                init();
            }
        });
        init();
    }

    private void init() {
        // Read again on every init, including each pull refresh; a missing argument yields 0,
        // which sends no request.
        position = getArguments().getInt("position", 0);
        if (UserManager.getInstance().isLogin() && position > 0) {
            GetMyTrialEngine engine = new GetMyTrialEngine(getRequestTag());
            engine.setParams(UserManager.getInstance().getUserModel().getId(), position);
            engine.sendRequest();
            // Refreshing is set only when a request was sent; otherwise the spinner from a pull
            // is stopped, as no reply comes.
            layRefresh.setRefreshing(true);
        } else
            layRefresh.setRefreshing(false);
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            // Any reply with this tag stops both the loading dialog and the refresh spinner.
            layRefresh.setRefreshing(false);
            switch (event.type) {
                case GET_MY_TRIAL_SUCCESS:
                    if (event.data != null && event.data instanceof ArrayList && adapter != null) {
                        // Each reply replaces the whole list; nothing is appended here.
                        adapter.replaceAll((ArrayList) event.data);
                    }
                    break;
            }
        }
    }

    @Override
    protected String getRequestTag() {
        // Appending the position, so that position 2 gives the base tag followed by "2", keeps
        // replies for sibling instances apart; init sets position before any request uses this
        // tag.
        return super.getRequestTag() + position;
    }
}
