/*
 * WeChat callback entry activity, with all behaviour inherited from WXCallbackActivity.
 */
package com.calrizo.maquillage.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
