// Stand-in for com.umeng.socialize.controller.UMServiceFactory (Umeng social SDK, not obtainable here).
package com.umeng.socialize.controller;

public class UMServiceFactory {

    /** A new service for each call; the descriptor only names it. */
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
