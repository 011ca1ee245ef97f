/*
 * Tracks the newest terms-and-conditions acceptance for the current user, in memory and in the
 * "UserPreferences" database keyed by user id, and compares it with the version in the app config.
 * When config holds a newer version and validation is mandatory, a non-cancelable dialog is shown:
 * accepting records the version and uploads it through the v2 API, while refusing logs the user
 * out. init must run first so that LoginEvent reloads the stored acceptance.
 * getLastVersionAccepted fetches the server's record, stores it, and posts TermsAndConditionsEvent
 * when a newer version is still pending.
 */
package com.talmelin.core.managers;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.util.Log;

import com.talmelin.core.analytics.events.AnalyticsEventTermsAccepted;
import com.talmelin.core.apis.core.APICallback;
import com.talmelin.core.apis.core.APIError;
import com.talmelin.core.apis.core.APIManager;
import com.talmelin.core.apis.core.APIResponse;
import com.talmelin.core.apis.v2.APIServiceV2;
import com.talmelin.core.apis.v2.login.APILoginResponseV2;
import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppTermsAndConditions;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.events.app.TermsAndConditionsEvent;
import com.talmelin.core.events.login.LoginEvent;
import com.talmelin.core.ui.Utils;
import com.talmelin.core.ui.WebViewActivity;
import com.talmelin.core.ui.termsandconditions.NewTermsAndConditionsAvailableDialog;
import com.talmelin.core.utils.ApplicationUtils;

import org.greenrobot.eventbus.Subscribe;

public class TermsAndConditionsManager {
    /**
     * Created eagerly, so every caller of getInstance shares this one acceptance record and
     * dialog.
     */
    private static final TermsAndConditionsManager instance = new TermsAndConditionsManager();

    private Activity activity;
    private FragmentManager fragmentManager;
    /**
     * Non-null while a dialog is tracked; the display methods use it to avoid stacking a second
     * dialog.
     */
    private NewTermsAndConditionsAvailableDialog validationDialog;

    /**
     * Null means no acceptance is known, so any configured version counts as new.
     */
    private AcceptedCondition acceptedCondition = null;

    public static TermsAndConditionsManager getInstance() {
        return instance;
    }

    /**
     * Only a newer version replaces the record: with stored version 3, accepting 3 does nothing,
     * while accepting 4 replaces it and starts the upload.
     */
    public void acceptConditions(AcceptedCondition acceptedCondition) {
        if (this.acceptedCondition == null || acceptedCondition.version > this.acceptedCondition.version) {
            this.acceptedCondition = acceptedCondition;

            uploadAcceptedConditions();
        }
    }

    /**
     * The in-memory value is already replaced before this call. If no "v2" API is registered,
     * nothing is uploaded or saved.
     */
    private void uploadAcceptedConditions() {
        APIServiceV2 apiServiceV2 = (APIServiceV2)APIManager.getAPI("v2");
        if (apiServiceV2 != null) {
            apiServiceV2.acceptTermsAndConditions(UsersManager.getInstance().getUserToken(), acceptedCondition, new APICallback<APILoginResponseV2>() {
                @Override
                public void onSuccess(APIResponse<?> response) {
                    APILoginResponseV2 apiLoginResponseV2 = (APILoginResponseV2)response.getResponse();
                    AcceptedCondition lastAcceptedCondition = apiLoginResponseV2.getLastConditionAccepted();

                    // The server's date is copied only when its record has the same version and
                    // URL as the one sent.
                    if (lastAcceptedCondition != null
                        && lastAcceptedCondition.version.equals(TermsAndConditionsManager.this.acceptedCondition.version)
                        && lastAcceptedCondition.url.equals(TermsAndConditionsManager.this.acceptedCondition.url))
                    {
                        TermsAndConditionsManager.this.acceptedCondition.date = lastAcceptedCondition.date;
                    }

                    // Runs only after the upload succeeds, and stores the local copy whether or
                    // not the server's record matched; on error nothing is persisted, and the
                    // in-memory value goes back to the stored one.
                    TermsAndConditionsManager.this.saveAcceptedConditions(TermsAndConditionsManager.this.acceptedCondition);
                }

                @Override
                public void onError(APIError error) {
                    // Reloading from the database discards the unconfirmed in-memory acceptance.
                    TermsAndConditionsManager.this.loadAcceptedConditions();
                }
            });
        }
    }

    public void displayValidationDialog(Activity activity) {
        if (validationDialog != null) {
            return;
        }

        // The activity is kept so the dialog listener can log out from it later.
        this.activity = activity;
        fragmentManager = activity.getFragmentManager();

        validationDialog = new NewTermsAndConditionsAvailableDialog();
        validationDialog.setCancelable(false);

        validationDialog.setListener((accepted) ->
        {
            // Cleared before handling the answer, so later display calls are not blocked.
            validationDialog = null;

            if (accepted) {
                // The accepted version and URL come from the current config, not from the dialog.
                ConfigAppTermsAndConditions termsAndConditions = ConfigManager.getInstance().getConfigApp().getTermsAndConditions();
                acceptConditions(new AcceptedCondition(termsAndConditions.version, termsAndConditions.url));
                EventsManager.getEventBus().post(new AnalyticsEventTermsAccepted(termsAndConditions.version));
            } else {
                Utils.logout(TermsAndConditionsManager.this.activity);
            }
        });

        // The tag must match the one findValidationDialog looks up.
        validationDialog.show(fragmentManager, "NewTCsDialog");
    }

    public void displayValidationDialogIfNecessary(Activity activity) {
        if (validationDialog != null) {
            return;
        }

        // Covers the case where the field is null but the fragment manager still holds a dialog
        // under the tag; the lookup reattaches it and no second one is shown.
        if (findValidationDialog()) {
            return;
        }

        if (getInstance().hasNewTermsAndConditionsToValidate()) {
            displayValidationDialog(activity);
        }
    }

    /**
     * Has a side effect: it overwrites validationDialog with the fragment-manager lookup. Before
     * any dialog has been shown, fragmentManager is null and the current field decides the result.
     */
    public boolean findValidationDialog() {
        if (fragmentManager != null) {
            validationDialog = (NewTermsAndConditionsAvailableDialog)fragmentManager.findFragmentByTag("NewTCsDialog");
        }

        return validationDialog != null;
    }

    public void getLastVersionAccepted() {
        UsersManager.getInstance().loadUserInfos(new APICallback<APILoginResponseV2>() {
            @Override
            public void onSuccess(APIResponse<?> response) {
                Log.d("getLastVersionAccepted", "onSuccess");

                APILoginResponseV2 apiLoginResponseV2 = (APILoginResponseV2)response.getResponse();

                AcceptedCondition acceptedCondition = apiLoginResponseV2.getLastConditionAccepted();

                // A missing server record leaves the local value untouched. Errors are ignored
                // entirely.
                if (acceptedCondition != null) {
                    setLastVersionAccepted(acceptedCondition);

                    if (hasNewTermsAndConditionsToValidate()) {
                        postTermsAndConditionsEvent();
                    }
                }
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }

    public boolean hasNewTermsAndConditionsToValidate() {
        ConfigApp config = ConfigManager.getInstance().getConfigApp();

        // With the feature off, no version is ever treated as pending.
        if (!config.features.termsValidationMandatory.getValue()) {
            return false;
        }

        ConfigAppTermsAndConditions termsAndConditions = config.getTermsAndConditions();

        // For example, accepted version 2 and config version 3 gives true. Missing config terms
        // give false.
        return (termsAndConditions != null
            && (acceptedCondition == null || acceptedCondition.version < termsAndConditions.version));
    }

    /**
     * Static, so it needs no accepted state. It opens the web view only when the configured URL
     * passes validation.
     */
    public static void displayTermsAndConditions(Context context) {
        ConfigApp config = ConfigManager.getInstance().getConfigApp();
        String termsAndConditionsUrl = config.getTermsAndConditions().url;
        if (ApplicationUtils.isWebURLValid(termsAndConditionsUrl)) {
            WebViewActivity.startActivity(context, termsAndConditionsUrl, "GT_TERMS_AND_CONDITIONS");
        }
    }

    /**
     * Checked first so repeated calls do not register twice; without registration, onEvent never
     * runs.
     */
    public void init() {
        if (!EventsManager.getEventBus().isRegistered(this)) {
            EventsManager.getEventBus().register(this);
        }
    }

    @Subscribe
    public void onEvent(LoginEvent event) {
        // Reloads the acceptance stored for the user id that UsersManager reports when the login
        // event is handled.
        loadAcceptedConditions();
    }

    /**
     * Unlike acceptConditions, this overwrites even with an older version and does not upload.
     */
    public void setLastVersionAccepted(AcceptedCondition acceptedCondition) {
        this.acceptedCondition = acceptedCondition;
        saveAcceptedConditions(acceptedCondition);
    }

    private void postTermsAndConditionsEvent() {
        EventsManager.getEventBus().post(new TermsAndConditionsEvent());
    }

    private void saveAcceptedConditions(AcceptedCondition acceptedCondition) {
        IDatabaseUserPreferences databaseUserPreferences = (IDatabaseUserPreferences)DatabaseManager.getManagerByCategory("UserPreferences");
        if (databaseUserPreferences != null) {
            // Stored under the current user id, so each user keeps a separate record.
            databaseUserPreferences.saveAcceptedConditions(UsersManager.getInstance().getUserId(), acceptedCondition);
        } else {
            Log.e("T&CManager", "Unable to save accepted conditions !");
        }
    }

    private void loadAcceptedConditions() {
        IDatabaseUserPreferences databaseUserPreferences = (IDatabaseUserPreferences)DatabaseManager.getManagerByCategory("UserPreferences");
        if (databaseUserPreferences != null) {
            // With no preferences database, the current in-memory value is kept.
            acceptedCondition = databaseUserPreferences.loadAcceptedConditions(UsersManager.getInstance().getUserId());
        } else {
            Log.e("T&CManager", "Unable to load accepted conditions !");
        }
    }
}
