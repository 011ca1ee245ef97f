package com.talmelin.core.managers;

import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.events.login.LoginEvent;

/**
 * The logged-in user: id, token, and the infos last loaded from the server.
 */
public class UsersManager {
    private static final UsersManager instance = new UsersManager();

    private String userId;
    private String userToken;
    private Object userInfos;

    public static UsersManager getInstance() {
        return instance;
    }

    /**
     * Called by a successful login: keeps the user, then posts the LoginEvent.
     */
    public void login(String userId, String userToken) {
        this.userId = userId;
        this.userToken = userToken;
        userInfos = null;
        EventsManager.getEventBus().post(new LoginEvent(true, userId));
    }

    public void clearUser() {
        userId = null;
        userToken = null;
        userInfos = null;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserToken() {
        return userToken;
    }

    public Object getUserInfos() {
        return userInfos;
    }

    /**
     * Asks the server for the user's infos and keeps them before passing the answer on.
     */
    public void loadUserInfos(APICallback<APILoginResponseV2> callback) {
        ((APIServiceV2) APIManager.getAPI("v2")).userInfos(userToken, new APICallback<APILoginResponseV2>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                userInfos = response.getResponse();
                callback.onSuccess(response);
            }

            @Override
            public void onError(APIError error) {
                callback.onError(error);
            }
        });
    }
}
