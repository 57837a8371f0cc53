/*
 * Shows one paged list of experience entries, chosen by the "position" argument: 1 loads the
 * user's own experiences and 2 loads the user's trials. getData sends the current page number and
 * then advances it. Pull-to-refresh resets it to 1, and scrolling to the end requests the next
 * page. Results come back as DataEvents filtered by a request tag that includes the position, so
 * several instances can run side by side.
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
import com.calrizo.maquillage.adapter.MyExperienceItemAdapter;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.net.GetExperiencesEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

public class MyExperienceItemFragment extends BaseFragment {

    private int position;
    /**
     * The next page to request. After a successful load it is one past the last page loaded, and a
     * failure steps it back.
     */
    private int pageIndex = 1;
    private MyExperienceItemAdapter adapter;

    private AutoRecyclerView recyclerView;
    private SwipeRefreshLayout layRefresh;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_experience_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (AutoRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter = new MyExperienceItemAdapter());
        // When the list reaches its end, the next page is requested using the already advanced
        // pageIndex.
        recyclerView.setOnLoadMoreListener(new AutoRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData();
            }
        });

        layRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layRefresh);
        layRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The counter is reset before fetching, so the result arrives with pageIndex at 2
                // and replaces the list instead of appending.
                pageIndex = 1;
                getData();
            }
        });

        // The position must be read before the first getData, because both the request type and
        // getRequestTag depend on it.
        position = getArguments().getInt("position", 0);
        getData();
        showLoading("正在加载...");
    }

    /**
     * Only positions 1 and 2 send a request. For any other value nothing is sent. When the user is
     * not logged in, the request is sent with user id 0. The post-increment sends the current
     * page: on the first call it sends 1 and leaves pageIndex at 2.
     */
    private void getData() {
        if (position == 1) {
            GetExperiencesEngine engine = new GetExperiencesEngine(getRequestTag(),
                    GetExperiencesEngine.Type.MY_EXPERIENCES);
            engine.setParamsUser(UserManager.getInstance().isLogin()
                    ? UserManager.getInstance().getUserModel().getId() : 0, pageIndex++);
            engine.sendRequest();
        } else if (position == 2) {
            GetExperiencesEngine engine = new GetExperiencesEngine(getRequestTag(),
                    GetExperiencesEngine.Type.MY_TRIAL);
            engine.setParamsUser(UserManager.getInstance().isLogin()
                    ? UserManager.getInstance().getUserModel().getId() : 0, pageIndex++);
            engine.sendRequest();
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (event.tag.equals(getRequestTag())) {
            cancelLoading();
            // Any result for this tab stops the refresh spinner, whether it succeeded or failed.
            layRefresh.setRefreshing(false);
            switch (event.type) {
                case GET_EXPERIENCES_SUCCESS:
                    if (adapter != null && event.data != null
                            && event.data instanceof ArrayList) {
                        // the first page (counter already advanced to 2) replaces the list, later pages append
                        if (pageIndex <= 2) {
                            adapter.replaceAll((ArrayList) event.data);
                        } else {
                            adapter.addAll((ArrayList) event.data);
                        }
                        recyclerView.onComplete();
                    }
                    break;
                case GET_EXPERIENCES_FAILURE:
                    // Stepping back undoes the post-increment from getData, so the next load-more
                    // or refresh retries the same page.
                    pageIndex--;
                    recyclerView.onComplete();
                    break;
            }
        }
    }


    @Override
    protected String getRequestTag() {
        // Appending the position gives each tab's fragment its own tag, so a tab only reacts to
        // results for its own requests.
        return super.getRequestTag() + position;
    }
}
