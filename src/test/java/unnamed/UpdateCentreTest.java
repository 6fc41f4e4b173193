package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;
import com.belroria.blue.activity.GenericActivity;
import com.belroria.blue.gcm.GcmIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateCentreTest {
    @After
    public void forgetUpdates() {
        DisplayHelper.getInstance(RuntimeEnvironment.getApplication()).notifications.clear();
    }

    @Test
    public void listsUpdatesNewestFirstAndDeletesOne() throws Exception {
        DisplayHelper updates = DisplayHelper.getInstance(RuntimeEnvironment.getApplication());
        for (int i : new int[]{1, 3, 2}) {
            updates.addNotification(new AttachmentItem(i, "Update " + i, ContactBadgeData.CONTACT_INFO_UPDATE, "text " + i, i * 1000L, i * 1000L,
                    "Ann", false, false, "ann@example.com", null, "en", null, "uid" + i, null, null, "key" + i, null));
        }
        GenericActivity activity = Robolectric.buildActivity(GenericActivity.class,
                NotificationCenterFragment.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        updates.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.notificationCenter_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(3L, ((ProfileUpdate) list.getAdapter().getItem(0)).getId());
        assertEquals(1L, ((ProfileUpdate) list.getAdapter().getItem(2)).getId());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, updates.fetchNotifications(0, null, false, false, null).size());
    }

    @Test
    public void anAccountsCentreListsOnlyItsOwnUpdates() throws Exception {
        BluePreferences prefs = BluePreferences.getPreferences(RuntimeEnvironment.getApplication());
        MailAccount ann = prefs.createAccount();
        ann.save(prefs);
        MailAccount bob = prefs.createAccount();
        bob.save(prefs);
        try {
            // Pushes for each account, as the push service delivers them.
            for (MailAccount account : new MailAccount[]{ann, bob}) {
                Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(new Intent()
                        .putExtra("id", String.valueOf(50 + account.getAccountNumber())).putExtra("account", account.getUuid())
                        .putExtra("subject", "News for " + account.getAccountNumber()).putExtra("text", "Read me"));
            }
            GenericActivity activity = Robolectric.buildActivity(GenericActivity.class,
                    NotificationCenterFragment.createIntent(RuntimeEnvironment.getApplication(), ann.getUuid())).setup().get();
            ListView list = activity.findViewById(R.id.notificationCenter_list);
            DisplayHelper.getInstance(RuntimeEnvironment.getApplication()).executor.submit(() -> { }).get();
            ShadowLooper.idleMainLooper();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals("News for " + ann.getAccountNumber(), ((ProfileUpdate) list.getAdapter().getItem(0)).getTitle());
        } finally {
            prefs.deleteAccount(ann);
            prefs.deleteAccount(bob);
            ActivityHolder.getInstance().messages.clear();
        }
    }
}
