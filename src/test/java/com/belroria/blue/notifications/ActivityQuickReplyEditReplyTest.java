package com.belroria.blue.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belroria.blue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.QuickReply;
import unnamed.QuickResponseStorage;

@RunWith(RobolectricTestRunner.class)
public class ActivityQuickReplyEditReplyTest {

    private static ActivityController<ActivityQuickReplyEditReply> open(QuickReply reply) {
        Intent intent = ActivityQuickReplyEditReply.createIntent(reply, RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(ActivityQuickReplyEditReply.class, intent).setup();
    }

    @Test
    public void newReplyIsSavedAfterConfirming() {
        QuickReply reply = new QuickReply();
        reply.setText("");
        reply.setId(-1L);
        ActivityQuickReplyEditReply activity = open(reply).get();
        assertEquals("", activity.replyEditText.getText().toString());

        activity.replyEditText.setText("On my way");
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.quick_reply_save_or_discard_edit),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        QuickReply saved = (QuickReply) shadowOf(activity).getResultIntent().getSerializableExtra("QUICK_RESPONSE_ITEM");
        assertEquals("On my way", saved.getText());
        List<QuickReply> stored = new QuickResponseStorage(activity).getAll();
        assertEquals(1, stored.size());
        assertEquals("On my way", stored.get(0).getText());
        assertEquals(saved.getId(), stored.get(0).getId());
    }

    @Test
    public void unchangedReplyClosesAtOnceAndCannotBeDeletedWhenNew() {
        QuickReply reply = new QuickReply();
        reply.setText("See you");
        reply.setId(-1L);
        ActivityQuickReplyEditReply activity = open(reply).get();
        assertEquals(8, activity.replyEditText.getSelectionStart() + 1);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.delete_quick_reply).isVisible());

        activity.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void storedReplyCanBeDeleted() {
        QuickReply reply = new QuickReply();
        reply.setText("Call me");
        reply.setId(4L);
        ActivityQuickReplyEditReply activity = open(reply).get();
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.delete_quick_reply).isVisible());

        shadowOf(activity).clickMenuItem(R.id.delete_quick_reply);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(FragmentDefineQuickReply.RESULT_DELETE, shadowOf(activity).getResultCode());
    }
}
