/*
 * Each method builds an explicit Intent for one screen and starts it from the given activity.
 * Model objects travel as Serializable extras under the key "data" and screen modes under "type".
 * A few screens take other keys such as "title", "url" and "noShowApply", and the receiving
 * activities must read the same keys. The class is an eagerly created singleton that holds no
 * state.
 */
package com.calrizo.maquillage.manager;

import android.app.Activity;
import android.content.Intent;

import com.calrizo.maquillage.activity.AddAddressActivity;
import com.calrizo.maquillage.activity.AddExperienceActivity;
import com.calrizo.maquillage.activity.AddTrialActivity;
import com.calrizo.maquillage.activity.AddressInfoActivity;
import com.calrizo.maquillage.activity.BrandDetailActivity;
import com.calrizo.maquillage.activity.BrandExperienceActivity;
import com.calrizo.maquillage.activity.BrandGoodsActivity;
import com.calrizo.maquillage.activity.BrandTrialActivity;
import com.calrizo.maquillage.activity.ExperienceDetailActivity;
import com.calrizo.maquillage.activity.FriendMessagesActivity;
import com.calrizo.maquillage.activity.GoodsDetailActivity;
import com.calrizo.maquillage.activity.GoodsExperienceActivity;
import com.calrizo.maquillage.activity.LoginActivity;
import com.calrizo.maquillage.activity.LogisticsActivity;
import com.calrizo.maquillage.activity.MainActivity;
import com.calrizo.maquillage.activity.MessageDetailActivity;
import com.calrizo.maquillage.activity.MyExperienceActivity;
import com.calrizo.maquillage.activity.MyFansActivity;
import com.calrizo.maquillage.activity.MyFollowActivity;
import com.calrizo.maquillage.activity.MyTrialActivity;
import com.calrizo.maquillage.activity.NickNameActivity;
import com.calrizo.maquillage.activity.ProtocolActivity;
import com.calrizo.maquillage.activity.RegisterActivity;
import com.calrizo.maquillage.activity.SearchActivity;
import com.calrizo.maquillage.activity.SettingsActivity;
import com.calrizo.maquillage.activity.SkinActivity;
import com.calrizo.maquillage.activity.TrialDetailActivity;
import com.calrizo.maquillage.activity.UserDetailActivity;
import com.calrizo.maquillage.activity.ValidateActivity;
import com.calrizo.maquillage.activity.WebViewActivity;
import com.calrizo.maquillage.model.BrandModel;
import com.calrizo.maquillage.model.ExperienceModel;
import com.calrizo.maquillage.model.GoodsModel;
import com.calrizo.maquillage.model.MessageModel;
import com.calrizo.maquillage.model.UserModel;
import com.calrizo.maquillage.net.AddExperienceEngine;

import java.io.Serializable;

/**
 * 页面跳转：模型放在 "data"，类型放在 "type"
 */
public class RouteManager {
    /**
     * Created when the class loads; the private constructor keeps any other instance from being
     * made.
     */
    private static RouteManager instance = new RouteManager();

    private RouteManager() {
    }

    public static RouteManager getInstance() {
        return instance;
    }

    /**
     * Shared by the routes that pass only a model. A null model arrives at the target as a null
     * "data" extra.
     */
    private void start(Activity act, Class<?> cls, Serializable data) {
        act.startActivity(new Intent(act, cls).putExtra("data", data));
    }

    public void toMain(Activity act) {
        // Defaults to the home type.
        toMain(act, MainActivity.Type.HOME);
    }

    /**
     * 已在栈中的主界面被带到前台，并在 onNewIntent 中重新读取 type
     */
    public void toMain(Activity act, MainActivity.Type type) {
        // CLEAR_TOP finishes the activities above an existing MainActivity in the task. SINGLE_TOP
        // then hands that instance the new Intent instead of finishing and recreating it, as
        // CLEAR_TOP alone would do.
        act.startActivity(new Intent(act, MainActivity.class).putExtra("type", type)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void toLogin(Activity act) {
        act.startActivity(new Intent(act, LoginActivity.class));
    }

    public void toValidate(Activity act) {
        act.startActivity(new Intent(act, ValidateActivity.class));
    }

    public void toRegister(Activity act) {
        act.startActivity(new Intent(act, RegisterActivity.class));
    }

    public void toProtocol(Activity act) {
        act.startActivity(new Intent(act, ProtocolActivity.class));
    }

    public void toWebView(Activity act, String title, String url) {
        // Title and address are passed as plain string extras under "title" and "url".
        act.startActivity(new Intent(act, WebViewActivity.class).putExtra("title", title).putExtra("url", url));
    }

    public void addLogistics(Activity act) {
        act.startActivity(new Intent(act, LogisticsActivity.class));
    }

    public void toMessage(Activity act) {
        act.startActivity(new Intent(act, FriendMessagesActivity.class));
    }

    public void toMessageDetail(Activity act, MessageModel model, MessageDetailActivity.Type type) {
        // Carries the message and its display type together under the same "data" and "type" keys
        // used elsewhere.
        act.startActivity(new Intent(act, MessageDetailActivity.class).putExtra("data", model).putExtra("type", type));
    }

    public void toSearch(Activity act) {
        act.startActivity(new Intent(act, SearchActivity.class));
    }

    public void toSetting(Activity act, int requestCode) {
        // Started for a result, so when SettingsActivity finishes, act.onActivityResult receives
        // this requestCode and can match the reply.
        act.startActivityForResult(new Intent(act, SettingsActivity.class), requestCode);
    }

    public void toNickName(Activity act) {
        act.startActivity(new Intent(act, NickNameActivity.class));
    }

    public void toSkin(Activity act) {
        act.startActivity(new Intent(act, SkinActivity.class));
    }

    public void toMyExperience(Activity act) {
        act.startActivity(new Intent(act, MyExperienceActivity.class));
    }

    public void toMyTrial(Activity act) {
        act.startActivity(new Intent(act, MyTrialActivity.class));
    }

    public void toMyFans(Activity act) {
        act.startActivity(new Intent(act, MyFansActivity.class));
    }

    public void toMyFollow(Activity act) {
        act.startActivity(new Intent(act, MyFollowActivity.class));
    }

    public void toUserDetail(Activity act, UserModel model) {
        // This and the following model routes, except toTrialDetail, hand the model to start
        // together with the matching screen class.
        start(act, UserDetailActivity.class, model);
    }

    public void toBrandDetail(Activity act, BrandModel model) {
        start(act, BrandDetailActivity.class, model);
    }

    public void toBrandExperience(Activity act, BrandModel model) {
        start(act, BrandExperienceActivity.class, model);
    }

    public void toBrandGoods(Activity act, BrandModel model) {
        start(act, BrandGoodsActivity.class, model);
    }

    public void toBrandTrial(Activity act, BrandModel model) {
        start(act, BrandTrialActivity.class, model);
    }

    public void toGoodsDetail(Activity act, GoodsModel model) {
        start(act, GoodsDetailActivity.class, model);
    }

    public void toGoodsExperience(Activity act, GoodsModel model) {
        start(act, GoodsExperienceActivity.class, model);
    }

    public void toExperienceDetaill(Activity act, ExperienceModel model) {
        start(act, ExperienceDetailActivity.class, model);
    }

    public void toTrialDetail(Activity act, GoodsModel model) {
        toTrialDetail(act, model, false);
    }

    public void toTrialDetail(Activity act, GoodsModel model, boolean noShowApply) {
        // Unlike start, this also adds a boolean "noShowApply". The two-argument overload passes
        // false.
        act.startActivity(new Intent(act, TrialDetailActivity.class).putExtra("data", model).putExtra("noShowApply", noShowApply));
    }

    public void toAddTrial(Activity act, GoodsModel model) {
        start(act, AddTrialActivity.class, model);
    }

    public void toAddAddress(Activity act) {
        // Passes a null model, so AddAddressActivity reads null from "data".
        toAddAddress(act, null);
    }

    public void toAddAddress(Activity act, GoodsModel model) {
        start(act, AddAddressActivity.class, model);
    }

    public void toAddressInfo(Activity act) {
        // Passes a null model, so AddressInfoActivity reads null from "data".
        toAddressInfo(act, null);
    }

    public void toAddressInfo(Activity act, GoodsModel model) {
        start(act, AddressInfoActivity.class, model);
    }

    public void toAddExperience(Activity act, AddExperienceEngine.Type type) {
        // Sends a null model with the given type. The three-argument form writes "data" and "type"
        // directly because it needs the second extra, which start does not add.
        toAddExperience(act, null, type);
    }

    public void toAddExperience(Activity act, GoodsModel model, AddExperienceEngine.Type type) {
        act.startActivity(new Intent(act, AddExperienceActivity.class).putExtra("data", model).putExtra("type", type));
    }
}
