/*
 * Carries a single login-state flag.
 */
package com.calrizo.maquillage.event;

public class LoginEvent {

    public boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
