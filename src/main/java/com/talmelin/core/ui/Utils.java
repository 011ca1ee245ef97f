/*
 * Small UI helpers: converting dp to screen pixels, and logging the user out.
 */
package com.talmelin.core.ui;

import android.content.Context;

import com.talmelin.core.events.login.LogoutEvent;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.UsersManager;

public class Utils {
    public static int dpToPx(Context context, int dp) {
        // Multiplies by the screen density and rounds; for example, 10 dp at density 2.75 is 27.5,
        // which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Forgets the logged-in user and posts a LogoutEvent.
     */
    public static void logout(Context context) {
        UsersManager.getInstance().clearUser();
        EventsManager.getEventBus().post(new LogoutEvent());
    }
}
