/*
 * Shows the latest trial goods as a paged list with pull-to-refresh and load-more at the end.
 * getDatas sends the current pageIndex and then increments it, so a reply decides between
 * replacing and appending by looking at the counter, which has already moved on. A ClickEvent that
 * returns from adding a trial updates the apply flag of the row the adapter last recorded as
 * clicked. Requests carry the user's id, or 0 when logged out.
 */
package com.calrizo.maquillage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.TrialAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.net.GetTrialsEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TrialFragment extends BaseFragment {

    private AutoRecyclerView recyclerView;
    private TrialAdapter adapter;
    private SwipeRefreshLayout layRefresh;
    /**
     * Holds the next page to request, not the one last loaded, and starts at 1.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trial, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (AutoRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new TrialAdapter());
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDatas();
            }
        });
        layRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the next reply replace the list rather than append to it.
                pageIndex = 1;
                getDatas();
            }
        });
        init();
    }

    private void init() {
        initTitle(R.drawable.ic_menu, "最新试用", R.drawable.ic_search_white);
        getDatas();
        // The dialog is closed by cancelLoading when any reply carrying this tag arrives.
        showLoading("正在加载...");
    }

    private void getDatas() {
        GetTrialsEngine engine = new GetTrialsEngine(getRequestTag());
        // Post-increment: page 1 is sent and pageIndex becomes 2, then a load-more sends page 2
        // and leaves 3.
        engine.setParams(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, pageIndex++);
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
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            layRefresh.setRefreshing(false);
            switch (event.type) {
                case GET_TRIALS_SUCCESS:
                    if (adapter != null && event.data != null && event.data instanceof ArrayList) {
                        // pageIndex is already one past the page sent, so a value of 2 or less
                        // means page 1 came back. After a refresh it is 2 and the list is
                        // replaced; after page 2 it is 3 and the items are appended.
                        if (pageIndex <= 2) {
                            adapter.replaceAll((ArrayList<GoodsModel>) event.data);
                        } else {
                            adapter.addAll((ArrayList<GoodsModel>) event.data);
                        }
                        // The load-more round is marked finished here on success, and again in the
                        // failure branch below.
                        recyclerView.onComplete();
                    }
                    break;
                case GET_TRIALS_FAILURE:
                    // Undoing the increment makes the next load-more ask for the same page again:
                    // a failed page 3 had moved pageIndex to 4, and this puts it back to 3.
                    pageIndex--;
                    recyclerView.onComplete();
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case ADD_TRIAL_BACK:
                if (event.data != null && event.data instanceof GoodsModel) {
                    if (adapter != null && adapter.getDatas() != null) {
                        ArrayList<GoodsModel> models = adapter.getDatas();
                        // The adapter's click position names the row that opened the trial; the
                        // bounds check drops the update when that index is outside the current
                        // list.
                        int position = adapter.getClickPosition();
                        if (models.size() > position && position >= 0) {
                            models.get(position).setApply(((GoodsModel) event.data).isApply());
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
                break;
        }
    }
}
