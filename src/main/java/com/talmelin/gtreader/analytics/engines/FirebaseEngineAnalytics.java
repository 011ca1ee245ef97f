/*
 * Forwards the app's analytics callbacks to Firebase Analytics and Crashlytics. Most callbacks
 * build a Bundle holding an "eventGroup" and event details, choose a Firebase event name from the
 * incoming event's action, send it with logEvent, and echo it to Logcat through the private log
 * helper. Book, page and title context comes from the AnalyticsEngineManager singleton at call
 * time, and Crashlytics custom keys track the current screen state, content and page. The
 * downloadStartedFrom map is the only state shared between calls: a download-start event stores
 * its origin there so a later completion event can be reported with that origin.
 */
package com.talmelin.gtreader.analytics.engines;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talmelin.core.analytics.AnalyticsEngine;
import com.talmelin.core.analytics.AnalyticsEngineManager;
import com.talmelin.core.analytics.IAnalyticsEngine;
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
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.utils.DateUtils;

import java.util.HashMap;

public class FirebaseEngineAnalytics extends AnalyticsEngine implements IAnalyticsEngine
{
    /**
     * Passed to the base constructor as the engine's name; the Logcat helper below uses its own
     * literal tag instead.
     */
    private static final String TAG = "FirebaseAnalytics";

    /**
     * Set once in the constructor; isInitialized tests it for null and most callbacks return early
     * when it is null.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Keyed by Book id for books or by Assignment module id for assignments, valued by the origin
     * of the download start; a repeated start for the same key overwrites the earlier origin, and
     * an entry leaves the map only when a completion event for a Book finds it.
     */
    private HashMap<String, AnalyticsEventBook.From> downloadStartedFrom = new HashMap<>();

    public FirebaseEngineAnalytics(Context context)
    {
        super(TAG);

        // The user id is set to an empty string only when getInstance gave a non-null instance,
        // the same value onLogout sets.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        if (isInitialized() == true)
        {
            mFirebaseAnalytics.setUserId("");
        }
    }

    /**
     * Debug-only echo of an event: the name on one line, then one tab-indented key = "value" line
     * per Bundle entry; nothing is sent to Firebase from here, and params must not be null.
     */
    private void log (String name, Bundle params)
    {
        Log.d("FirebaseEngineAnalytics", name);
        for (String key : params.keySet())
        {
            Object value = params.get(key);
            Log.d("FirebaseEngineAnalytics", "\t\t" + key + " = \"" + value + "\"");
        }
    }

    /********************************************************/
    /* Public methods                                       */
    /********************************************************/

    @Override
    public boolean isInitialized()
    {
        return mFirebaseAnalytics != null;
    }

    /********************************************************/
    /* To override					                        */
    /********************************************************/

    @Override
    public void onScreenOn()
    {
        // Stamps the current time as an ISO 8601 string into a Crashlytics custom key, so a later
        // crash report carries the last screen-on time; this Crashlytics path does not depend on
        // isInitialized.
        FirebaseCrashlytics.getInstance().setCustomKey("screenOn", DateUtils.msToISO8601DateTime(System.currentTimeMillis()));
    }

    @Override
    public void onScreenOff()
    {
        // Same as onScreenOn, under the "screenOff" key.
        FirebaseCrashlytics.getInstance().setCustomKey("screenOff", DateUtils.msToISO8601DateTime(System.currentTimeMillis()));
    }

    @Override
    public void onLogin(LoginEvent loginEvent)
    {
        if (isInitialized() == false)
            return;

        Bundle params = new Bundle();
        params.putString("eventGroup", "login");
        // On success the user id is put in the Bundle and set on both Analytics and Crashlytics
        // before the event is logged; on failure only the group is sent, with no user id.
        if (loginEvent.isSucceeded() == true)
        {
            params.putString("userId", loginEvent.getUserId());
            mFirebaseAnalytics.setUserId(loginEvent.getUserId());
            mFirebaseAnalytics.logEvent("loginSuccess", params);
            FirebaseCrashlytics.getInstance().setUserId(loginEvent.getUserId());
            log("loginSuccess", params);
        }
        else
        {
            mFirebaseAnalytics.logEvent("loginFailed", params);
            log("loginFailed", params);
        }
    }

    @Override
    public void onLogout(LogoutEvent logoutEvent)
    {
        if (isInitialized() == false)
            return;

        Bundle params = new Bundle();
        params.putString("eventGroup", "logout");
        mFirebaseAnalytics.logEvent("logoutSuccess", params);
        // Both Analytics and Crashlytics get the same empty user id, after the logout event itself
        // has been logged.
        mFirebaseAnalytics.setUserId("");
        FirebaseCrashlytics.getInstance().setUserId("");
        log("logoutSuccess", params);
    }

    @Override
    public void onRegister(AnalyticsEventRegister analyticsEventRegister)
    {
        Bundle params = new Bundle();
        params.putString("eventGroup", "register");
        // Success picks "registerSuccess", otherwise "registerFailed"; the Logcat line below
        // writes the condition inverted but yields the same name.
        mFirebaseAnalytics.logEvent(analyticsEventRegister.isSucceeded() ? "registerSuccess" : "registerFailed", params);
        log(analyticsEventRegister.isSucceeded() == false ? "registerFailed" : "registerSuccess", params);
    }

    @Override
    public void onForgotPassword(AnalyticsEventForgotPassword analyticsEventForgotPassword)
    {
        Bundle params = new Bundle();
        params.putString("eventGroup", "forgotPassword");
        // Same success/failure naming as onRegister, under the forgotPassword group.
        mFirebaseAnalytics.logEvent(analyticsEventForgotPassword.isSucceeded() ? "forgotPasswordSuccess" : "forgotPasswordFailed", params);
        log(analyticsEventForgotPassword.isSucceeded() == false ? "forgotPasswordFailed" : "forgotPasswordSuccess", params);
    }

    @Override
    public void onLanguageChanged(AnalyticsEventLanguageChanged analyticsEventLanguageChanged)
    {
        Bundle params = new Bundle();
        params.putString("eventGroup", "language");
        params.putString("language", analyticsEventLanguageChanged.getLanguage());
        mFirebaseAnalytics.logEvent("languageChanged", params);
        log("languageChanged", params);
    }

    @Override
    public void onTermsAccepted(AnalyticsEventTermsAccepted analyticsEventTermsAccepted)
    {
        Bundle params = new Bundle();
        params.putString("eventGroup", "terms");
        // Stored as an int, so the version keeps its numeric type in the Firebase event.
        params.putInt("termsVersion", analyticsEventTermsAccepted.getVersion());
        mFirebaseAnalytics.logEvent("termsAccepted", params);
        log("termsAccepted", params);
    }

    @Override
    public void onBook(AnalyticsEventBook book)
    {
        if (isInitialized() == false)
            return;

        // With no content nothing is logged and downloadStartedFrom is left untouched, so a start
        // without content is never paired later.
        if (book.getContent() == null)
            return;

        String projectId;
        String title;

        // The cast follows isBook: Book content reports its project id, anything else is cast to
        // Assignment and reports the assignment id as projectId.
        if (book.isBook() == true)
        {
            Book myBook = (Book)book.getContent();
            projectId = myBook.getProjectId();
            title = myBook.getTitle();
        }
        else
        {
            Assignment assignment = (Assignment)book.getContent();
            projectId = assignment.getId();
            title = assignment.getTitle();
        }

        Bundle params = new Bundle();
        params.putString("eventGroup", "book");
        // Defaults to the event's own origin; the download-completion cases below replace it with
        // the origin stored at download start.
        AnalyticsEventBook.From from = book.getFrom();
        String contentType = (book.isBook() == true) ? "distribution" : "assignment";
        // Stays empty for actions that produce no event; the check after the switch then skips
        // sending entirely.
        String eventName = "";
        switch (book.getAction()) {
            case purchased:
                eventName = "bookPurchased";
                break;
            case downloadStarted: {
                // If the content is neither a book nor an assignment the key stays "" and the
                // origin is stored under that key.
                String key = "";
                if (book.isBook() == true)
                {
                    key = ((Book)book.getContent()).getId();
                }
                else if (book.isAssignment() == true)
                {
                    key = ((Assignment)book.getContent()).getModuleId();
                }
                downloadStartedFrom.put(key, book.getFrom());
                eventName = "bookDownloadStarted";
            }
            break;
            case opened:
                // Records the opened content's project id in Crashlytics; onCloseBook sets it back
                // to "".
                FirebaseCrashlytics.getInstance().setCustomKey("contentId", projectId);
                eventName = "bookOpened";
                break;
            case downloadSucceeded:
                // Only Book content is paired here. The event is named only when a matching start
                // was recorded, and removing the entry means a second completion for the same id
                // is not logged. Example: a start for Book "b1" with origin A stores b1→A; a
                // success for "b1" with origin B finds A, removes the entry and logs
                // bookDownloadSucceeded with eventOrigin A.
                if (book.isBook() == true) {
                    Book myBook = (Book) book.getContent();
                    from = downloadStartedFrom.get(myBook.getId());
                    if (from != null) {
                        downloadStartedFrom.remove(myBook.getId());
                        eventName = "bookDownloadSucceeded";
                    }
                    // A book that ContentManager maps to an assignment is reported with
                    // contentType "assignment" even though the event came as a book.
                    Assignment assignment = ContentManager.getInstance().getAssignmentByBookId(myBook.getId());
                    if (assignment != null) {
                        contentType = "assignment";
                    }
                }
                break;
            case downloadFailed:
                // Same pairing and contentType rule as downloadSucceeded, logging
                // bookDownloadFailed.
                if (book.isBook() == true) {
                    Book myBook = (Book) book.getContent();
                    from = downloadStartedFrom.get(myBook.getId());
                    if (from != null) {
                        downloadStartedFrom.remove(myBook.getId());
                        eventName = "bookDownloadFailed";
                    }
                    Assignment assignment = ContentManager.getInstance().getAssignmentByBookId(myBook.getId());
                    if (assignment != null) {
                        contentType = "assignment";
                    }
                }
                break;
            case downloadCanceled:
                // Same pairing and contentType rule as downloadSucceeded, logging
                // bookDownloadCanceled.
                if (book.isBook() == true) {
                    Book myBook = (Book) book.getContent();
                    from = downloadStartedFrom.get(myBook.getId());
                    if (from != null) {
                        downloadStartedFrom.remove(myBook.getId());
                        eventName = "bookDownloadCanceled";
                    }
                    Assignment assignment = ContentManager.getInstance().getAssignmentByBookId(myBook.getId());
                    if (assignment != null) {
                        contentType = "assignment";
                    }
                }
                break;
            case infosOpened:
                eventName = "bookInfosOpened";
                break;
            case removed:
                eventName = "bookRemovedFromDevice";
                break;
            default:
                break;
        }

        // The four common fields are added only when an event was chosen; in the
        // download-completion cases from is non-null here because eventName is set only after the
        // map lookup returned a value.
        if (eventName.isEmpty() == false)
        {
            // from
            params.putString("eventOrigin", from.name());

            // project ID
            params.putString("bookId", projectId);

            // title
            params.putString("bookTitle", title);

            // content type
            params.putString("contentType", contentType);

            mFirebaseAnalytics.logEvent(eventName, params);
            log(eventName, params);
        }
    }

    @Override
    public void onCloseBook(AnalyticsEventCloseBook closeBook)
    {
        // Resets the Crashlytics content key that the opened case set; nothing is sent to
        // Analytics.
        FirebaseCrashlytics.getInstance().setCustomKey("contentId", "");
    }

    @Override
    public void onOpenPage(AnalyticsEventOpenPage openPage)
    {
        // Keeps the current page id in Crashlytics so crash reports show the page open at the
        // time; onClosePage resets it to "".
        FirebaseCrashlytics.getInstance().setCustomKey("pageId", openPage.pageId);
    }

    @Override
    public void onClosePage(AnalyticsEventClosePage closePage)
    {
        FirebaseCrashlytics.getInstance().setCustomKey("pageId", "");
    }

    /**
     * Exercise open and close callbacks, like the close callbacks below, produce no event in this
     * engine.
     */
    @Override
    public void onOpenExercise(AnalyticsEventOpenExercise openExercise)
    {

    }

    @Override
    public void onCloseExercise(AnalyticsEventCloseExercise closeExercise)
    {

    }

    @Override
    public void onCloseCurrentBook()
    {
        // do nothing
    }

    @Override
    public void onCloseCurrentExercise(AnalyticsEventCloseExercise closeExercise)
    {

    }

    @Override
    public void onClose()
    {
    }

    @Override
    public void onListen(AnalyticsEventListen listen)
    {
        if (isInitialized() == false)
            return;

        // Book and page context are read from the manager at call time, so the event describes
        // whatever content and page the manager holds when the callback runs.
        Bundle params = new Bundle();
        params.putString("bookId", AnalyticsEngineManager.getInstance().getContentId());
        params.putString("bookTitle", AnalyticsEngineManager.getInstance().getContentTitle());
        params.putString("pageId", AnalyticsEngineManager.getInstance().getPageId());
        params.putString("pageTitle", AnalyticsEngineManager.getInstance().getPageTitle());
        params.putString("textSpokeSource", listen.getSource().name());
        // The selection length is added only for selection-sourced speech; other sources send just
        // the source name.
        if (listen.getSource() == AnalyticsEventListen.Source.selection)
        {
            params.putInt("selectionLength", listen.getSelectionLength());
        }

        String eventName = "";
        switch (listen.getAction())
        {
            case play:
                eventName = "textSpokenPlay";
                break;

            case pause:
                eventName = "textSpokenPause";
                break;

            case resume:
                eventName = "textSpokenResume";
                break;

            case stop:
                eventName = "textSpokenStop";
                break;

            case pageChanged:
                eventName = "textSpokenPageChanged";
                break;

            default:
                break;
        }

        // The Firebase event is sent only when the action matched, but the Logcat line below is
        // written in every case, with an empty name when nothing matched.
        if (eventName.isEmpty() == false)
        {
            mFirebaseAnalytics.logEvent(eventName, params);
        }
        log(eventName, params);
    }

    @Override
    public void onSearch(AnalyticsEventSearch analyticsEventSearch)
    {
        if (isInitialized() == false)
            return;

        Bundle params = new Bundle();
        params.putString("eventGroup", "search");
        params.putString("searchTerms", analyticsEventSearch.getSearchTerms());

        // Only searches made inside the reader carry the current book id and title.
        if (analyticsEventSearch.getFrom() == AnalyticsEventSearch.From.reader)
        {
            params.putString("bookId", AnalyticsEngineManager.getInstance().getContentId());
            params.putString("bookTitle", AnalyticsEngineManager.getInstance().getContentTitle());
        }

        switch (analyticsEventSearch.getFrom())
        {
            // Library and store searches are reported under the same "searchFromLibrary" event
            // name.
            case library:
            case store:
                mFirebaseAnalytics.logEvent("searchFromLibrary", params);
                log("searchFromLibrary", params);
                break;

            case reader:
                mFirebaseAnalytics.logEvent("searchFromBook", params);
                log("searchFromBook", params);
                break;

            default:
                break;
        }
    }


    @Override
    public void onUserInput(AnalyticsEventUserInput analyticsEventUserInput)
    {
        if (isInitialized() == false)
            return;

        // Every annotation event carries the current book and page context plus the annotation's
        // own id.
        Bundle params = new Bundle();
        params.putString("bookId", AnalyticsEngineManager.getInstance().getContentId());
        params.putString("bookTitle", AnalyticsEngineManager.getInstance().getContentTitle());
        params.putString("pageId", AnalyticsEngineManager.getInstance().getPageId());
        params.putString("pageTitle", AnalyticsEngineManager.getInstance().getPageTitle());
        params.putString("annotId", analyticsEventUserInput.id);

        String eventName = "";

        // The type picks the eventGroup and the nested switch on action picks the name; an unknown
        // type or an action not listed for that type leaves the name empty and nothing is logged.
        switch (analyticsEventUserInput.type)
        {
            case bookmark:
                params.putString("eventGroup", "bookmark");
                switch (analyticsEventUserInput.action)
                {
                    case delete:
                        eventName = "bookmarkDeleted";
                        break;

                    case create:
                        eventName = "bookmarkCreated";
                        break;

                    default:
                        break;
                }
                break;

            case highlight:
                params.putString("eventGroup", "highlight");
                switch (analyticsEventUserInput.action)
                {
                    case delete:
                        eventName = "highlightDeleted";
                        break;

                    case create:
                        eventName = "highlightCreated";
                        break;

                    // Only highlights have the createFromHighlight action, and only highlights and
                    // notes have update.
                    case createFromHighlight:
                        eventName = "highlightCreatedFromHighlight";
                        break;

                    case update:
                        eventName = "highlightUpdated";
                        break;

                    default:
                        break;
                }
                break;

            case note:
                params.putString("eventGroup", "note");
                switch (analyticsEventUserInput.action)
                {
                    case delete:
                        eventName = "noteDeleted";
                        break;

                    case create:
                        eventName = "noteCreated";
                        break;

                    case update:
                        eventName = "noteUpdated";
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }

        // Here the Logcat echo happens before the Firebase call, unlike the other callbacks.
        if (eventName.isEmpty() == false)
        {
            log(eventName, params);
            mFirebaseAnalytics.logEvent(eventName, params);
        }
    }

    @Override
    public void onCloseCurrentPage()
    {
        if (isInitialized() == false)
            return;

        // The page's start time comes from the manager's timers under the "page" category and the
        // page id read now, so it must run while the manager still holds the page being closed.
        long pageStartTime = AnalyticsEngineManager.getInstance().getTimers().getStartTime("page", AnalyticsEngineManager.getInstance().getPageId());
        long pageCloseTime = System.currentTimeMillis();

        Bundle params = new Bundle();
        params.putString("eventGroup", "pageViewed");
        params.putString("bookId", AnalyticsEngineManager.getInstance().getContentId());
        params.putString("bookTitle", AnalyticsEngineManager.getInstance().getContentTitle());
        params.putString("pageId", AnalyticsEngineManager.getInstance().getPageId());
        params.putString("pageTitle", AnalyticsEngineManager.getInstance().getPageTitle());
        params.putString("pageViewedStarted", DateUtils.msToISO8601DateTime(pageStartTime));
        params.putString("pageViewedEnded", DateUtils.msToISO8601DateTime(pageCloseTime));
        // Duration is close time minus start time in milliseconds; a page started at 1000 ms and
        // closed at 4500 ms reports 3500.
        params.putLong("pageViewedDuration", pageCloseTime - pageStartTime);
        mFirebaseAnalytics.logEvent("pageViewed", params);
        log("pageViewed", params);
    }

    @Override
    public void log(String name)
    {
        // Sends the name as a Crashlytics breadcrumb; unlike the private log(String, Bundle), this
        // one writes nothing to Logcat.
        FirebaseCrashlytics.getInstance().log(name);
    }

    @Override
    public void recordException(Exception exception)
    {
        // Hands the exception to Crashlytics, which records it without the app crashing.
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

}
