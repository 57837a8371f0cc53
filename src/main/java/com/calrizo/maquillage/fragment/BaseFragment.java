/*
 * Base for the app's fragments. It ties an EventBus subscription to the fragment's create and
 * destroy lifecycle and offers empty event handlers for subclasses to override. It builds the
 * title bar through BaseActivity.fillTitle and manages one reusable progress dialog. Helpers that
 * need a host activity do nothing when the fragment is detached.
 */
package com.calrizo.maquillage.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.calrizo.maquillage.activity.BaseActivity;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.event.LoginEvent;
import com.up72.library.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 所有 Fragment 的基类：EventBus 注册、标题栏(在 getView() 中)、Toast、加载框、请求标签
 */
public class BaseFragment extends Fragment {
    protected LogUtil log = new LogUtil(getClass());
    private ProgressDialog loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy. The handlers below are named onEventMainThread, so
        // EventBus delivers DataEvent, LoginEvent and ClickEvent to them on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Dismisses the dialog before the fragment is destroyed so the dialog does not outlive it.
        cancelLoading();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(DataEvent event) {
    }

    public void onEventMainThread(LoginEvent event) {
    }

    public void onEventMainThread(ClickEvent event) {
    }

    protected void initTitle(int leftRes, String title) {
        initTitle(leftRes, title, 0);
    }

    /**
     * Reads getView(), so this must run after the fragment's view exists. Title-bar clicks are
     * routed to onClickTitleLeft and onClickTitleRight for subclasses to override. The
     * two-argument form passes a rightRes of 0.
     */
    protected void initTitle(int leftRes, String title, int rightRes) {
        BaseActivity.fillTitle(getView(), leftRes, null, title, rightRes, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTitleLeft(v);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTitleRight(v);
            }
        });
    }

    protected void onClickTitleLeft(View v) {
    }

    protected void onClickTitleRight(View v) {
    }

    public void showToast(String msg) {
        // Skipped when the fragment is not attached, because a Toast needs the activity as its
        // context.
        if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String msg) {
        if (getActivity() == null) return;
        // One dialog is created lazily and then reused. Repeated calls only change its message,
        // and show() is skipped while it is already visible, so dialogs do not stack.
        if (loading == null) {
            loading = new ProgressDialog(getActivity());
            loading.setCanceledOnTouchOutside(false);
        }
        loading.setMessage(msg);
        if (!loading.isShowing()) loading.show();
    }

    public void cancelLoading() {
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    /**
     * 请求标签：每个 Fragment 实例唯一
     */
    protected String getRequestTag() {
        // Joins the class name, "@" and the identity hash in hex, in the form ClassName@hex.
        // identityHashCode ignores any overridden hashCode.
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
