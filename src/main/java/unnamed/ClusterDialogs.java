package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belroria.blue.R;

/**
 * Confirms muting (or unmuting) the notifications of a sender's group. On confirm the sender's
 * account record is muted for the mail account (or for every account) and the callback runs.
 */
public final class ClusterDialogs {

    public ClusterDialogs() {
    }

    public interface ConfirmCallback {
        void onConfirm();
    }

    /** The sender belongs with the account: muting applies to that account only. */
    public static void showClusterConfirm(Activity activity, String address, boolean isUnknownAccount, MailAccount account,
                                          ConfirmCallback callback) {
        show(activity, address, isUnknownAccount, account, callback);
    }

    /** The sender does not belong with the shown account: muting applies to every account. */
    public static void showClusterDialog(Activity activity, String address, boolean isUnknownAccount, ConfirmCallback callback) {
        show(activity, address, isUnknownAccount, null, callback);
    }

    /** The sender's record: a known account, else (for an unknown one) one only seen in the lists. */
    public static SenderAccount findSender(String address, boolean isUnknownAccount) {
        AccountCache cache = AccountCache.getInstance();
        return isUnknownAccount ? cache.getVisibleAccount(address) : cache.getAccountByEmail(address);
    }

    public static void show(Activity activity, final String address, final boolean isUnknownAccount, final MailAccount account,
                            final ConfirmCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SenderAccount sender = findSender(address, isUnknownAccount);
        final boolean muted = sender != null && sender.isMuted(account);
        final StringResolver strings = StringResolver.getInstance();
        String action = muted ? strings.getString("unmute_cluster_action", R.string.unmute_cluster_action)
                : strings.getString("mute_cluster_action", R.string.mute_cluster_action);
        new AlertDialog.Builder(activity)
                .setTitle(action)
                .setMessage(address)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sender != null) {
                            if (muted) {
                                sender.mutedAccountUuid = null;
                                sender.notificationsEnabled = true;
                            } else if (account != null) {
                                sender.mutedAccountUuid = account.getUuid();
                            } else {
                                sender.notificationsEnabled = false;
                            }
                        }
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(strings.getString("cancel_action", R.string.cancel_action), null)
                .show();
    }
}
