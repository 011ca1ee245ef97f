/*
 * Tests that events posted on the bus reach Firebase. The FirebaseAnalytics and
 * FirebaseCrashlytics used here expose public fields for sent events, custom keys and user ids,
 * which setUp clears. post counts the Firebase events one bus post produced as the size change of
 * the sent list. That count holds only if the engine sends before post returns. last checks the
 * newest event's name and returns its params.
 */
package com.talmelin.gtreader.analytics.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talmelin.core.analytics.events.AnalyticsEventBook;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventListen;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;
import com.talmelin.core.managers.ContentManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.models.book.v2.Assignment;
import com.talmelin.core.models.book.v2.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FirebaseEngineAnalyticsTest {
    private static final Book BOOK = new Book("b1", "p1", "First Book", Book.BookFormat.EPUB3, Book.BookRendition.REFLOW);
    private List<FirebaseAnalytics.Event> sent;

    @Before
    public void setUp() {
        // The list belongs to the shared instance, so it is cleared before each test.
        sent = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        sent.clear();
        FirebaseCrashlytics.getInstance().customKeys.clear();
    }

    /** Posts the event; returns how many events Firebase received for it. */
    private int post(Object event) {
        int before = sent.size();
        EventsManager.getEventBus().post(event);
        // Example: 3 events before and 4 after gives 1.
        return sent.size() - before;
    }

    private Bundle last(String name) {
        FirebaseAnalytics.Event event = sent.get(sent.size() - 1);
        assertEquals(name, event.name);
        return event.params;
    }

    @Test
    public void theStartSendsTheBusEventsToFirebase() {
        post(new LoginEvent(true, "u7"));
        // The login's user id goes both into the event and onto Crashlytics.
        assertEquals("u7", last("loginSuccess").getString("userId"));
        assertEquals("u7", FirebaseCrashlytics.getInstance().userId);

        post(new AnalyticsEventBook(AnalyticsEventBook.From.shelf, AnalyticsEventBook.Action.opened, BOOK));
        assertEquals("shelf", last("bookOpened").getString("eventOrigin"));
        // Opening a book sets its second constructor argument, "p1", as Crashlytics' contentId
        // key.
        assertEquals("p1", FirebaseCrashlytics.getInstance().customKeys.get("contentId"));
        post(new AnalyticsEventSearch(AnalyticsEventSearch.From.reader, "whale"));
        // A search from the reader reports the id and title of the book opened just before.
        assertEquals("p1", last("searchFromBook").getString("bookId"));
        assertEquals("First Book", last("searchFromBook").getString("bookTitle"));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast, which adds the screenOff key.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FirebaseCrashlytics.getInstance().customKeys.containsKey("screenOff"));

        post(new LogoutEvent());
        last("logoutSuccess");
        // Logout resets the analytics user id to an empty string.
        assertEquals("", FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).userId);
    }

    @Test
    public void aDownloadResultIsReportedOnceWithTheOriginOfItsStart() {
        Book assigned = new Book("b2", "p2", "Assigned Book", Book.BookFormat.GT, Book.BookRendition.FIXED);
        // The assignment list decides content type: the assigned book reports "assignment", BOOK,
        // not in it, "distribution".
        ContentManager.getInstance().setAssignments(Collections.singletonList(new Assignment("a1", "Homework", "m1", assigned)));

        AnalyticsEventBook succeeded = new AnalyticsEventBook(AnalyticsEventBook.From.unknow, AnalyticsEventBook.Action.downloadSucceeded, BOOK);
        // A result without an earlier start sends nothing.
        assertEquals(0, post(succeeded));

        post(new AnalyticsEventBook(AnalyticsEventBook.From.store, AnalyticsEventBook.Action.downloadStarted, BOOK));
        // After a start from the store, the result is sent once with the start's origin, not the
        // result's own "unknow".
        assertEquals(1, post(succeeded));
        Bundle result = last("bookDownloadSucceeded");
        assertEquals("store", result.getString("eventOrigin"));
        assertEquals("p1", result.getString("bookId"));
        assertEquals("distribution", result.getString("contentType"));
        // The start is used up, so a repeated result sends nothing.
        assertEquals(0, post(succeeded));

        post(new AnalyticsEventBook(AnalyticsEventBook.From.shelf, AnalyticsEventBook.Action.downloadStarted, assigned));
        post(new AnalyticsEventBook(AnalyticsEventBook.From.unknow, AnalyticsEventBook.Action.downloadFailed, assigned));
        // A failure is matched to its start the same way, carrying "shelf".
        result = last("bookDownloadFailed");
        assertEquals("shelf", result.getString("eventOrigin"));
        assertEquals("assignment", result.getString("contentType"));
    }

    @Test
    public void onlyASelectionSendsItsLength() {
        post(new AnalyticsEventListen(AnalyticsEventListen.Source.selection, AnalyticsEventListen.Action.play, 42));
        // Only the selection source adds selectionLength.
        assertEquals(42, last("textSpokenPlay").getInt("selectionLength"));

        post(new AnalyticsEventListen(AnalyticsEventListen.Source.page, AnalyticsEventListen.Action.stop, 42));
        assertFalse(last("textSpokenStop").containsKey("selectionLength"));
    }

    @Test
    public void aPageIsViewedFromItsOpeningUntilItClosesOrAnotherOpens() throws InterruptedException {
        post(new AnalyticsEventOpenPage("page-1", "One"));
        // The 50 ms sleep makes the first page's viewing time measurable.
        Thread.sleep(50);
        post(new AnalyticsEventOpenPage("page-2", "Two"));
        Bundle viewed = last("pageViewed");
        assertEquals("page-1", viewed.getString("pageId"));
        assertEquals("One", viewed.getString("pageTitle"));
        long duration = viewed.getLong("pageViewedDuration");
        // Opening page-2 closes page-1's view; its duration must be at least the 50 ms slept and
        // below a 10 s bound.
        assertTrue("duration " + duration, duration >= 50 && duration < 10000);

        post(new AnalyticsEventClosePage());
        assertEquals("page-2", last("pageViewed").getString("pageId"));
        // No page is open after the first close, so the second sends nothing, leaving exactly the
        // two pageViewed events.
        post(new AnalyticsEventClosePage());
        assertEquals(2, sent.size());
    }
}
