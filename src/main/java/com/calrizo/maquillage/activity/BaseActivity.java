/*
 * Base screen that registers with the default EventBus from onCreate until onDestroy. Subclasses
 * get empty main-thread handlers for data, login and click events to override. It fills a shared
 * title bar whose sides show an icon or text and send clicks to overridable hooks. It also shows
 * toasts and one reusable progress dialog. Each instance builds a tag that its requests carry, so
 * replies can be matched to the screen that sent them.
 */
package com.calrizo.maquillage.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.event.LoginEvent;
import com.up72.library.utils.LogUtil;

import de.greenrobot.event.EventBus;

/**
 * 所有界面的基类：EventBus 注册、标题栏、Toast、加载框、请求标签
 */
public class BaseActivity extends FragmentActivity {
    protected LogUtil log = new LogUtil(getClass());
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window is torn down and unregisters, so no event reaches
        // a destroyed screen.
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
        initTitle(leftRes, null, title, 0, null);
    }

    protected void initTitle(int leftRes, String title, int rightRes) {
        initTitle(leftRes, null, title, rightRes, null);
    }

    protected void initTitle(int leftRes, String title, String rightText) {
        initTitle(leftRes, null, title, 0, rightText);
    }

    protected void initTitle(String leftText, String title, String rightText) {
        initTitle(0, leftText, title, 0, rightText);
    }

    private void initTitle(int leftRes, String leftText, String title, int rightRes, String rightText) {
        // Searches the whole decor view, so any layout that includes the title ids works. The
        // listeners call the hooks at click time, so subclass overrides take effect.
        fillTitle(getWindow().getDecorView(), leftRes, leftText, title, rightRes, rightText, new View.OnClickListener() {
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

    /**
     * 填充 layout_title：图标(资源>0)或文字(非null)二选一，都没有则隐藏
     */
    public static void fillTitle(View root, int leftRes, String leftText, String title, int rightRes, String rightText,
                                 View.OnClickListener left, View.OnClickListener right) {
        if (root == null) return;
        TextView tvName = (TextView) root.findViewById(R.id.tvTitleName);
        if (tvName != null) tvName.setText(title);
        setSide((ImageView) root.findViewById(R.id.ivTitleLeft), (TextView) root.findViewById(R.id.tvTitleLeft), leftRes, leftText, left);
        setSide((ImageView) root.findViewById(R.id.ivTitleRight), (TextView) root.findViewById(R.id.tvTitleRight), rightRes, rightText, right);
    }

    private static void setSide(ImageView iv, TextView tv, int res, String text, View.OnClickListener l) {
        if (iv != null) {
            // The icon takes priority. With res 0 and text "Save", the image hides and the text
            // shows; with neither, both hide. Click listeners are attached even to hidden views.
            iv.setVisibility(res > 0 ? View.VISIBLE : View.GONE);
            if (res > 0) iv.setImageResource(res);
            iv.setOnClickListener(l);
        }
        if (tv != null) {
            tv.setVisibility(res <= 0 && text != null ? View.VISIBLE : View.GONE);
            tv.setText(text);
            tv.setOnClickListener(l);
        }
    }

    protected void onClickTitleLeft(View v) {
        finish();
    }

    protected void onClickTitleRight(View v) {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 可在工作线程调用（如上传图片时），对话框总在主线程显示 */
    public void showLoading(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once and reused, so repeated calls update one dialog's message instead
                // of stacking new dialogs. The isFinishing check keeps it from showing on a screen
                // that is closing.
                if (loading == null) {
                    loading = new ProgressDialog(BaseActivity.this);
                    loading.setCanceledOnTouchOutside(false);
                }
                loading.setMessage(msg);
                if (!loading.isShowing() && !isFinishing()) loading.show();
            }
        });
    }

    public void cancelLoading() {
        if (loading != null && loading.isShowing()) loading.dismiss();
    }

    /**
     * 请求标签：每个界面实例唯一，只处理自己发出的请求的回复
     */
    protected String getRequestTag() {
        // The identity hash tells two open instances of the same class apart, and it stays fixed
        // while the instance lives. An example tag is the class name, "@" and a hex value such as
        // "1a2b3c".
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
