/*
 * Tests the terms-acceptance flow end to end against a local AppServer. Setup points the app's API
 * base URL at that server, logs in "ann" with "token-ann", and registers the test on the event bus
 * so posted events land in events. Tests drive the manager through its validation dialog, direct
 * accept calls or a fetch of the last accepted version. They then check three places: the per-user
 * store of accepted conditions, the server's records per token, and the captured events. Results
 * come back on the API's thread, so tests poll with await before asserting.
 */
package com.talmelin.core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talmelin.core.analytics.events.AnalyticsEventTermsAccepted;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.events.app.TermsAndConditionsEvent;
import com.talmelin.core.events.login.LogoutEvent;
import com.talmelin.core.ui.WebViewActivity;
import com.talmelin.server.AppServer;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TermsAndConditionsManagerTest {
    /** config.json's terms: version 2 at this url, validation mandatory */
    private static final String URL = "https://example.com/terms";

    /**
     * Singleton instance; the first test shows each login replacing the acceptance it holds with
     * the new user's.
     */
    private final TermsAndConditionsManager terms = TermsAndConditionsManager.getInstance();
    /**
     * Collects every object posted on the bus while the test is registered, in posting order, so
     * index 0 is the first event caught.
     */
    private final List<Object> events = new ArrayList<>();
    private AppServer server;
    private IDatabaseUserPreferences store;
    private Activity activity;

    /**
     * Subscribing to Object makes the bus deliver events of every type here.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    /**
     * The base URL is set before any call so every API request goes to this test's server.
     */
    @Before
    public void logAnnIn() {
        server = new AppServer();
        ConfigManager.getInstance().getConfigApp().apiBaseUrl = server.getBaseUrl();
        store = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsersManager.getInstance().login("ann", "token-ann");
        // Registering after the login keeps any event the login posts out of events, so tests can
        // read index 0 as the first event they cause.
        EventsManager.getEventBus().register(this);
    }

    @After
    public void stop() {
        // The bus comes from a static getter and outlives the test, so unregistering stops this
        // instance from collecting the next test's events.
        EventsManager.getEventBus().unregister(this);
        server.stop();
    }

    @Test
    public void acceptingTheDialogUploadsAndStoresTheTermsPerUser() throws Exception {
        // The config's terms (version 2, mandatory) are not yet accepted by ann, so they are
        // pending before the dialog.
        assertTrue(terms.hasNewTermsAndConditionsToValidate());
        terms.displayValidationDialogIfNecessary(activity);
        answerDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> store.loadAcceptedConditions("ann") != null);

        AcceptedCondition stored = store.loadAcceptedConditions("ann");
        assertEquals(2, stored.version.intValue());
        assertEquals(URL, stored.url);
        // The stored date is the one the server recorded for this upload, read from the first
        // record under ann's token.
        assertEquals(server.getAcceptedConditions("token-ann").get(0).get("date").getAsString(), stored.date);
        // The first event caught is the analytics event for the accepted version 2.
        assertEquals(2, ((AnalyticsEventTermsAccepted) events.get(0)).getVersion());
        assertFalse(terms.hasNewTermsAndConditionsToValidate());

        // each login loads that user's acceptance
        UsersManager.getInstance().login("bob", "token-bob");
        // Bob has accepted nothing, so the terms are pending again; logging ann back in reloads
        // her stored version 2.
        assertTrue(terms.hasNewTermsAndConditionsToValidate());
        UsersManager.getInstance().login("ann", "token-ann");
        assertFalse(terms.hasNewTermsAndConditionsToValidate());
    }

    @Test
    public void decliningTheDialogLogsTheUserOut() {
        terms.displayValidationDialogIfNecessary(activity);
        answerDialog(AlertDialog.BUTTON_NEGATIVE);

        // Declining logs out: the user id is cleared, a LogoutEvent is the first event, and
        // nothing reaches the server for ann.
        assertNull(UsersManager.getInstance().getUserId());
        assertTrue(events.get(0) instanceof LogoutEvent);
        assertTrue(server.getAcceptedConditions("token-ann").isEmpty());
    }

    @Test
    public void withTheFeatureOffNoTermsWait() {
        // With the mandatory flag off nothing is pending, and even after the looper runs no
        // fragment with the dialog's tag is added.
        ConfigManager.getInstance().getConfigApp().features.termsValidationMandatory.value = false;

        assertFalse(terms.hasNewTermsAndConditionsToValidate());
        terms.displayValidationDialogIfNecessary(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("NewTCsDialog"));
    }

    @Test
    public void onlyAHigherVersionReplacesTheHeldOne() throws Exception {
        // The held version is 2, so accepting 2 (equal) and 1 (lower) must not upload; only 3
        // does, leaving exactly one server record.
        terms.setLastVersionAccepted(new AcceptedCondition(2, URL));
        terms.acceptConditions(new AcceptedCondition(2, URL));
        terms.acceptConditions(new AcceptedCondition(1, URL));
        terms.acceptConditions(new AcceptedCondition(3, URL));
        await(() -> store.loadAcceptedConditions("ann").version == 3);

        assertEquals(1, server.getAcceptedConditions("token-ann").size());
    }

    @Test
    public void theServersDateIsTakenOnlyForTheSameVersionAndUrl() throws Exception {
        // the server's last record stays the one accepted elsewhere
        acceptElsewhere("token-ann", new AcceptedCondition(3, URL));
        // The server's last record is version 3, not 2, so the local store keeps a null date.
        terms.acceptConditions(new AcceptedCondition(2, URL));
        await(() -> store.loadAcceptedConditions("ann") != null);
        assertNull(store.loadAcceptedConditions("ann").date);

        UsersManager.getInstance().login("bob", "token-bob");
        // Same version 2 but a different url still gives no date, so both version and url must
        // match.
        acceptElsewhere("token-bob", new AcceptedCondition(2, "https://example.com/old-terms"));
        terms.acceptConditions(new AcceptedCondition(2, URL));
        await(() -> store.loadAcceptedConditions("bob") != null);
        assertNull(store.loadAcceptedConditions("bob").date);
    }

    @Test
    public void aFailedUploadStoresNothing() throws Exception {
        // no token: the server refuses the call
        UsersManager.getInstance().login("ann", null);
        terms.acceptConditions(new AcceptedCondition(2, URL));
        Answer infos = new Answer();
        UsersManager.getInstance().loadUserInfos(infos);
        await(() -> infos.result != null);

        assertEquals(401, ((APIError) infos.result).code);
        assertNull(store.loadAcceptedConditions("ann"));
    }

    @Test
    public void theServersOlderTermsAreStoredAndAnnounced() throws Exception {
        // The server holds only version 1, older than the config's 2, yet the fetch stores it and
        // posts a TermsAndConditionsEvent.
        acceptElsewhere("token-ann", new AcceptedCondition(1, URL));
        terms.getLastVersionAccepted();
        await(() -> store.loadAcceptedConditions("ann") != null);

        assertEquals(1, store.loadAcceptedConditions("ann").version.intValue());
        assertTrue(events.get(0) instanceof TermsAndConditionsEvent);
    }

    @Test
    public void theTermsPageOpensOnlyForAWebUrl() {
        // The started intent is used to build WebViewActivity; its WebView, the content view's
        // first child, must have loaded the config URL.
        TermsAndConditionsManager.displayTermsAndConditions(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // A url that is not a web address starts no activity.
        ConfigManager.getInstance().getConfigApp().getTermsAndConditions().url = "no web page";
        TermsAndConditionsManager.displayTermsAndConditions(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void answerDialog(int button) {
        // The first idle lets the pending fragment transaction commit so findFragmentByTag finds
        // the dialog; the second runs work posted by the click.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NewTCsDialog");
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user accepts terms on another device. */
    private void acceptElsewhere(String token, AcceptedCondition condition) throws Exception {
        Answer answer = new Answer();
        ((APIServiceV2) APIManager.getAPI("v2")).acceptTermsAndConditions(token, condition, answer);
        await(() -> answer.result != null);
    }

    /** Runs the main looper until the calls on the API's thread have ended. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 seconds; each round idles the main looper so
        // callbacks posted to it can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Keeps whichever callback arrives, response or error, in result; a non-null result is the
     * completion signal used with await.
     */
    private static class Answer implements APICallback<APILoginResponseV2> {
        Object result;

        @Override
        public void onSuccess(APIResponse<?> response) {
            result = response;
        }

        @Override
        public void onError(APIError error) {
            result = error;
        }
    }
}
