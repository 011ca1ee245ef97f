import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;

import com.talmelin.core.apis.v2.user.AcceptedCondition;
import com.talmelin.core.config.v4.app.ConfigApp;
import com.talmelin.core.config.v4.app.ConfigAppLogin;
import com.talmelin.core.database.core.IDatabaseUserPreferences;
import com.talmelin.core.epub.toc.Toc;
import com.talmelin.core.epub.toc.TocItem;
import com.talmelin.core.managers.ConfigManager;
import com.talmelin.core.managers.DatabaseManager;
import com.talmelin.core.managers.TermsAndConditionsManager;
import com.talmelin.core.managers.UsersManager;
import com.talmelin.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.IntConsumer;

/**
 * Starts the app under Robolectric (the host: its manifest names the app's start) and prints what
 * each job computes. Run with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        config();
        toc();
        terms();
    }

    private static void config() {
        ConfigApp app = ConfigManager.getInstance().getConfigApp();
        ConfigAppLogin login = app.screens.login;
        System.out.println("== Configuration");
        System.out.printf("theme primaryColor     #%08x%n", app.theme.getTheme().primaryColor.getValue());
        System.out.printf("login color (%s) #%08x%n", login.generic.color.value, login.generic.color.getValue());
        System.out.printf("login background       #%08x, icons %b%n", login.generic.backgroundColor.getValue(), login.generic.icons.getValue());
        System.out.printf("login SSO              %s \"%s\" (%s) default %b%n", login.sso.get(0).id, login.sso.get(0).label, login.sso.get(0).protocol, login.sso.get(0)._default);
        System.out.printf("reader screen enabled  %b%n", app.screens.reader.enabled);
        System.out.printf("book sidebar color     #%08x%n", ConfigManager.getInstance().getDefaultConfigBook().sidebar.background_color.getValue());
    }

    private static void toc() {
        Toc toc = new Toc("<?xml version=\"1.0\"?><html xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>A Small Book</title></head><body>"
                + "<nav epub:type=\"toc\"><ol><li id=\"c1\"><a href=\"Text/c1.xhtml\">One</a><ol><li id=\"c1s1\"><a href=\"Text/c1.xhtml#s1\">One, first part</a></li></ol></li>"
                + "<li><span>Part two</span></li></ol></nav>"
                + "<nav epub:type=\"landmarks\"><ol><li><a href=\"../Text/cover.xhtml\">Cover</a></li></ol></nav></body></html>");
        System.out.println("== TOC of \"" + toc.getTitle() + "\"");
        print(toc.getToc(), "  ");
        System.out.println("landmarks:");
        print(toc.getLandmarks(), "  ");
    }

    private static void terms() {
        // the server stand-in plays the app's server; the config's base URL points the API at it
        AppServer server = new AppServer();
        ConfigManager.getInstance().getConfigApp().apiBaseUrl = server.getBaseUrl();
        TermsAndConditionsManager terms = TermsAndConditionsManager.getInstance();
        IDatabaseUserPreferences store = (IDatabaseUserPreferences) DatabaseManager.getManagerByCategory("UserPreferences");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntConsumer press = button -> {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ((DialogFragment) host.getFragmentManager().findFragmentByTag("NewTCsDialog")).getDialog();
            System.out.println("dialog \"" + shadowOf(dialog).getTitle() + "\": pressing " + dialog.getButton(button).getText());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        };
        System.out.println("== Terms and conditions (server stand-in at " + server.getBaseUrl() + ")");

        UsersManager.getInstance().login("ann", "token-ann");
        System.out.println("ann logged in; newer terms wait: " + terms.hasNewTermsAndConditionsToValidate());
        terms.displayValidationDialogIfNecessary(host);
        press.accept(AlertDialog.BUTTON_POSITIVE);
        // the upload runs on the API's thread; its answer comes back on the main looper
        for (int i = 0; i < 500 && store.loadAcceptedConditions("ann") == null; i++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AcceptedCondition stored = store.loadAcceptedConditions("ann");
        System.out.println("server holds for token-ann: " + server.getAcceptedConditions("token-ann"));
        System.out.println("store holds for ann:        version " + stored.version + ", " + stored.url + ", accepted " + stored.date);
        System.out.println("newer terms wait: " + terms.hasNewTermsAndConditionsToValidate());

        UsersManager.getInstance().login("bob", "token-bob");
        System.out.println("bob logged in; newer terms wait: " + terms.hasNewTermsAndConditionsToValidate());
        terms.displayValidationDialogIfNecessary(host);
        press.accept(AlertDialog.BUTTON_NEGATIVE);
        System.out.println("logged-in user now: " + UsersManager.getInstance().getUserId()
                + "; server holds for token-bob: " + server.getAcceptedConditions("token-bob"));
        server.stop();
    }

    private static void print(List<TocItem> items, String indent) {
        for (TocItem item : items) {
            System.out.println(indent + item.getTitle() + " -> " + item.computePath("OEBPS/") + " (id \"" + item.getRefId() + "\")");
            print(item.getChildren(), indent + "  ");
        }
    }
}
