/*
 * Tests the reader's accessibility sheet. A book is opened in the reader engine and the sheet is
 * hosted in the Reader activity. Each control updates that book's settings in
 * AccessibilityManager, tells the host through AccessibilityFragmentListener, and the alt-text
 * switch posts an AltMediaChangeEvent. Closing the sheet sends changed books to a local AppServer;
 * closeAndGetWhatTheServerHolds waits for the book to leave the manager's changed set. Which
 * sections show depends on the book's format, rendition and flags.
 */
package com.talmelin.core.ui.reader.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.talmelin.core.R;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.events.AltMediaChangeEvent;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.accessibility.AccessibilityFragmentListener;
import com.talmelin.server.AppServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityBottomSheetTest {
    /** The reader's part: hosts the sheet and records what it is told. */
    public static class Reader extends AppCompatActivity implements AccessibilityFragmentListener {
        /**
         * Each listener call is recorded as text in call order, so tests compare the whole list as
         * one string.
         */
        final ArrayList<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it is in place when the sheet's views are
            // inflated.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override public int getAccessibilityBackgroundColor() { return 0xFFFAFAFA; }
        @Override public int getAccessibilityInputsNormalColor() { return 0xFFEEEEEE; }
        @Override public void onAccessibilityFontSizeChanged(int fontSize) { calls.add("size " + fontSize); }
        @Override public void onAccessibilityFontChanged(String fontName, Typeface typeface) { calls.add("font " + fontName); }
        @Override public void onAccessibilityContrastChanged(String contrastName) { calls.add("contrast " + contrastName); }
        @Override public void onAccessibilityPageModeChanged(int pageMode) { calls.add("pages " + pageMode); }
    }

    private final ArrayList<Boolean> altMediaEvents = new ArrayList<>();
    private AppServer server;
    private Reader reader;
    private AccessibilityBottomSheet sheet;

    @Subscribe
    public void onEvent(AltMediaChangeEvent event) {
        // Only the enabled flag is kept, in arrival order.
        altMediaEvents.add(event.isEnabled());
    }

    private View open(Book.BookFormat format, Book.BookRendition rendition, boolean altText, boolean font, String sharingId) {
        // The book id is built from the sharing id, and the book is opened in the engine before
        // the sheet is shown.
        Book book = new Book("b-" + sharingId, "p1", "A Book", format, rendition);
        book.altTextAccessibility = altText;
        book.fontAccessibility = font;
        ReaderEngine.getInstance().open(book, sharingId, null);
        // A new Reader per call, so calls starts empty each time open runs.
        reader = Robolectric.buildActivity(Reader.class).setup().get();
        sheet = AccessibilityBottomSheet.newInstance();
        sheet.show(reader.getSupportFragmentManager(), AccessibilityBottomSheet.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return sheet.requireView();
    }

    /**
     * Closes the sheet and waits, at most tries times 10 ms, until the book's settings are known to
     * have reached the server stand-in.
     */
    private JsonObject closeAndGetWhatTheServerHolds(String sharingId, int tries) throws InterruptedException {
        sheet.dismiss();
        // Stops early once the sharing id is no longer marked changed; if it was never marked, the
        // loop ends at once and the server is read immediately.
        for (int i = 0; i < tries && AccessibilityManager.getInstance().getChangedBookAccessibilities().containsKey(sharingId); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return server.getAccessibilities("token-reader");
    }

    @Before
    public void logIn() {
        server = new AppServer();
        ConfigManager.getInstance().getConfigApp().apiBaseUrl = server.getBaseUrl();
        UsersManager.getInstance().login("reader", "token-reader");
    }

    @After
    public void stop() {
        EventsManager.getEventBus().unregister(this);
        server.stop();
    }

    @Test
    public void changesAreStoredReportedAndSynchronizedOnClose() throws InterruptedException {
        // Registered inside the test, not in setup, so only this test's events are caught.
        EventsManager.getEventBus().register(this);
        View view = open(Book.BookFormat.GT, Book.BookRendition.FIXED, true, true, "s-gt");
        SeekBar bar = view.findViewById(R.id.seekBar);
        // Progress 4 stands for the default size 16 on a bar starting at 12.
        assertEquals(16 - 12, bar.getProgress());

        // One click on the big button moves 16 to 18.
        view.findViewById(R.id.accessibility_fontsize_big_view).performClick();
        Spinner fonts = view.findViewById(R.id.font_spinner);
        // The listener is called directly with position 1, which the host reports as "DejaVu
        // Serif".
        fonts.getOnItemSelectedListener().onItemSelected(fonts, null, 1, 1);
        ((Switch) view.findViewById(R.id.alttext)).setChecked(true);

        // The alt-text switch does not call the host; it shows up only as the bus event.
        assertEquals("[size 18, font DejaVu Serif]", reader.calls.toString());
        assertEquals("[true]", altMediaEvents.toString());
        AccessibilityManager manager = AccessibilityManager.getInstance();
        assertEquals(18, manager.getFontSize(manager.getBookAccessibility("s-gt")));
        assertEquals("DejaVu Serif", manager.getFontName(manager.getBookAccessibility("s-gt")));
        assertTrue(manager.isAltMediaEnabled(manager.getBookAccessibility("s-gt")));

        // The server keeps one JSON object per sharing id, with its size, font and alt-media flag.
        assertEquals("{\"sharingId\":\"s-gt\",\"fontSize\":18,\"fontName\":\"DejaVu Serif\",\"altMediaEnabled\":true}",
                closeAndGetWhatTheServerHolds("s-gt", 500).get("s-gt").toString());
        // After a successful sync no book is left marked changed.
        assertTrue(manager.getChangedBookAccessibilities().isEmpty());
    }

    @Test
    public void sectionsFollowTheBookFormatAndRendition() {
        // A reflowable EPUB3 with the font flag shows only the font section, so the sheet is
        // needed.
        View view = open(Book.BookFormat.EPUB3, Book.BookRendition.REFLOW, false, true, "s-reflow");
        assertEquals(View.VISIBLE, view.findViewById(R.id.capFont).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.capAltText).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.capContrast).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.capPageMode).getVisibility());
        assertTrue(AccessibilityBottomSheet.needAccessibility());

        // A fixed EPUB3 hides font and alt text even with both flags set, and needAccessibility is
        // then false.
        view = open(Book.BookFormat.EPUB3, Book.BookRendition.FIXED, true, true, "s-fixed");
        assertEquals(View.GONE, view.findViewById(R.id.capFont).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.capAltText).getVisibility());
        assertFalse(AccessibilityBottomSheet.needAccessibility());
    }

    @Test
    public void theStepButtonsClampAtTheEnds() {
        View view = open(Book.BookFormat.GT, Book.BookRendition.FIXED, false, true, "s-steps");
        SeekBar bar = view.findViewById(R.id.seekBar);
        // From progress 1 the small button stops at 0 rather than going below.
        bar.setProgress(1);
        view.findViewById(R.id.accessibility_fontsize_small_view).performClick();
        assertEquals(0, bar.getProgress());

        // From one under the maximum the big button stops at the maximum, reported as size 32.
        bar.setProgress(bar.getMax() - 1);
        view.findViewById(R.id.accessibility_fontsize_big_view).performClick();
        assertEquals(bar.getMax(), bar.getProgress());
        assertEquals("size 32", reader.calls.get(reader.calls.size() - 1));
    }

    @Test
    public void theInitialValuesMarkNoChangeAndSynchronizeNothing() throws InterruptedException {
        AccessibilityManager manager = AccessibilityManager.getInstance();
        // The book's settings are stored before the sheet opens, so its controls start from them.
        com.talmelin.core.models.Accessibility stored = manager.getBookAccessibility("s-initial");
        stored.setAltMediaEnabled(true);
        stored.setFontName("DejaVu Sans Mono");
        manager.setBookAccessibility(stored);
        // Registering after the stored settings are written keeps any event from that write out of
        // altMediaEvents.
        EventsManager.getEventBus().register(this);

        View view = open(Book.BookFormat.GT, Book.BookRendition.FIXED, true, true, "s-initial");
        assertTrue(((Switch) view.findViewById(R.id.alttext)).isChecked());
        // Position 2 is the stored "DejaVu Sans Mono".
        assertEquals(2, ((Spinner) view.findViewById(R.id.font_spinner)).getSelectedItemPosition());

        // Showing stored values marks nothing changed, so the server holds nothing, the host gets
        // no calls and no event is posted; 30 tries bound the wait to about 300 ms.
        assertEquals(0, closeAndGetWhatTheServerHolds("s-initial", 30).size());
        assertTrue(reader.calls.isEmpty());
        assertTrue(altMediaEvents.isEmpty());
    }
}
