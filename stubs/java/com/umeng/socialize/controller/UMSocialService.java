// Stand-in for com.umeng.socialize.controller.UMSocialService (Umeng social SDK, not obtainable here).
// Sharing: openShare shows a panel listing the platforms set with getConfig().setPlatforms; a tap hands
// that platform the content set for it with setShareMedia. No network is used: the handed content
// is kept in lastShared. Sign-in: doOauthVerify and getPlatformInfo answer at once with the account in
// the SharedPreferences file "umeng_account" (keys openid, screen_name, profile_image_url); a key
// not set there takes a default made from the platform.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    /** The content the last tap on a share panel handed to its platform. */
    public static BaseShareContent lastShared;

    private final Config config = new Config();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<>(SHARE_MEDIA.class);

    public Config getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getPlatform(), content);
    }

    /** forceSSO does not matter: the stand-in never leaves the app. */
    public void openShare(final Activity activity, boolean forceSSO) {
        final SHARE_MEDIA[] platforms = config.platforms;
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) names[i] = platforms[i].toString();
        new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lastShared = contents.get(platforms[which]);
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            }
        }).show();
    }

    /** Answers onComplete with a Bundle holding the account's openid under "uid". */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        Bundle value = new Bundle();
        value.putString("uid", account(context, platform).get("openid"));
        listener.onComplete(value, platform);
    }

    /** Answers onComplete(200, info) with the keys openid, screen_name and profile_image_url. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener listener) {
        listener.onStart();
        listener.onComplete(200, new HashMap<String, Object>(account(context, platform)));
    }

    private static Map<String, String> account(Context context, SHARE_MEDIA platform) {
        SharedPreferences prefs = context.getSharedPreferences("umeng_account", Context.MODE_PRIVATE);
        Map<String, String> info = new HashMap<>();
        info.put("openid", prefs.getString("openid", "demo_" + platform.name().toLowerCase()));
        info.put("screen_name", prefs.getString("screen_name", platform + "用户"));
        info.put("profile_image_url", prefs.getString("profile_image_url", ""));
        return info;
    }

    public static class Config {

        SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

        public void setPlatforms(SHARE_MEDIA... platforms) {
            this.platforms = platforms;
        }

        /** No SSO handler is ever registered (sign-in answers without another activity), so none. */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
