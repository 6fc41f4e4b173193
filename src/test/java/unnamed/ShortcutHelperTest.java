package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.EngineTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.belroria.blue.webview.ProgramStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {
    @Before
    public void startProgram() {
        ProgramStart.fresh();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    @Test
    public void theStartBuildsShortcutsForComposeTheUnifiedInboxAndEachAccount() throws Exception {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'ann@example.com', password: 'a'}", "other", "{}"));
        offMain(() -> InfraBridge.addAccount("{emailAddress: 'bob@example.com', password: 'b'}", "other", "{}"));
        // The program starts again with its two accounts.
        AppBootstrap.initialized = false;
        AppBootstrap.initStarted = false;
        AppBootstrap.startup();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        for (int i = 0; i < 500 && shortcuts.getDynamicShortcuts().size() < 4; i++) {
            settle();
        }

        List<String> ids = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcuts.getDynamicShortcuts()) {
            ids.add(shortcut.getId());
            assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
        }
        List<String> expected = new ArrayList<>(Arrays.asList("COMPOSE_SHORTCUT_ID", "unified_inbox"));
        for (MailAccount account : BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts()) {
            expected.add(account.getUuid());
        }
        Collections.sort(ids);
        Collections.sort(expected);
        assertEquals(expected, ids);
    }
}
