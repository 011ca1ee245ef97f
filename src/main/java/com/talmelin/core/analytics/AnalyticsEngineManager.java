/*
 * A singleton that subscribes to the app's event bus and relays analytics events, login, logout
 * and screen on/off broadcasts to every registered engine, in registration order. It also tracks
 * the current content, set when a book or assignment is opened and cleared on close, and the
 * current page with its start time. Engines can read both through the getters while a call is
 * running. For pages, onCloseCurrentPage is always dispatched while the old page id is still held,
 * and the id is cleared only after that. Opening a new page closes the previous one first.
 */
package com.talmelin.core.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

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
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;

import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Hands the analytics events posted on the bus, and the screen going on and off, to every
 * registered engine. Keeps the open content and page, and when each page was opened, for the
 * engines to read.
 */
public class AnalyticsEngineManager {
    /**
     * When each timed thing (kind "page": by page id) started, in ms since the epoch.
     */
    public static class Timers {
        /**
         * Keys have the form kind/id, for example page/chapter-1. Starting the same key again
         * overwrites the earlier time.
         */
        private final HashMap<String, Long> startTimes = new HashMap<>();

        void start(String kind, String id) {
            startTimes.put(kind + "/" + id, System.currentTimeMillis());
        }

        public long getStartTime(String kind, String id) {
            // For a key that was never started, get returns null, and unboxing it to long throws
            // NullPointerException.
            return startTimes.get(kind + "/" + id);
        }
    }

    /**
     * Created eagerly when the class loads. Every caller shares this one instance and its state.
     */
    private static final AnalyticsEngineManager instance = new AnalyticsEngineManager();

    /**
     * By name: registering an engine again replaces it.
     */
    private final LinkedHashMap<String, AnalyticsEngine> engines = new LinkedHashMap<>();
    private final Timers timers = new Timers();
    /**
     * Holds the project id of an opened book or the id of an opened assignment. It is null before
     * anything is opened and after a close.
     */
    private String contentId;
    private String contentTitle;
    /**
     * null means no page is open; closeCurrentPage checks this field.
     */
    private String pageId;
    private String pageTitle;

    public static AnalyticsEngineManager getInstance() {
        return instance;
    }

    /**
     * Listens to the bus, and to the screen going on and off (the platform only tells receivers
     * registered at run time).
     */
    public void init(Context context) {
        // The check keeps a second init from registering again, because EventBus throws when the
        // same subscriber is registered twice.
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The filter admits only the two screen actions, so any action other than screen on is
        // handled as screen off.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    dispatch(IAnalyticsEngine::onScreenOn);
                } else {
                    dispatch(IAnalyticsEngine::onScreenOff);
                }
            }
        }, filter);
    }

    public void registerEngine(AnalyticsEngine engine) {
        // Putting an existing name replaces the engine. LinkedHashMap keeps the key in its first
        // position, so the replacement is still dispatched in the original place.
        engines.put(engine.getName(), engine);
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getPageId() {
        return pageId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public Timers getTimers() {
        return timers;
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        dispatch(engine -> engine.onLogin(event));
    }

    @Subscribe
    public void onEvent(LogoutEvent event) {
        dispatch(engine -> engine.onLogout(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventRegister event) {
        dispatch(engine -> engine.onRegister(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventForgotPassword event) {
        dispatch(engine -> engine.onForgotPassword(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventLanguageChanged event) {
        dispatch(engine -> engine.onLanguageChanged(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventTermsAccepted event) {
        dispatch(engine -> engine.onTermsAccepted(event));
    }

    /**
     * An opened book or assignment becomes the current content, under the id that the engines
     * report for it (the book's project id, the assignment's id).
     */
    @Subscribe
    public void onEvent(AnalyticsEventBook event) {
        // Only the opened action changes the current content; other actions pass through without
        // touching it. The content is set before dispatch, so engines already see the new id
        // inside onBook.
        if (event.getAction() == AnalyticsEventBook.Action.opened && event.isBook()) {
            contentId = ((Book) event.getContent()).getProjectId();
            contentTitle = ((Book) event.getContent()).getTitle();
        } else if (event.getAction() == AnalyticsEventBook.Action.opened && event.isAssignment()) {
            contentId = ((Assignment) event.getContent()).getId();
            contentTitle = ((Assignment) event.getContent()).getTitle();
        }
        dispatch(engine -> engine.onBook(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventCloseBook event) {
        // The engines are told first and the content is cleared afterwards, so they can still read
        // the book that is closing.
        dispatch(engine -> engine.onCloseBook(event));
        contentId = null;
        contentTitle = null;
    }

    @Subscribe
    public void onEvent(AnalyticsEventOpenPage event) {
        // The previous page closes first, then the new id is set and its timer starts before
        // onOpenPage. Inside onOpenPage, getStartTime("page", pageId) therefore works. Example:
        // open p1, then open p2, gives onCloseCurrentPage with p1 still held, followed by
        // onOpenPage for p2.
        closeCurrentPage();
        pageId = event.pageId;
        pageTitle = event.pageTitle;
        timers.start("page", pageId);
        dispatch(engine -> engine.onOpenPage(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventClosePage event) {
        // onClosePage runs while the page is still held. closeCurrentPage then sends
        // onCloseCurrentPage and clears the page. With no page open, only onClosePage is sent.
        dispatch(engine -> engine.onClosePage(event));
        closeCurrentPage();
    }

    @Subscribe
    public void onEvent(AnalyticsEventOpenExercise event) {
        dispatch(engine -> engine.onOpenExercise(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventCloseExercise event) {
        dispatch(engine -> engine.onCloseExercise(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventListen event) {
        dispatch(engine -> engine.onListen(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventSearch event) {
        dispatch(engine -> engine.onSearch(event));
    }

    @Subscribe
    public void onEvent(AnalyticsEventUserInput event) {
        dispatch(engine -> engine.onUserInput(event));
    }

    /**
     * What one engine is told.
     */
    private interface EngineCall {
        void on(IAnalyticsEngine engine);
    }

    /**
     * Tells every registered engine, in the order they were registered.
     */
    private void dispatch(EngineCall call) {
        // Values are visited in insertion order, so engines are called in the order they were
        // first registered.
        for (IAnalyticsEngine engine : engines.values()) {
            call.on(engine);
        }
    }

    /**
     * Tells the engines that the open page (if any) closes, while this still holds it.
     */
    private void closeCurrentPage() {
        // With no open page nothing is dispatched, so engines never get onCloseCurrentPage twice
        // for one page.
        if (pageId == null) {
            return;
        }
        dispatch(engine -> engine.onCloseCurrentPage());
        pageId = null;
        pageTitle = null;
    }
}
