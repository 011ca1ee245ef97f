package com.talmelin.core.apis.v2;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.models.Accessibility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's server, v2 API: JSON over HTTP at the config's apiBaseUrl, the user's token as a
 * bearer token. Calls run on a background thread and end on the main thread.
 */
public class APIServiceV2 {
    private static final Gson GSON = new Gson();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Records that the user accepted these terms; the answer is the user's infos.
     */
    public void acceptTermsAndConditions(String token, AcceptedCondition acceptedCondition, APICallback<APILoginResponseV2> callback) {
        call("POST", "user/conditions", token, acceptedCondition, APILoginResponseV2.class, callback);
    }

    /**
     * The user's infos, among them the last terms accepted.
     */
    public void userInfos(String token, APICallback<APILoginResponseV2> callback) {
        call("GET", "user", token, null, APILoginResponseV2.class, callback);
    }

    /**
     * Stores the books' accessibility settings of the user, by sharing id.
     */
    public void saveAccessibilities(String token, Map<String, Accessibility> accessibilities, APICallback<JsonElement> callback) {
        call("POST", "user/accessibility", token, accessibilities, JsonElement.class, callback);
    }

    private <T> void call(String method, String path, String token, Object body, Class<T> type, APICallback<T> callback) {
        // Read at each call, so a changed config points the next call elsewhere.
        String url = ConfigManager.getInstance().getConfigApp().apiBaseUrl + path;
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method);
                if (token != null) {
                    connection.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (Writer writer = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                        GSON.toJson(body, writer);
                    }
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    String message = connection.getResponseMessage();
                    mainHandler.post(() -> callback.onError(new APIError(code, message)));
                    return;
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    APIResponse<T> response = new APIResponse<>(GSON.fromJson(reader, type));
                    mainHandler.post(() -> callback.onSuccess(response));
                }
            } catch (IOException e) {
                mainHandler.post(() -> callback.onError(new APIError(0, e.toString())));
            }
        });
    }
}
