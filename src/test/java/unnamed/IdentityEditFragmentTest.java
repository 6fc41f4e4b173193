package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.view.Menu;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.GenericActivity.GenericTabActivity;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class IdentityEditFragmentTest {
    private final BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());

    @After
    public void forgetAccounts() {
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
    }

    private static void type(Preference preference, String text) {
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, text);
    }

    @Test
    public void aNewIdentityIsSavedWithItsAddress() {
        MailAccount account = prefs.createAccount();
        account.setEmail("ann@example.com");
        account.getIdentities().get(0).setEmail("ann@example.com");
        account.save(prefs);
        int identities = account.getIdentities().size();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        GenericTabActivity host = Robolectric.buildActivity(GenericTabActivity.class,
                IdentityEditFragment.createIntent(launcher, account)).setup().get();
        IdentityEditFragment page = (IdentityEditFragment) host.getSupportFragmentManager().getFragments().get(0);

        type(page.namePreference, "Ann at work");
        type(page.addressPreference, "ann@work.example.com");
        shadowOf(host).clickMenuItem(Menu.FIRST);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());

        prefs.loadAccounts();
        List<Identity> saved = prefs.getAccount(account.getUuid()).getIdentities();
        assertEquals(identities + 1, saved.size());
        assertEquals("ann@work.example.com", saved.get(identities).getEmail());
        assertEquals("Ann at work", saved.get(identities).getName());
    }
}
