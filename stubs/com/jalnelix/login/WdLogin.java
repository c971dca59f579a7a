/*
 * Stand-in for the sign-in service. It starts logged out; only a test's own login call logs a
 * user in (running the post processors); logout clears the user and runs the logout processors.
 * The login and register pages are started for result on the given Activity; no such page exists
 * in this module.
 */
package com.jalnelix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.export.callback.ACRequestInterface;
import com.jalnelix.login.model.response.LoginResponse;
import com.jalnelix.login.processor.LogoutProcessor;
import com.jalnelix.login.processor.PostProcessor;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WdLogin {

    public static final String ACTION_LOGIN = "com.jalnelix.login.LOGIN";

    public static final String ACTION_REGISTER = "com.jalnelix.login.REGISTER";

    private static final WdLogin INSTANCE = new WdLogin();

    private final List<LogoutProcessor> logoutProcessors = new CopyOnWriteArrayList<>();

    private final List<PostProcessor> postProcessors = new CopyOnWriteArrayList<>();

    private LoginResponse userInfo = new LoginResponse();

    private String accessToken;

    private String refreshToken;

    public static WdLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return accessToken != null;
    }

    public LoginResponse getUserInfo() {
        return userInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void login(LoginResponse response, String accessToken, String refreshToken) {
        this.userInfo = response;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        for (PostProcessor processor : postProcessors) {
            processor.process(response);
        }
    }

    /** Gives a new access token while logged in; fails otherwise. */
    public void refreshToken(ACRequestInterface callback) {
        if (isLogin()) {
            accessToken = UUID.randomUUID().toString();
            callback.onRequestSuccess();
        } else {
            callback.onRequestFail(new ACException(401, 1, "not logged in", "log in first"));
        }
    }

    public void logout() {
        boolean wasLogin = isLogin();
        userInfo = new LoginResponse();
        accessToken = null;
        refreshToken = null;
        if (wasLogin) {
            for (LogoutProcessor processor : logoutProcessors) {
                processor.logoutSuccessProcess();
            }
        }
    }

    public void registerLogoutProcessor(LogoutProcessor processor) {
        logoutProcessors.add(processor);
    }

    public void unRegisterLogoutProcessor(LogoutProcessor processor) {
        logoutProcessors.remove(processor);
    }

    public void registerPostProcessor(PostProcessor processor) {
        postProcessors.add(processor);
    }

    public void jumpToLoginPageForResult(Context context, int requestCode) {
        startForResult(context, ACTION_LOGIN, requestCode);
    }

    public void jumpToRegisterPageForResult(Context context, int requestCode) {
        startForResult(context, ACTION_REGISTER, requestCode);
    }

    private static void startForResult(Context context, String action, int requestCode) {
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
