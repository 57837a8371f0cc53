/*
 * Main screen with six tab fragments in one container. Switching shows one fragment and hides the
 * rest, so each keeps its state once created. Tabs, drawer menu items, ClickEvents and the
 * intent's "type" extra all lead to switchTab. On create it restores a saved user when the
 * logged-in flag is set, picks the starting tab and requests the latest version. A tagged reply
 * may raise an update dialog, and results of activities started for the MY tab are forwarded to
 * its fragment.
 */
package com.calrizo.maquillage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.calrizo.maquillage.BuildConfig;
import com.calrizo.maquillage.R;
import com.calrizo.maquillage.event.ClickEvent;
import com.calrizo.maquillage.event.DataEvent;
import com.calrizo.maquillage.fragment.ActivityFragment;
import com.calrizo.maquillage.fragment.ExperienceFragment;
import com.calrizo.maquillage.fragment.HomeFragment;
import com.calrizo.maquillage.fragment.MasterFragment;
import com.calrizo.maquillage.fragment.MyFragment;
import com.calrizo.maquillage.fragment.TrialFragment;
import com.calrizo.maquillage.manager.UserManager;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.model.VersionModel;
import com.calrizo.maquillage.net.VersionEngine;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.soundcloud.android.crop.Crop;
import com.up72.library.utils.PrefsUtil;

/**
 * 主界面：六个 Tab(显示/隐藏切换)、侧边菜单、恢复保存的登录、版本检查
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    public enum Type {
        HOME, TRIAL, EXPERIENCE, MASTER, ACTIVITY, MY
    }

    /**
     * Both arrays follow the Type order, so index i and Type.values()[i] refer to the same tab. A
     * new Type needs an entry at the same position in each array.
     */
    private static final int[] TAB_IDS = {R.id.tabHome, R.id.tabTrial, R.id.tabExperience, R.id.tabMaster, R.id.tabActivity, R.id.tabMy};
    private static final int[] MENU_IDS = {R.id.menuHome, R.id.menuTrial, R.id.menuExperience, R.id.menuMaster, R.id.menuActivity, R.id.menuMy};

    private DrawerLayout layDrawer;
    private Type current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        layDrawer = (DrawerLayout) findViewById(R.id.layDrawer);
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setOnClickListener(this);
            findViewById(MENU_IDS[i]).setOnClickListener(this);
        }
        // 上次登录过则从数据库恢复用户，须在各 Fragment 读取 UserManager 之前
        if (PrefsUtil.read(this, "KEY_RL_LOGINED", false)) {
            // Takes the first stored UserModel row. With no rows, no user is set even though the
            // flag is on.
            UserModel userModel = new Select().from(UserModel.class).querySingle();
            if (userModel != null) {
                UserManager.getInstance().setUserModel(userModel);
            }
        }
        switchTab(getType(getIntent()));
        new VersionEngine(getRequestTag()).sendRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see the new extras instead of the
        // launch ones.
        setIntent(intent);
        // 没带 type 的(如推送打开)停留在当前 Tab
        if (intent.hasExtra("type")) {
            switchTab(getType(intent));
        }
    }

    private Type getType(Intent intent) {
        Type type = (Type) intent.getSerializableExtra("type");
        return type == null ? Type.HOME : type;
    }

    public Type getCurrent() {
        return current;
    }

    /**
     * 显示 type 对应的 Fragment(首次显示时创建)，隐藏其余
     */
    public void switchTab(Type type) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (Type t : Type.values()) {
            // Fragments are found by enum name, so fragments that already exist after recreation
            // are reused instead of duplicated.
            Fragment f = fm.findFragmentByTag(t.name());
            if (t == type) {
                if (f == null) {
                    ft.add(R.id.layContainer, newFragment(t), t.name());
                } else {
                    ft.show(f);
                }
            } else if (f != null) {
                ft.hide(f);
            }
            findViewById(TAB_IDS[t.ordinal()]).setSelected(t == type);
            findViewById(MENU_IDS[t.ordinal()]).setSelected(t == type);
        }
        // Lets a switch made from onNewIntent or an event after the state is saved go through
        // instead of throwing, though that change may be lost on restore.
        ft.commitAllowingStateLoss();
        current = type;
    }

    private Fragment newFragment(Type type) {
        switch (type) {
            case TRIAL:
                return new TrialFragment();
            case EXPERIENCE:
                return new ExperienceFragment();
            case MASTER:
                return new MasterFragment();
            case ACTIVITY:
                return new ActivityFragment();
            case MY:
                return new MyFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            // A match on either the tab or its menu entry selects Type.values()[i]. Any click
            // still closes the drawer.
            if (v.getId() == TAB_IDS[i] || v.getId() == MENU_IDS[i]) {
                switchTab(Type.values()[i]);
            }
        }
        layDrawer.closeDrawers();
    }

    @Override
    public void onEventMainThread(ClickEvent event) {
        switch (event.type) {
            case MENU:
                layDrawer.openDrawer(GravityCompat.START);
                break;
            case TRIAL:
            case EXPERIENCE:
            case MASTER:
            case ACTIVITY:
            case MY:
                // Relies on these ClickEvent type names matching Type names, since valueOf throws
                // for a name that Type lacks.
                switchTab(Type.valueOf(event.type.name()));
                break;
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Only replies to this instance's own VersionEngine request are checked.
        if (event.tag.equals(getRequestTag()) && event.type == DataEvent.Type.VERSION_SUCCESS && event.data instanceof VersionModel) {
            checkVersion((VersionModel) event.data);
        }
    }

    /**
     * 服务器版本号大于本地时弹出更新提示；强制更新(must)时只能更新，不能关闭
     *
     * @return 是否弹出了提示
     */
    public boolean checkVersion(final VersionModel model) {
        // For example, server code 12 against local code 11 shows the dialog, while an equal or
        // lower code returns false with no dialog.
        if (model.getVersionCode() <= BuildConfig.VERSION_CODE) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + model.getVersionName())
                .setMessage(model.getContent() + "\n" + model.getAppUrl())
                .setCancelable(!model.isMust())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(model.getAppUrl())));
                        // On a forced update the screen finishes after opening the link. Because
                        // the dialog cannot be cancelled and has no negative button, updating is
                        // the only way out.
                        if (model.isMust()) {
                            finish();
                        }
                    }
                });
        if (!model.isMust()) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
        return true;
    }

    /**
     * MyFragment 以 Activity 启动裁剪(Crop.REQUEST_CROP)和设置(101)，结果在此转交给它
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for activities started through this screen arrive here. Only the crop and 101
        // codes are passed on, and only when the MY fragment exists.
        if (requestCode == Crop.REQUEST_CROP || requestCode == 101) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(Type.MY.name());
            if (f != null) {
                f.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
