package unnamed;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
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

    private static ShortcutInfo shortcut(String id) {
        for (ShortcutInfo shortcut : RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals(id)) {
                return shortcut;
            }
        }
        return null;
    }

    @Test
    public void anAccountAddedAfterTheStartGetsItsShortcut() {
        MailListJobsTest.accounts("ann@example.com", "bob@example.com");
        EngineTestSupport.await(() -> BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts().size() == 2);
        for (MailAccount account : BluePreferences.getPreferences(RuntimeEnvironment.getApplication()).getAccounts()) {
            EngineTestSupport.await(() -> shortcut(account.getUuid()) != null);
            assertEquals(account.getEmail(), shortcut(account.getUuid()).getShortLabel().toString());
        }
    }

    @Test
    public void theUnifiedInboxShortcutListsTheMailOfBothAccounts() {
        MailListJobsTest.accounts("ann@example.com", "bob@example.com");
        MailListJobsTest.deliver("Cy <cy@example.com>", "ann@example.com", "For Ann", "Mon, 14 Dec 2026 09:00:00 +0000", "Hi Ann");
        MailListJobsTest.deliver("Cy <cy@example.com>", "bob@example.com", "For Bob", "Tue, 15 Dec 2026 09:00:00 +0000", "Hi Bob");
        EngineTestSupport.await(() -> shortcut("unified_inbox") != null);
        MessageList activity = Robolectric.buildActivity(MessageList.class, shortcut("unified_inbox").getIntent()).setup().get();
        settle();
        ListView list = MailListJobsTest.listOf(activity);
        EngineTestSupport.await(() -> list.getCount() - list.getHeaderViewsCount() == 2);
        assertTrue(MailListJobsTest.rowText(list, 0, R.id.subject).getText().toString().startsWith("For Bob"));
        assertTrue(MailListJobsTest.rowText(list, 1, R.id.subject).getText().toString().startsWith("For Ann"));
    }
}
