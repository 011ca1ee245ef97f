package com.talmelin.core.analytics;

import com.talmelin.core.analytics.events.AnalyticsEventBook;
import com.talmelin.core.analytics.events.AnalyticsEventCloseBook;
import com.talmelin.core.analytics.events.AnalyticsEventCloseExercise;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventForgotPassword;
import com.talmelin.core.analytics.events.AnalyticsEventLanguageChanged;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.analytics.events.AnalyticsEventOpenExercise;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.analytics.events.AnalyticsEventRegister;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.analytics.events.AnalyticsEventTermsAccepted;
import com.talmelin.core.analytics.events.AnalyticsEventUserInput;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;

/**
 * An analytics service as AnalyticsEngineManager sees it: it receives the app's analytics events
 * and the screen going on and off, and records logs and exceptions.
 */
public interface IAnalyticsEngine {
    boolean isInitialized();

    void onScreenOn();

    void onScreenOff();

    void onLogin(LoginEvent loginEvent);

    void onLogout(LogoutEvent logoutEvent);

    void onRegister(AnalyticsEventRegister analyticsEventRegister);

    void onForgotPassword(AnalyticsEventForgotPassword analyticsEventForgotPassword);

    void onLanguageChanged(AnalyticsEventLanguageChanged analyticsEventLanguageChanged);

    void onTermsAccepted(AnalyticsEventTermsAccepted analyticsEventTermsAccepted);

    void onBook(AnalyticsEventBook book);

    void onCloseBook(AnalyticsEventCloseBook closeBook);

    void onOpenPage(AnalyticsEventOpenPage openPage);

    void onClosePage(AnalyticsEventClosePage closePage);

    void onOpenExercise(AnalyticsEventOpenExercise openExercise);

    void onCloseExercise(AnalyticsEventCloseExercise closeExercise);

    void onCloseCurrentBook();

    void onCloseCurrentExercise(AnalyticsEventCloseExercise closeExercise);

    void onClose();

    void onListen(AnalyticsEventListen listen);

    void onSearch(AnalyticsEventSearch analyticsEventSearch);

    void onUserInput(AnalyticsEventUserInput analyticsEventUserInput);

    /**
     * The page that the manager holds is closing (it closes, or another opens): the manager still
     * holds it and its timer while this runs.
     */
    void onCloseCurrentPage();

    void log(String name);

    void recordException(Exception exception);
}
