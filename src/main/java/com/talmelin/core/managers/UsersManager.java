package com.talmelin.core.managers;

import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.events.login.LoginEvent;

/**
 * The logged-in user: id and token.
 */
public class UsersManager {
    private static final UsersManager instance = new UsersManager();

    private String userId;
    private String userToken;

    public static UsersManager getInstance() {
        return instance;
    }

    /**
     * Called by a successful login: keeps the user, then posts the LoginEvent.
     */
    public void login(String userId, String userToken) {
        this.userId = userId;
        this.userToken = userToken;
        EventsManager.getEventBus().post(new LoginEvent(true, userId));
    }

    public void clearUser() {
        userId = null;
        userToken = null;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * Asks the server for the user's infos.
     */
    public void loadUserInfos(APICallback<APILoginResponseV2> callback) {
        ((APIServiceV2) APIManager.getAPI("v2")).userInfos(userToken, callback);
    }
}
