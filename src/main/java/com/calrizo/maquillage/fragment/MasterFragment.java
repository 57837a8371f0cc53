/*
 * Drives the experts screen: a swipeable pager of featured users with dot indicators, up to four
 * "hot" user slots with follow buttons, and a vertical list of all experts. onViewCreated binds
 * the views and fires three list requests tagged with this fragment's request tag. Results come
 * back as DataEvents, which fill the pager, the hot slots and the list. A follow request carries a
 * numeric marker, negative -1 to -4 for a hot slot or a pager index of 0 or more, and the
 * FOLLOW_SUCCESS handler reads it back to flip that user's follow state. The hot-slot state lives
 * in hotUsers, and currentDot tracks the pager.
 */
package com.calrizo.maquillage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.adapter.MasterAdapter;
import com.calrizo.maquillage.adapter.MasterDynamicAdapter;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.manager.RouteManager;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.FollowEngine;
import com.calrizo.maquillage.net.GetHotMasterEngine;
import com.calrizo.maquillage.net.GetMasterDynamicEngine;
import com.calrizo.maquillage.net.GetMasterListEngine;
import com.calrizo.maquillage.widget.CircleImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Acts as the click listener for the hot slots, follow buttons and apply button, and as the page
 * listener for the pager. It also receives DataEvent and ClickEvent callbacks through the base
 * fragment.
 */
public class MasterFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private MasterAdapter adapter;
    private MasterDynamicAdapter dynamicAdapter;
    /**
     * The indicator dot that is currently selected. It stays null until bindDynamic receives a
     * non-empty list, and it is swapped in onPageSelected.
     */
    private View currentDot;
    /**
     * The last hot-user list passed to initHotMaster, held by reference. Slot N on screen shows
     * index N-1 of this list, and follow toggles change these models in place.
     */
    private ArrayList<UserModel> hotUsers;

    private ViewPager vpDynamic;
    private LinearLayout layDot;
    /**
     * The views for the four hot slots, numbered 1 to 4, matching hotUsers indices 0 to 3.
     */
    private TextView tvName1, tvName2, tvName3, tvName4;
    private TextView tvFollow1, tvFollow2, tvFollow3, tvFollow4;
    private CircleImageView ivHead1, ivHead2, ivHead3, ivHead4;
    private LinearLayout layHotMaster1, layHotMaster2, layHotMaster3, layHotMaster4;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_master, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        vpDynamic = (ViewPager) view.findViewById(R.id.vpDynamic);
        layDot = (LinearLayout) view.findViewById(R.id.layDot);
        layHotMaster1 = (LinearLayout) view.findViewById(R.id.layHotMaster1);
        layHotMaster2 = (LinearLayout) view.findViewById(R.id.layHotMaster2);
        layHotMaster3 = (LinearLayout) view.findViewById(R.id.layHotMaster3);
        layHotMaster4 = (LinearLayout) view.findViewById(R.id.layHotMaster4);
        ivHead1 = (CircleImageView) view.findViewById(R.id.ivHead1);
        ivHead2 = (CircleImageView) view.findViewById(R.id.ivHead2);
        ivHead3 = (CircleImageView) view.findViewById(R.id.ivHead3);
        ivHead4 = (CircleImageView) view.findViewById(R.id.ivHead4);
        tvName1 = (TextView) view.findViewById(R.id.tvName1);
        tvName2 = (TextView) view.findViewById(R.id.tvName2);
        tvName3 = (TextView) view.findViewById(R.id.tvName3);
        tvName4 = (TextView) view.findViewById(R.id.tvName4);
        tvFollow1 = (TextView) view.findViewById(R.id.tvFollow1);
        tvFollow2 = (TextView) view.findViewById(R.id.tvFollow2);
        tvFollow3 = (TextView) view.findViewById(R.id.tvFollow3);
        tvFollow4 = (TextView) view.findViewById(R.id.tvFollow4);

        // Registering here means onPageSelected moves the dot highlight as the user swipes.
        vpDynamic.addOnPageChangeListener(this);
        layHotMaster1.setOnClickListener(this);
        layHotMaster2.setOnClickListener(this);
        layHotMaster3.setOnClickListener(this);
        layHotMaster4.setOnClickListener(this);
        tvFollow1.setOnClickListener(this);
        tvFollow2.setOnClickListener(this);
        tvFollow3.setOnClickListener(this);
        tvFollow4.setOnClickListener(this);
        view.findViewById(R.id.tvApply).setOnClickListener(this);

        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter is kept in a field so the GET_MASTER_LIST_SUCCESS handler can replace its
        // contents.
        recyclerView.setAdapter(adapter = new MasterAdapter());

        init();
    }

    /**
     * Sets the title, attaches the pager adapter and starts loading. The pager adapter must exist
     * before getData, because DataEvent and ClickEvent handlers read dynamicAdapter.
     */
    private void init() {
        initTitle(R.drawable.ic_menu, "达人");
        vpDynamic.setAdapter(dynamicAdapter = new MasterDynamicAdapter());

        getData();
    }

    /**
     * Sends three independent requests that share one request tag. Their results can arrive in any
     * order, and each is routed by event type in onEventMainThread.
     */
    private void getData() {
        new GetMasterDynamicEngine(getRequestTag()).sendRequest();
        new GetHotMasterEngine(getRequestTag()).sendRequest();
        new GetMasterListEngine(getRequestTag()).sendRequest();
    }

    /**
     * Loads the pager data and builds one dot view per item, so dot index i matches page i. It
     * then highlights the first dot. For example, 3 users give 3 dots, and dot 0 is selected. An
     * empty or null list adds no dots and leaves currentDot unchanged.
     */
    private void bindDynamic(ArrayList<UserModel> datas) {
        dynamicAdapter.replaceAll(datas);
        if (datas != null && datas.size() > 0) {
            int count = datas.size();
            // All dots share one LayoutParams with an equal margin, taken from the space_2
            // dimension, on all four sides.
            int margins = (int) getResources().getDimension(R.dimen.space_2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margins, margins, margins, margins);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setLayoutParams(params);
                dot.setScaleType(ImageView.ScaleType.FIT_XY);
                dot.setImageResource(R.drawable.bg_dot_circle);
                layDot.addView(dot);
            }
            currentDot = layDot.getChildAt(0);
            currentDot.setSelected(true);
        }
    }

    @Override
    protected void onClickTitleLeft(View v) {
        // The left title button doesn't act locally. It broadcasts a MENU ClickEvent on the
        // EventBus for whatever opens the menu.
        EventBus.getDefault().post(new ClickEvent(ClickEvent.Type.MENU, v, true));
    }

    /**
     * Each hot slot has two actions. Tapping the slot opens that user's detail page, and tapping
     * its follow button toggles following. Every branch first checks that hotUsers has an entry at
     * that slot's index, so taps on empty slots do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvApply:
                // Opens a web page whose address is built from the api_url string resource plus a
                // fixed path.
                RouteManager.getInstance().toWebView(getActivity(), null, getString(R.string.api_url) + "files/star.html");
                break;
            case R.id.layHotMaster1:
                if (hotUsers != null && hotUsers.size() > 0) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), hotUsers.get(0));
                }
                break;
            case R.id.tvFollow1:
                if (hotUsers != null && hotUsers.size() > 0) {
                    // Following needs a logged-in user. Otherwise the login screen opens and no
                    // request is sent.
                    if (UserManager.getInstance().isLogin()) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        UserModel model = hotUsers.get(0);
                        int followUserId = model.getId();
                        boolean isFollow = model.isFollow();
                        // A user can't follow themselves. The check compares ids, shows a toast
                        // and returns before any request or loading dialog.
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            return;
                        }
                        // The -1 marker tells the FOLLOW_SUCCESS handler that hot slot 1 (hotUsers
                        // index 0) changed. Slots 2 to 4 use -2 to -4, so these never clash with
                        // pager indices of 0 or more.
                        FollowEngine engine = new FollowEngine(getRequestTag(), -1);
                        // The request asks for the opposite of the current state: an unfollow if
                        // already following, a follow if not. The local model is only flipped once
                        // success comes back.
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();
                        // The loading text depends on whether this is an unfollow or a follow. Any
                        // DataEvent with this fragment's tag dismisses it.
                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    } else {
                        RouteManager.getInstance().toLogin(getActivity());
                    }
                }
                break;
            case R.id.layHotMaster2:
                if (hotUsers != null && hotUsers.size() > 1) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), hotUsers.get(1));
                }
                break;
            case R.id.tvFollow2:
                if (hotUsers != null && hotUsers.size() > 1) {
                    if (UserManager.getInstance().isLogin()) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        UserModel model = hotUsers.get(1);
                        int followUserId = model.getId();
                        boolean isFollow = model.isFollow();
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            return;
                        }
                        FollowEngine engine = new FollowEngine(getRequestTag(), -2);
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();
                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    } else {
                        RouteManager.getInstance().toLogin(getActivity());
                    }
                }
                break;
            case R.id.layHotMaster3:
                if (hotUsers != null && hotUsers.size() > 2) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), hotUsers.get(2));
                }
                break;
            case R.id.tvFollow3:
                if (hotUsers != null && hotUsers.size() > 2) {
                    if (UserManager.getInstance().isLogin()) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        UserModel model = hotUsers.get(2);
                        int followUserId = model.getId();
                        boolean isFollow = model.isFollow();
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            return;
                        }
                        FollowEngine engine = new FollowEngine(getRequestTag(), -3);
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();
                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    } else {
                        RouteManager.getInstance().toLogin(getActivity());
                    }
                }
                break;
            case R.id.layHotMaster4:
                if (hotUsers != null && hotUsers.size() > 3) {
                    RouteManager.getInstance().toUserDetail((Activity) v.getContext(), hotUsers.get(3));
                }
                break;
            case R.id.tvFollow4:
                if (hotUsers != null && hotUsers.size() > 3) {
                    if (UserManager.getInstance().isLogin()) {
                        int userId = UserManager.getInstance().getUserModel().getId();
                        UserModel model = hotUsers.get(3);
                        int followUserId = model.getId();
                        boolean isFollow = model.isFollow();
                        if (userId == followUserId) {
                            showToast("不能关注自己~");
                            return;
                        }
                        FollowEngine engine = new FollowEngine(getRequestTag(), -4);
                        engine.setParams(userId, followUserId, !isFollow);
                        engine.sendRequest();
                        showLoading(isFollow ? "正在取消..." : "正在关注...");
                    } else {
                        RouteManager.getInstance().toLogin(getActivity());
                    }
                }
                break;
        }
    }

    /**
     * No work is done while scrolling. Only the final selected page matters for the dots.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Moves the highlight from the old dot to the dot at the new page index. This relies on
     * bindDynamic having added one dot per page.
     */
    @Override
    public void onPageSelected(int position) {
        if (currentDot != null) {
            currentDot.setSelected(false);
        }
        currentDot = layDot.getChildAt(position);
        currentDot.setSelected(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Events are shared across the app, so only those tagged with this fragment's request tag
        // are handled.
        if (event.tag.equals(getRequestTag())) {
            // Every matching result, success or failure, dismisses the loading dialog.
            cancelLoading();
            switch (event.type) {
                case GET_MASTER_DYNAMIC_SUCCESS:
                    if (event.data != null) {
                        bindDynamic((ArrayList<UserModel>) event.data);
                    }
                    break;
                case GET_HOT_MASTER_SUCCESS:
                    if (event.data != null) {
                        initHotMaster((ArrayList<UserModel>) event.data);
                    }
                    break;
                case GET_MASTER_LIST_SUCCESS:
                    if (event.data != null) {
                        // Replaces the whole expert list with the latest result.
                        adapter.replaceAll((ArrayList) event.data);
                    }
                    break;
                case FOLLOW_SUCCESS:
                    // event.data is the marker that was passed to FollowEngine. A value of 0 or
                    // more is a pager index, and -1 to -4 is a hot slot.
                    if (dynamicAdapter != null && event.data instanceof Integer) {
                        int position = (Integer) event.data;
                        // For a pager follow, the model's flag is flipped in place and the adapter
                        // is told to redraw. An out-of-range index is ignored.
                        if (position > -1 && dynamicAdapter.getDatas() != null
                                && dynamicAdapter.getDatas().size() > position) {
                            UserModel model = dynamicAdapter.getDatas().get(position);
                            model.setIsFollow(!model.isFollow());
                            dynamicAdapter.notifyDataSetChanged();
                        } else if (position == -1 && hotUsers.size() > 0) {
                            if (hotUsers != null) {
                                hotUsers.get(0).setIsFollow(!hotUsers.get(0).isFollow());
                                initHotMaster(hotUsers);
                            }
                        } else if (position == -2 && hotUsers.size() > 1) {
                            if (hotUsers != null) {
                                hotUsers.get(1).setIsFollow(!hotUsers.get(1).isFollow());
                                initHotMaster(hotUsers);
                            }
                        } else if (position == -3 && hotUsers.size() > 2) {
                            if (hotUsers != null) {
                                hotUsers.get(2).setIsFollow(!hotUsers.get(2).isFollow());
                                initHotMaster(hotUsers);
                            }
                        } else if (position == -4 && hotUsers.size() > 3) {
                            if (hotUsers != null) {
                                hotUsers.get(3).setIsFollow(!hotUsers.get(3).isFollow());
                                initHotMaster(hotUsers);
                            }
                        }
                    }
                    // The success toast appears for every FOLLOW_SUCCESS with this tag, even when
                    // the marker matched no item.
                    showToast("操作成功");
                    break;
                case FOLLOW_FAILURE:
                    // On failure, event.data is shown as the toast text.
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    /**
     * Handles follow taps that pager items post as FOLLOW_MASTER ClickEvents, with event.data
     * holding the item's index.
     */
    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case FOLLOW_MASTER:
                if (UserManager.getInstance().isLogin()) {
                    // The index is checked against the current pager data before use, so a stale
                    // index after a data replace is ignored.
                    if (event.data instanceof Integer && dynamicAdapter != null) {
                        int position = (Integer) event.data;
                        if (position > -1 && dynamicAdapter.getDatas() != null
                                && dynamicAdapter.getDatas().size() > position) {
                            int userId = UserManager.getInstance().getUserModel().getId();
                            UserModel model = dynamicAdapter.getDatas().get(position);
                            int followUserId = model.getId();
                            boolean isFollow = model.isFollow();
                            if (userId == followUserId) {
                                showToast("不能关注自己~");
                                return;
                            }
                            // The pager index is passed as the marker, so FOLLOW_SUCCESS can find
                            // and toggle the same item.
                            FollowEngine engine = new FollowEngine(getRequestTag(), position);
                            engine.setParams(userId, followUserId, !isFollow);
                            engine.sendRequest();
                            showLoading(isFollow ? "正在取消..." : "正在关注...");
                        }
                    }
                } else {
                    RouteManager.getInstance().toLogin(getActivity());
                }
                break;
        }
    }

    /**
     * Stores the list and redraws the hot slots. All four are hidden first, then only as many as
     * there are users, up to four, are shown again.
     */
    private void initHotMaster(ArrayList<UserModel> datas) {
        hotUsers = datas;
        layHotMaster1.setVisibility(View.GONE);
        layHotMaster2.setVisibility(View.GONE);
        layHotMaster3.setVisibility(View.GONE);
        layHotMaster4.setVisibility(View.GONE);
        int count = datas.size();
        // The count is capped at 4 because only four slots exist. For example, 6 users show slots
        // 1 to 4, and the rest are ignored.
        count = (count > 4 ? 4 : count);
        // The cases have no breaks, so filling starts at the highest used slot and falls through
        // down to slot 1. For example, a count of 2 enters at case 2 and fills slots 2 and 1,
        // while slots 3 and 4 stay hidden. A count of 0 matches no case, so all slots stay hidden.
        switch (count) {
            case 4:
                layHotMaster4.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(datas.get(3).getUrlHead())
                        .error(R.drawable.ic_default_head).into(ivHead4);
                tvName4.setText(datas.get(3).getName());
                // The button text and its selected state both follow isFollow, so a toggle plus a
                // redraw updates both.
                tvFollow4.setText(datas.get(3).isFollow() ? "已关注" : "关注TA");
                tvFollow4.setSelected(datas.get(3).isFollow());
            case 3:
                layHotMaster3.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(datas.get(2).getUrlHead())
                        .error(R.drawable.ic_default_head).into(ivHead3);
                tvName3.setText(datas.get(2).getName());
                tvFollow3.setText(datas.get(2).isFollow() ? "已关注" : "关注TA");
                tvFollow3.setSelected(datas.get(2).isFollow());
            case 2:
                layHotMaster2.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(datas.get(1).getUrlHead())
                        .error(R.drawable.ic_default_head).into(ivHead2);
                tvName2.setText(datas.get(1).getName());
                tvFollow2.setText(datas.get(1).isFollow() ? "已关注" : "关注TA");
                tvFollow2.setSelected(datas.get(1).isFollow());
            case 1:
                layHotMaster1.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(datas.get(0).getUrlHead())
                        .error(R.drawable.ic_default_head).into(ivHead1);
                tvName1.setText(datas.get(0).getName());
                tvFollow1.setText(datas.get(0).isFollow() ? "已关注" : "关注TA");
                tvFollow1.setSelected(datas.get(0).isFollow());
                break;
        }

    }
}
