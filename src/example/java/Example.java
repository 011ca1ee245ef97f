/*
 * Drives the library's parts one after another in a single Robolectric test and prints what each
 * computes: configuration values, a parsed EPUB table of contents, a sidebar row's two states, the
 * analytics that reach Firebase, desk filter selection, the features sheet, acceptance of terms
 * against a local AppServer, and the accessibility sheet. The steps share process-wide singletons
 * such as ConfigManager, ReaderEngine, UsersManager and the event bus, so their order matters.
 * Each step that talks to a server first sets the API base URL and the logged-in user it needs.
 * Work that finishes on the main looper is waited for through awaitMainLooper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talmelin.core.R;
import com.talmelin.core.analytics.events.AnalyticsEventBook;
import com.talmelin.core.analytics.events.AnalyticsEventClosePage;
import com.talmelin.core.analytics.events.AnalyticsEventOpenPage;
import com.talmelin.core.analytics.events.AnalyticsEventSearch;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.config.internal.InternalConfig;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppLogin;
import com.talmelin.core.config.v4.app.ConfigFilter;
import com.talmelin.core.config.v4.app.ConfigFilters;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.engines.reader.ReaderEngine;
import com.talmelin.core.engines.reader.events.AltMediaChangeEvent;
import com.talmelin.core.epub.toc.Toc;
import com.talmelin.core.epub.toc.TocItem;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.events.login.LogoutEvent;
import com.talmelin.core.managers.AccessibilityManager;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.ContentManager.Origin;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.EventsManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.core.models.Accessibility;
import com.talmelin.core.models.book.v2.Book;
import com.talmelin.core.ui.accessibility.AccessibilityFragmentListener;
import com.talmelin.core.ui.desk.DeskFilterManager;
import com.talmelin.core.ui.desk.FeaturesBottomSheet;
import com.talmelin.core.ui.reader.accessibility.AccessibilityBottomSheet;
import com.talmelin.core.ui.reader.sidebar.SidebarGenericItemView;
import com.talmelin.server.AppServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.IntConsumer;

/**
 * Starts the app under Robolectric (the host: its manifest names the app's start) and prints what
 * each part of the library computes. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // The steps run in this fixed order. terms() and accessibility() each start their own
        // AppServer and log a user in themselves, so neither relies on the other's server or user.
        config();
        toc();
        sidebarRow();
        analytics();
        deskFilters();
        featuresSheet();
        terms();
        accessibility();
    }

    private static void config() {
        // The login lines below all read the login screen section of the app configuration that
        // the ConfigManager singleton holds.
        ConfigApp app = ConfigManager.getInstance().getConfigApp();
        ConfigAppLogin login = app.screens.login;
        System.out.println("== Configuration");
        // The format %08x prints the whole 32-bit ARGB int, alpha included, as eight hex digits.
        System.out.printf("theme primaryColor     #%08x%n", app.theme.getTheme().primaryColor.getValue());
        // The color is printed twice: once as its configured value and once as the int that
        // getValue() gives for it.
        System.out.printf("login color (%s) #%08x%n", login.generic.color.value, login.generic.color.getValue());
        System.out.printf("login background       #%08x, icons %b%n", login.generic.backgroundColor.getValue(), login.generic.icons.getValue());
        // Only the first SSO entry is printed. With an empty sso list, get(0) throws
        // IndexOutOfBoundsException.
        System.out.printf("login SSO              %s \"%s\" (%s) default %b%n", login.sso.get(0).id, login.sso.get(0).label, login.sso.get(0).protocol, login.sso.get(0)._default);
        System.out.printf("reader screen enabled  %b%n", app.screens.reader.enabled);
        // This color comes from the default book configuration, not from the app configuration
        // used above.
        System.out.printf("book sidebar color     #%08x%n", ConfigManager.getInstance().getDefaultConfigBook().sidebar.background_color.getValue());
    }

    private static void toc() {
        // The inline navigation document holds two navs. The toc nav has a linked chapter with one
        // nested section, plus a span heading with no link. The landmarks nav has a link that
        // starts with ../.
        Toc toc = new Toc("<?xml version=\"1.0\"?><html xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>A Small Book</title></head><body>"
                + "<nav epub:type=\"toc\"><ol><li id=\"c1\"><a href=\"Text/c1.xhtml\">One</a><ol><li id=\"c1s1\"><a href=\"Text/c1.xhtml#s1\">One, first part</a></li></ol></li>"
                + "<li><span>Part two</span></li></ol></nav>"
                + "<nav epub:type=\"landmarks\"><ol><li><a href=\"../Text/cover.xhtml\">Cover</a></li></ol></nav></body></html>");
        System.out.println("== TOC of \"" + toc.getTitle() + "\"");
        // print walks the items recursively and adds two spaces of indent for each nesting level.
        print(toc.getToc(), "  ");
        System.out.println("landmarks:");
        print(toc.getLandmarks(), "  ");
    }

    private static void sidebarRow() {
        // A fixed-layout book is opened in the ReaderEngine singleton, under sharing id share-1,
        // before the row is built.
        ReaderEngine.getInstance().open(new Book("b1", "p1", "A Small Book", Book.BookFormat.GT, Book.BookRendition.FIXED), "share-1", null);
        SidebarGenericItemView row = new SidebarGenericItemView(RuntimeEnvironment.getApplication());
        // Four colors are set: text colors for the selected and unselected states, and a
        // background color for each state. printRow then shows which of them each state uses.
        row.setTextColor(0xFF34495E);
        row.setSelectionTextColor(0xFFFFFFFF);
        row.setItemSelectedBackgroundColor(0xFF10817F);
        row.setItemNotSelectedBackgroundColor(0xFFFFFFFF);
        row.getTitleView().setText("Chapter 1");
        System.out.println("== Sidebar row");
        // The same row is printed after select() and again after deselect(), so the two states
        // line up in the output.
        row.select();
        printRow("selected  ", row);
        row.deselect();
        printRow("deselected", row);
    }

    private static void printRow(String state, SidebarGenericItemView row) {
        // Prints the selection view's background color, the title's current text color and whether
        // it is bold, the card's color and elevation, and the file icon's alpha. The casts assume
        // that item_selection's background is a ColorDrawable and that item_cardview is a
        // CardView; otherwise a ClassCastException is thrown.
        System.out.printf("%s selection #%08x, text #%08x, bold %b, card #%08x, elevation %.0f, icon alpha %.2f%n", state,
                ((ColorDrawable) row.findViewById(R.id.item_selection).getBackground()).getColor(),
                row.getTitleView().getCurrentTextColor(), row.getTitleView().getTypeface().getStyle() == Typeface.BOLD,
                ((CardView) row.findViewById(R.id.item_cardview)).getCardBackgroundColor().getDefaultColor(),
                row.findViewById(R.id.item_cardview).getElevation(), row.getFileIcon().getAlpha());
    }

    private static void analytics() {
        Book book = new Book("b1", "p-moby", "Moby Dick", Book.BookFormat.EPUB3, Book.BookRendition.REFLOW);
        // The events are posted in sequence: login first, then book, search, page and logout
        // events. Any subscriber using the bus's default posting mode handles each one before the
        // next post returns.
        EventsManager.getEventBus().post(new LoginEvent(true, "reader-42"));
        EventsManager.getEventBus().post(new AnalyticsEventBook(AnalyticsEventBook.From.shelf, AnalyticsEventBook.Action.opened, book));
        EventsManager.getEventBus().post(new AnalyticsEventSearch(AnalyticsEventSearch.From.reader, "white whale"));
        EventsManager.getEventBus().post(new AnalyticsEventBook(AnalyticsEventBook.From.store, AnalyticsEventBook.Action.downloadStarted, book));
        // Download results carry From.unknow. As the From enum documents, the engines take the
        // origin from the download's start, which is store just above.
        EventsManager.getEventBus().post(new AnalyticsEventBook(AnalyticsEventBook.From.unknow, AnalyticsEventBook.Action.downloadSucceeded, book));
        // An opened page starts its timer in AnalyticsEngineManager, and the close posted right
        // after ends it.
        EventsManager.getEventBus().post(new AnalyticsEventOpenPage("chapter-1", "Loomings"));
        EventsManager.getEventBus().post(new AnalyticsEventClosePage());
        EventsManager.getEventBus().post(new LogoutEvent());

        System.out.println("== Analytics");
        System.out.println("Firebase Analytics received:");
        // Reads back the events collected by the FirebaseAnalytics instance and prints one line
        // for each.
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events) {
            Bundle params = event.params;
            StringBuilder line = new StringBuilder("  " + event.name);
            // The keys pass through a TreeSet, so each line lists its parameters in sorted order
            // rather than in Bundle order.
            for (String key : new TreeSet<>(params.keySet())) {
                line.append(' ').append(key).append('=').append(params.get(key));
            }
            System.out.println(line);
        }
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Prints the user id and custom keys that Crashlytics holds once the logout has been
        // posted.
        System.out.println("Crashlytics: user \"" + crashlytics.userId + "\", keys " + crashlytics.customKeys);
    }

    private static void deskFilters() {
        DeskFilterManager manager = DeskFilterManager.getInstance();
        // native filters (internal config): values, range, group_checks, group_radios
        ConfigFilters filters = manager.getFilters(Origin.SHELF, DeskFilterManager.NATIVE_FILTERS);
        filters.get(0).selectedValues.add("Tolkien");
        filters.get(0).selectedValues.add("Le Guin");
        // Sets the range filter to 1950..1980.
        filters.get(1).min = 1950;
        filters.get(1).max = 1980;
        filters.get(2).items.get(1).selected = true;
        // In the radio group the first item is switched off and the third switched on, so exactly
        // one item stays selected.
        filters.get(3).items.get(0).selected = false;
        filters.get(3).items.get(2).selected = true;
        // user filters (config.json, shelf screen)
        manager.getFilters(Origin.SHELF, DeskFilterManager.USER_FILTERS).get(0).items.get(1).selected = true;
        System.out.println("== Desk filters (shelf)");
        // Two passes are made. The first prints the selection as it was set; the second clears
        // each list before printing.
        for (String when : new String[]{"selected", "cleared"}) {
            for (int from : new int[]{DeskFilterManager.NATIVE_FILTERS, DeskFilterManager.USER_FILTERS}) {
                ConfigFilters list = manager.getFilters(Origin.SHELF, from);
                if (when.equals("cleared")) {
                    manager.clear(list);
                }
                // setFilters stores the list, cleared or not, before getSelectedFilters reads the
                // selection back.
                manager.setFilters(Origin.SHELF, from, list);
                List<String> selected = new ArrayList<>();
                for (ConfigFilter f : manager.getSelectedFilters(Origin.SHELF, from)) {
                    // Each entry is the filter's name, followed by its selected values when there
                    // are any.
                    selected.add(f.name + (f.selectedValues.isEmpty() ? "" : " " + f.selectedValues));
                }
                // %-8s and %-6s pad the pass name and the origin name into aligned columns.
                System.out.printf("%-8s %-6s label \"%s\", selected %s%n", when, from == DeskFilterManager.NATIVE_FILTERS ? "native" : "user",
                        manager.getSelectedStringFromFilters(list), selected);
            }
            // The range is read from the list fetched at the top of the method. clear() changes it
            // only if getFilters hands back that same list.
            System.out.printf("%-8s year range %s..%s%n", when, filters.get(1).min, filters.get(1).max);
        }
    }

    private static void featuresSheet() {
        // The same InternalConfig fields are printed before and after the sheet is used.
        InternalConfig c = ConfigManager.getInstance().getInternalConfig();
        String line = "%-7s floatingMenu %b, newReaderBars %b, newTOC %b, readerPadding %d, pageChangeAreaSize %d%n";
        System.out.println("== Features sheet");
        System.out.printf(line, "before", c.enableFloatingMenu, c.enableNewReaderBars, c.enableNewTOC, c.readerPadding, c.pageChangeAreaSize);
        // the desk's part: a host activity opens the sheet
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FeaturesBottomSheet sheet = FeaturesBottomSheet.newInstance();
        sheet.show(host.getSupportFragmentManager(), FeaturesBottomSheet.TAG);
        // show() only commits a fragment transaction. Idling the main looper runs that
        // transaction, so getView() afterwards returns the created view.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View view = sheet.getView();
        System.out.println("shown   margins field \"" + ((TextView) view.findViewById(R.id.margins)).getText() + "\"");
        // Clicks the new reader bars and new TOC controls, then types 24 into the margins field.
        view.findViewById(R.id.newreaderbars).performClick();
        view.findViewById(R.id.new_toc).performClick();
        ((TextView) view.findViewById(R.id.margins)).setText("24");
        System.out.printf(line, "after", c.enableFloatingMenu, c.enableNewReaderBars, c.enableNewTOC, c.readerPadding, c.pageChangeAreaSize);
    }

    private static void terms() {
        // the server stand-in plays the app's server; the config's base URL points the API at it
        AppServer server = new AppServer();
        ConfigManager.getInstance().getConfigApp().apiBaseUrl = server.getBaseUrl();
        TermsAndConditionsManager terms = TermsAndConditionsManager.getInstance();
        // The manager is looked up by its category name. The cast holds only if that manager
        // implements IDatabaseUserPreferences.
        IDatabaseUserPreferences store = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // press first idles the looper so a pending dialog is shown. It then finds the dialog
        // fragment by its tag, prints the title and the button's label, and clicks the button. A
        // final idle runs whatever the click posts to the main looper.
        IntConsumer press = button -> {
            shadowOf(Looper.getMainLooper()).idle();
            // If no fragment is registered under NewTCsDialog, findFragmentByTag returns null and
            // this line throws NullPointerException.
            AlertDialog dialog = (AlertDialog) ((DialogFragment) host.getFragmentManager().findFragmentByTag("NewTCsDialog")).getDialog();
            System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": pressing " + dialog.getButton(button).getText());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        };
        System.out.println("== Terms and conditions (server stand-in at " + server.getBaseUrl() + ")");

        // Path one: ann logs in and accepts with the positive button. The acceptance is then read
        // from the server, by token, and from the local store, by user id.
        UsersManager.getInstance().login("ann", "token-ann");
        System.out.println("ann logged in; newer terms wait: " + terms.hasNewTermsAndConditionsToValidate());
        terms.displayValidationDialogIfNecessary(host);
        press.accept(AlertDialog.BUTTON_POSITIVE);
        // the upload runs on the API's thread; its answer comes back on the main looper
        awaitMainLooper(() -> store.loadAcceptedConditions("ann") != null);
        // This runs after the wait. If the 5 s ran out with nothing stored, stored is null and the
        // print below throws.
        AcceptedCondition stored = store.loadAcceptedConditions("ann");
        System.out.println("server holds for token-ann: " + server.getAcceptedConditions("token-ann"));
        System.out.println("store holds for ann:        version " + stored.version + ", " + stored.url + ", accepted " + stored.date);
        System.out.println("newer terms wait: " + terms.hasNewTermsAndConditionsToValidate());

        // Path two: bob logs in and refuses with the negative button.
        UsersManager.getInstance().login("bob", "token-bob");
        System.out.println("bob logged in; newer terms wait: " + terms.hasNewTermsAndConditionsToValidate());
        terms.displayValidationDialogIfNecessary(host);
        press.accept(AlertDialog.BUTTON_NEGATIVE);
        // Prints who is logged in after the refusal, and what the server holds for bob's token.
        System.out.println("logged-in user now: " + UsersManager.getInstance().getUserId()
                + "; server holds for token-bob: " + server.getAcceptedConditions("token-bob"));
        // This server is stopped before accessibility() starts its own.
        server.stop();
    }

    /**
     * The reader's part: hosts the accessibility sheet and prints what the sheet tells it.
     */
    public static class Reader extends AppCompatActivity implements AccessibilityFragmentListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme comes before super.onCreate, so the theme is in place before any views are
            // created.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        /**
         * These two colors are what the sheet can ask its host for. The callbacks below print each
         * change the sheet reports.
         */
        @Override public int getAccessibilityBackgroundColor() { return 0xFFFAFAFA; }
        @Override public int getAccessibilityInputsNormalColor() { return 0xFFEEEEEE; }
        @Override public void onAccessibilityFontSizeChanged(int fontSize) { System.out.println("reader told: font size " + fontSize); }
        @Override public void onAccessibilityFontChanged(String fontName, Typeface typeface) { System.out.println("reader told: font \"" + fontName + "\""); }
        @Override public void onAccessibilityContrastChanged(String contrastName) { System.out.println("reader told: contrast " + contrastName); }
        @Override public void onAccessibilityPageModeChanged(int pageMode) { System.out.println("reader told: page mode " + pageMode); }
    }

    /**
     * Receives AltMediaChangeEvents only while accessibility() has this test instance registered
     * on the bus.
     */
    @Subscribe
    public void onEvent(AltMediaChangeEvent event) {
        System.out.println("bus: AltMediaChangeEvent enabled " + event.isEnabled());
    }

    private void accessibility() {
        AppServer server = new AppServer();
        ConfigManager.getInstance().getConfigApp().apiBaseUrl = server.getBaseUrl();
        UsersManager.getInstance().login("ann", "token-ann");
        Book book = new Book("b7", "p7", "Moby Dick", Book.BookFormat.GT, Book.BookRendition.FIXED);
        // Both accessibility flags are set on the book before it is opened in the ReaderEngine
        // under sharing id share-7.
        book.altTextAccessibility = true;
        book.fontAccessibility = true;
        ReaderEngine.getInstance().open(book, "share-7", null);
        // Registers this instance so onEvent receives AltMediaChangeEvent. It is unregistered at
        // the end of the method.
        EventsManager.getEventBus().register(this);
        System.out.println("== Accessibility sheet (book \"" + book.getTitle() + "\", sharing id share-7)");

        // Reader is the host the sheet reports to through AccessibilityFragmentListener.
        Reader reader = Robolectric.buildActivity(Reader.class).setup().get();
        AccessibilityBottomSheet sheet = AccessibilityBottomSheet.newInstance();
        sheet.show(reader.getSupportFragmentManager(), AccessibilityBottomSheet.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        View view = sheet.requireView();
        view.findViewById(R.id.accessibility_fontsize_big_view).performClick();
        Spinner fonts = view.findViewById(R.id.font_spinner);
        // After setSelection, the listener is also called directly with position 1, id 1 and a
        // null view, so the sheet handles the choice at once.
        fonts.setSelection(1);
        fonts.getOnItemSelectedListener().onItemSelected(fonts, null, 1, 1);
        ((Switch) view.findViewById(R.id.alttext)).setChecked(true);
        // Reads what AccessibilityManager holds under sharing id share-7 while the sheet is still
        // open.
        Accessibility stored = AccessibilityManager.getInstance().getBookAccessibility("share-7");
        System.out.println("AccessibilityManager holds: font size " + stored.getFontSize() + ", font \"" + stored.getFontName()
                + "\", alt text " + stored.getAltMediaEnabled());

        sheet.dismiss();
        // After dismissal, the test waits up to 5 s for the server to list at least one
        // accessibility record for token-ann.
        awaitMainLooper(() -> server.getAccessibilities("token-ann").size() > 0);
        System.out.println("sheet closed; server holds for token-ann: " + server.getAccessibilities("token-ann"));
        // Unregisters this instance so later bus posts no longer reach it.
        EventsManager.getEventBus().unregister(this);
        server.stop();
    }

    /**
     * Runs the main looper until done (a background call has been answered), 5 s at most.
     */
    private static void awaitMainLooper(BooleanSupplier done) {
        // 500 rounds of 10 ms each (10_000_000 ns) give the 5 s limit. done is checked before
        // every round, so an already true condition returns at once. On a timeout the method
        // simply returns, without any error.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(List<TocItem> items, String indent) {
        for (TocItem item : items) {
            // computePath is given OEBPS/ as its base. Recursion into the children adds two spaces
            // of indent for each level and stops at an empty children list.
            System.out.println(indent + item.getTitle() + " -> " + item.computePath("OEBPS/") + " (id \"" + item.getRefId() + "\")");
            print(item.getChildren(), indent + "  ");
        }
    }
}
