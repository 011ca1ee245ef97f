package com.talmelin.core.managers;

import com.google.gson.JsonElement;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.models.Accessibility;

import java.util.HashMap;

/**
 * Sends to the server, for the logged-in user, what changed on this device: the books'
 * accessibility settings. The call runs in the background; what fails to reach the server is sent
 * again by the next synchronization.
 */
public class SynchronizationManager {
    public static void synchronize() {
        String token = UsersManager.getInstance().getUserToken();
        HashMap<String, Accessibility> accessibilities = AccessibilityManager.getInstance().getChangedBookAccessibilities();
        if (token == null || accessibilities.isEmpty()) {
            return;
        }

        ((APIServiceV2) APIManager.getAPI("v2")).saveAccessibilities(token, accessibilities, new APICallback<JsonElement>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                AccessibilityManager.getInstance().setSynchronized(accessibilities.keySet());
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }
}
