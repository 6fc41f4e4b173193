/*
 * Edits the text of one quick reply that arrives as a serializable intent extra, and reports the
 * outcome to the caller through the activity result. Back navigation, from the hardware key or the
 * action bar's home button, runs a check first. Empty text asks whether to keep editing or leave,
 * changed text asks whether to save or discard, and unchanged text just leaves. Saving writes the
 * reply to QuickResponseStorage and returns it with RESULT_OK. Deleting only returns
 * FragmentDefineQuickReply.RESULT_DELETE and leaves the storage work to that fragment.
 */
package com.belroria.blue.notifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueFragmentActivity;

import unnamed.QuickReply;
import unnamed.QuickResponseStorage;
import unnamed.StringResolver;
import unnamed.StringUtils;

public class ActivityQuickReplyEditReply extends BlueFragmentActivity {
    /**
     * The reply being edited. It is read from the intent in onCreate and changed only in
     * saveAndFinish, so until then its text is the unchanged baseline that onBackPressed compares
     * against.
     */
    public QuickReply quickResponse;
    public EditText replyEditText;

    /**
     * The reply travels under the QUICK_RESPONSE_ITEM key, the same key onCreate reads and
     * saveAndFinish writes into the result, so all three must stay in step.
     */
    public static Intent createIntent(QuickReply quickReply, Context context) {
        Intent intent = new Intent(context, ActivityQuickReplyEditReply.class);
        Bundle extras = new Bundle();
        extras.putSerializable("QUICK_RESPONSE_ITEM", quickReply);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTitle(StringResolver.getInstance().getString("settings_edit_quick_reply", R.string.settings_edit_quick_reply));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_reply_edit);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // There is no null check, so the activity must be started with the extra that createIntent
        // sets, or this and the reads below fail.
        quickResponse = (QuickReply)extras.getSerializable("QUICK_RESPONSE_ITEM");

        replyEditText = (EditText)findViewById(R.id.quick_reply_edit_reply_edit_text);
        String replyText = quickResponse.getDisplayText();
        replyEditText.setText(replyText);
        // Puts the cursor at the end of the existing text so typing appends to it.
        if (!StringUtils.isEmpty(replyText)) replyEditText.setSelection(replyText.length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean handled = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.quick_reply_edit_option, menu);
        MenuItem deleteItem = menu.findItem(R.id.delete_quick_reply);
        deleteItem.setTitle(StringResolver.getInstance().getString("quick_reply_delete", R.string.quick_reply_delete));
        // An id of -1 marks a reply that is not stored yet (addNewQuickResponse sets it), so there
        // is nothing to delete and the item is hidden.
        if (quickResponse.getId() == -1L) {
            deleteItem.setVisible(false);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.delete_quick_reply) {
            // Delete does not finish at once; the answer to the confirmation dialog decides.
            showDeleteConfirmation();
            return true;
        } else if (itemId == android.R.id.home) {
            // The up button goes through the same empty and changed checks as the back key.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final void showDeleteConfirmation() {
        StringResolver stringResolver = StringResolver.getInstance();
        new AlertDialog.Builder(this)
                .setTitle(stringResolver.getString("quick_reply_delete", R.string.quick_reply_delete))
                .setMessage(stringResolver.getString("quick_reply_delete_approval", R.string.quick_reply_delete_approval))
                .setPositiveButton(stringResolver.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // This only signals the deletion; the calling fragment removes the stored
                        // row and the list entry.
                        setResult(FragmentDefineQuickReply.RESULT_DELETE);
                        closeEditor(ActivityQuickReplyEditReply.this);
                    }
                })
                .setNegativeButton(stringResolver.getString("cancel_action", R.string.cancel_action), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onBackPressed() {
        // Hide keyboard
        InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);

        // replyText is final so that the dialog listeners below can still pass it to
        // saveEditedReply once the user answers.
        final String replyText = replyEditText.getText().toString();
        final StringResolver stringResolver = StringResolver.getInstance();
        // Empty text is never saved. Leaving from here sets no result, so the caller gets the
        // activity's default canceled result.
        if (StringUtils.isEmpty(replyText)) {
            new AlertDialog.Builder(this)
                    .setTitle(stringResolver.getString("settings_edit_quick_reply", R.string.settings_edit_quick_reply))
                    .setMessage(stringResolver.getString("quick_reply_edit_empty", R.string.quick_reply_edit_empty))
                    .setPositiveButton(stringResolver.getString("quick_reply_keep_editing", R.string.quick_reply_keep_editing), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(stringResolver.getString("dismiss_action", R.string.dismiss_action), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeEditor(ActivityQuickReplyEditReply.this);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            closeEditor(ActivityQuickReplyEditReply.this);
                        }
                    })
                    .create()
                    .show();
        } else if (!replyText.equals(quickResponse.getDisplayText())) {
            new AlertDialog.Builder(this)
                    .setTitle(stringResolver.getString("settings_edit_quick_reply", R.string.settings_edit_quick_reply))
                    .setMessage(stringResolver.getString("quick_reply_save_or_discard_edit", R.string.quick_reply_save_or_discard_edit))
                    .setPositiveButton(stringResolver.getString("okay_action", R.string.okay_action), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            saveEditedReply(ActivityQuickReplyEditReply.this, replyText);
                        }
                    })
                    .setNegativeButton(stringResolver.getString("cancel_action", R.string.cancel_action), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            closeEditor(ActivityQuickReplyEditReply.this);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            closeEditor(ActivityQuickReplyEditReply.this);
                        }
                    })
                    .create()
                    .show();
        } else {
            // Unchanged text leaves without setting any result.
            finishActivity();
        }
    }

    /**
     * Static helpers that the anonymous listeners call with the outer activity; they only forward
     * to the instance methods.
     */
    public static void saveEditedReply(ActivityQuickReplyEditReply activity, String replyText) {
        activity.saveAndFinish(replyText);
    }

    public static void closeEditor(ActivityQuickReplyEditReply activity) {
        activity.finishActivity();
    }

    /**
     * This calls the inherited back handling rather than this class's onBackPressed, which would
     * run the empty and changed checks and show the dialogs again. The zero animation ids remove
     * the exit transition.
     */
    public final void finishActivity() {
        super.onBackPressed();
        overridePendingTransition(0, 0); // No transition
    }

    public final void saveAndFinish(String replyText) {
        quickResponse.setText(replyText);
        // Every save clears the key and resets the legacy index to 0, whatever values they held
        // before.
        quickResponse.setKey("");
        quickResponse.setLegacyIndex(0);

        QuickResponseStorage storage = new QuickResponseStorage(ActivityQuickReplyEditReply.this);
        // A negative id means the reply came from addNewQuickResponse and has no stored row yet,
        // so it is inserted; any other id updates its existing row.
        if (quickResponse.getId() < 0) {
            storage.insert(quickResponse);
        } else {
            storage.update(quickResponse);
        }

        // The updated object goes back under the same key, so
        // FragmentDefineQuickReply.onActivityResult can place it in its list.
        Bundle extras = new Bundle();
        extras.putSerializable("QUICK_RESPONSE_ITEM", quickResponse);
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        finishActivity();
    }
}
