package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belroria.blue.BluePreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void actionModeSurvivesItsStoredInt() {
        for (Settings.ActionMode mode : Settings.ActionMode.values()) {
            assertEquals(mode, Settings.ActionMode.fromInt(mode.toInt()));
        }
        assertEquals(Settings.ActionMode.NONE, Settings.ActionMode.fromInt(7));
        assertEquals(Settings.ActionMode.NONE, Settings.ActionMode.fromInt(-1));
    }

    @Test
    public void allEnabledNeedsFlagMoveAndCopy() {
        Settings.flagEnabled = true;
        Settings.moveEnabled = true;
        Settings.copyEnabled = false;
        assertFalse(Settings.isAllEnabled());
        Settings.copyEnabled = true;
        assertTrue(Settings.isAllEnabled());
    }

    @Test
    public void syncedGlobalSettingsPutTheAccountsInTheirOrder() throws Exception {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        List<String> uuids = new ArrayList<>();
        for (String email : new String[] {"ann@example.com", "bob@example.com", "cy@example.com"}) {
            MailAccount account = prefs.createAccount();
            account.setEmail(email);
            account.save(prefs);
            uuids.add(account.getUuid());
        }
        AccountSettingsSync.applyGlobalSettings(new JSONObject().put("ordered_accounts",
                new JSONArray().put("cy@example.com").put("ann@example.com").put("bob@example.com")));

        // The order is kept after a restart.
        prefs.loadAccounts();
        List<String> order = new ArrayList<>();
        for (MailAccount account : prefs.getAccounts()) {
            order.add(account.getUuid());
        }
        assertEquals(Arrays.asList(uuids.get(2), uuids.get(0), uuids.get(1)), order);
    }
}
