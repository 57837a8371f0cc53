/*
 * Shows one paged, pull-to-refresh list of experience posts, whose request type is picked by the
 * "position" argument. getData() requests the page numbered by pageIndex and advances it.
 * DataEvent responses, filtered by a tag that includes position, then replace or extend the list,
 * or undo the page step on failure. A follow click on a row sends a FollowEngine request for that
 * row's author, and on success the row's follow flag is flipped locally. The tag check and the
 * view-tag check keep sibling pages from acting on each other's events.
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
import com.calrizo.maquillage.adapter.ExperienceItemAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetExperiencesEngine;
import com.calrizo.maquillage.widget.AutoRecyclerView;

import java.util.ArrayList;

public class ExperienceItemFragment extends BaseFragment {
    /**
     * Page number from the arguments, not a list index; the locals named position in the event
     * handlers are list indexes that hide this field.
     */
    private int position;

    private SwipeRefreshLayout layRefresh;
    private AutoRecyclerView recyclerView;
    private ExperienceItemAdapter adapter;

    /**
     * Number of the next page to request; getData() sends it and then increments it.
     */
    private int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_experience_item, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (AutoRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        adapter = new ExperienceItemAdapter(ExperienceItemAdapter.Type.EXPERIENCE);
        recyclerView.setAdapter(adapter);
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
                // Restarting at page 1 makes the response arrive with pageIndex 2, which the
                // handler treats as a first page, so the list is replaced.
                pageIndex = 1;
                getData();
            }
        });

        // Read before getData(), which uses it to pick the request type and to build the request
        // tag.
        position = getArguments().getInt("position", 0);
        getData();

        showLoading("正在加载...");
    }


    /**
     * The post-increment sends the current pageIndex and then raises it, e.g. page 1 is sent and
     * pageIndex becomes 2. A user id of 0 is sent when nobody is logged in. Any position other
     * than 1 or 2 sends nothing.
     */
    private void getData() {
        if (position == 1) {
            GetExperiencesEngine getExperiencesEngine = new GetExperiencesEngine(getRequestTag(), GetExperiencesEngine.Type.EXPERIENCES);
            getExperiencesEngine.setParamsExperience(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, pageIndex++);
            getExperiencesEngine.sendRequest();
        } else if (position == 2) {
            GetExperiencesEngine getExperiencesEngine = new GetExperiencesEngine(getRequestTag(), GetExperiencesEngine.Type.TRIAL);
            getExperiencesEngine.setParamsExperience(UserManager.getInstance().isLogin() ? UserManager.getInstance().getUserModel().getId() : 0, pageIndex++);
            getExperiencesEngine.sendRequest();
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        if (!event.tag.equals(getRequestTag())) return;
        layRefresh.setRefreshing(false);
        cancelLoading();
        switch (event.type) {
            case GET_EXPERIENCES_SUCCESS:
                if (adapter != null && event.data != null && event.data instanceof ArrayList) {
                    recyclerView.onComplete();
                    // pageIndex is already one past the page received, so 2 or less means page 1
                    // came back and the list is replaced; e.g. page 3 arrives with pageIndex 4 and
                    // is appended.
                    if (pageIndex <= 2) {
                        adapter.replaceAll((ArrayList) event.data);
                    } else {
                        adapter.addAll((ArrayList) event.data);
                    }
                }
                break;
            case GET_EXPERIENCES_FAILURE:
                // Undo the increment from getData() so the next load asks for the same page again.
                pageIndex--;
                recyclerView.onComplete();
                break;
            case FOLLOW_SUCCESS:
                if (adapter != null && event.data instanceof Integer) {
                    // Here event.data is taken as a row index into the adapter and is
                    // bounds-checked before use.
                    int position = (int) event.data;
                    if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                        Object obj = adapter.getDatas().get(position).data;
                        if (obj instanceof ExperienceModel) {
                            ExperienceModel model = (ExperienceModel) obj;
                            model.setIsFollow(!model.isFollow());
                            adapter.notifyItemChanged(position);
                        }
                    }
                }
                showToast("操作成功");
                break;
            case FOLLOW_FAILURE:
                showToast(event.data.toString());
                break;
        }
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case FOLLOW_EXPERIENCE:
                // The row's view tag holds the page number of its list, so only the page whose
                // position matches acts on the click. A missing or non-Integer tag counts as 0.
                int pos = event.view.getTag() instanceof Integer ? (int) event.view.getTag() : 0;
                if (pos != position) return;// 不是自己

                // 如果未登录，跳转到登录界面
                if (!UserManager.getInstance().isLogin()) {
                    RouteManager.getInstance().toLogin(getActivity());
                    return;
                }

                if (event.data instanceof Integer && adapter != null) {
                    int position = (int) event.data;
                    if (position > -1 && adapter.getDatas() != null && adapter.getDatas().size() > position) {
                        int userId = UserManager.getInstance().getUserModel().getId(), followUserId = 0;
                        boolean isFollow = false;

                        Object obj = adapter.getDatas().get(position).data;
                        if (obj instanceof ExperienceModel) {
                            ExperienceModel model = (ExperienceModel) obj;
                            followUserId = model.getCreateId();
                            isFollow = model.isFollow();
                        }

                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            return;
                        }

                        // The list index is handed to the engine, matching the row index that the
                        // FOLLOW_SUCCESS branch reads from event.data.
                        FollowEngine engine = new FollowEngine(getRequestTag(), position);
                        // Sends the opposite of the row's current follow flag, so a followed
                        // author is unfollowed and an unfollowed one is followed.
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();

                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    }
                }
                break;
        }
    }

    @Override
    protected String getRequestTag() {
        // Appending position gives the two page instances different tags, so each ignores the
        // other's responses.
        return super.getRequestTag() + position;
    }
}
