package com.belroria.blue.activity;

import static com.belroria.blue.server.EngineTestSupport.offMain;
import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.server.EngineTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.belroria.blue.infra.models.InfraAccount;

import unnamed.AccountMigrationHelper;
import unnamed.DragSortAccountFragment;
import unnamed.InfraBridge;
import unnamed.MailAccount;
import unnamed.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class AccountReorderActivityTest {
    private final BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());

    @After
    public void forgetAccounts() {
        for (MailAccount account : prefs.getAccounts()) {
            prefs.deleteAccount(account);
        }
        EngineTestSupport.reset();
    }

    private List<String> uuids() {
        List<String> uuids = new ArrayList<>();
        for (MailAccount account : prefs.getAccounts()) {
            uuids.add(account.getUuid());
        }
        return uuids;
    }

    @Test
    public void accountsDraggedIntoANewOrderKeepItAfterARestart() {
        for (String email : new String[] {"ann@example.com", "bob@example.com", "cy@example.com"}) {
            MailAccount account = prefs.createAccount();
            account.setEmail(email);
            account.save(prefs);
        }
        List<String> before = uuids();
        AccountReorderActivity activity = Robolectric.buildActivity(AccountReorderActivity.class).setup().get();
        DragSortAccountFragment list = (DragSortAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        assertEquals(3, list.getListView().getAdapter().getCount());

        list.drop(0, 2);

        prefs.loadAccounts();
        assertEquals(java.util.Arrays.asList(before.get(1), before.get(2), before.get(0)), uuids());
    }

    private MailAccount account(String uuid, String email) {
        InfraAccount infra = new InfraAccount();
        infra.id = uuid;
        infra.emailAddress = email;
        return prefs.createAccount(infra);
    }

    @Test
    public void renumberingTwoAccountsThatSwappedPlacesKeepsBoth() {
        String first = UiUtils.getAccountUuidForIndex(0);
        String second = UiUtils.getAccountUuidForIndex(1);
        // Ann, now listed first, still has the second place's uuid, and Bob the first's.
        MailAccount ann = account(second, "ann@example.com");
        MailAccount bob = account(first, "bob@example.com");

        AccountMigrationHelper.getInstance().updateAccountPositions(java.util.Arrays.asList(ann, bob));

        assertEquals(2, prefs.getAccounts().size());
        assertSame(ann, prefs.getAccount(first));
        assertSame(bob, prefs.getAccount(second));
    }

    @Test
    public void theUnifiedInboxIsNoAccountToOrder() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        for (String email : new String[] {"ann@example.com", "bob@example.com"}) {
            offMain(() -> InfraBridge.addAccount("{emailAddress: '" + email + "', password: 'pw'}", "other", "{}"));
        }
        // The launcher opens the unified inbox of the two accounts.
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        assertTrue(prefs.getUnifiedAccount().isUnifiedAccount());

        AccountReorderActivity activity = Robolectric.buildActivity(AccountReorderActivity.class).setup().get();
        DragSortAccountFragment list = (DragSortAccountFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        assertEquals(2, list.getListView().getAdapter().getCount());
        assertEquals("ann@example.com", ((MailAccount) list.getListView().getAdapter().getItem(0)).getEmail());
        assertEquals("bob@example.com", ((MailAccount) list.getListView().getAdapter().getItem(1)).getEmail());
    }
}
