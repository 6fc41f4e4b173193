/*
 * Drives sharing a mail message as a link. It checks that server services are enabled, shows a
 * one-time explanation, then shows a progress dialog while a background task fetches the share
 * URL. The fetch result, a 30-second timeout and the dialog's callbacks all meet in shared fields:
 * progressDialog is non-null only while the dialog can still be updated, and fetchDone records
 * whether a result arrived. On success the dialog is dismissed on the main thread and a share
 * chooser shows the URL; failures dismiss the dialog with an error message.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.sharelib.progress_dialog_text.InfoTitlesCarrier;
import com.sharelib.progress_dialog_text.TitlesCarrier;
import com.belroria.blue.Blue;
import com.belroria.blue.BluePreferences;
import com.belroria.blue.R;

public class ShareController {

    /**
     * Cleared when a URL is received or the user starts sharing from the dialog, so later results
     * and the timeout leave it alone.
     */
    public ShareProgressDialog progressDialog = null;
    /**
     * Set when any fetch result arrives and reset on retry; the timeout shows an error only while
     * it is false.
     */
    public boolean fetchDone = false;
    public String subject;
    /**
     * account and referenceId are assigned in onShareStarted and read by the analytics calls and
     * the chooser.
     */
    public MailAccount account;
    public String referenceId;
    /**
     * Once true, a later successful fetch is logged as ready after the user canceled.
     */
    public boolean shareStarted = false;
    public String sharedUrl;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this controller.
     */
    public Handler handler = new Handler();

    public Runnable timeoutTask = new Runnable() {
        {
            StringResolver.getInstance();
        }

        @Override
        public void run() {
            // Does nothing if the dialog was already cleared or hidden, or if a result arrived
            // before the delay ran out.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (!fetchDone) {
                    String errorMessage = StringResolver.getInstance().resolve("error_fetching_email_url_for_share", R.string.error_fetching_email_url_for_share);
                    progressDialog.dismiss(true, errorMessage);
                }
            }
        }
    };

    public final void scheduleTimeout(long delay) {
        if (progressDialog != null) {
            // Removing first leaves at most one pending timeout, so a retry restarts the full
            // delay instead of adding a second one.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, delay);
        }
    }

    public void onFetchResult(final ShareCommons.ParsedValue value, AppCompatActivity activity) {
        // Set before anything else, so a timeout firing meanwhile does not report an error.
        this.fetchDone = true;
        // fetchUrl builds its failure results with ParsedValue(true); this branch logs only
        // results whose checked flag is false.
        if(!value.checked) {
            if(shareStarted) {
                AnalyticsLogger.logShareReadyAfterUserCanceled(referenceId, account, value.position);
            } else {
                AnalyticsLogger.logShareReady(referenceId, account, value.position);
            }
        }
        if (progressDialog != null) {
            if (!StringUtils.isEmpty(value.label)) {
                // The dialog and activity are captured in locals because the field is cleared
                // below, before the posted task runs.
                final ShareProgressDialog dialog = progressDialog;
                final AppCompatActivity chooserActivity = activity;
                sharedUrl = value.label;
                // This method runs on a pool thread, so the dismissal and chooser are posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss(false, null);
                        if (chooserActivity != null) {
                            showShareChooser(chooserActivity, account, referenceId, "");
                        }
                    }
                });
                progressDialog = null; //no need to use this instance anymore
            } else {
                if (value.checked) {
                    final String errorMessage = StringResolver.getInstance().resolve("error_fetching_email_url_for_share", R.string.error_fetching_email_url_for_share);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read again on the UI thread because onShareStarted may
                            // have cleared it in the meantime.
                            if (progressDialog != null) {
                                progressDialog.dismiss(true, errorMessage);
                            }
                        }
                    });
                }
            }
        }
    }

    public void showShareChooser(AppCompatActivity activity, final MailAccount account, final String referenceId, String prefix) {
        StringBuilder body = new StringBuilder();
        // Builds the prefix, a space, then the URL: prefix "See" and URL "u" give "See u", and the
        // empty prefix passed after a fetch gives just the URL.
        if(!StringUtils.isEmpty(prefix)) {
            body.append(prefix).append(" ");
        }
        if (!StringUtils.isEmpty(sharedUrl)) {
            body.append(sharedUrl);
        }

        String title = StringResolver.getInstance().resolve("share_url_picker_title", R.string.share_url_picker_title);
        String moreActionTitle = StringResolver.getInstance().resolve("more_action", R.string.more_action);
        String[] popularPackages = new String[]{
                "com.twitter.android",
                "com.facebook.katana",
                "com.whatsapp",
                "com.google.android.apps.docs.drive.clipboard.SendTextToClipboardActivity",
                "com.facebook.orca",
                "org.telegram.messenger",
        };
        int moreActionIcon = ThemeSettings.get().darkTheme
                ? R.drawable.ic_share_white_48dp
                : R.drawable.ic_share_black_48dp;
        ShareChooser chooser = ShareChooser.create(
                body.toString(),
                title,
                moreActionTitle,
                moreActionIcon,
                popularPackages);

        chooser.setCallback(new ShareChooser.Callback() {
            @Override
            public void onAppPicked(String packageName, String appName) {
                AnalyticsLogger.logSharePublishPressed(referenceId, account, packageName, appName);
            }

            @Override
            public void onMoreActionSelected() {
                AnalyticsLogger.logShareConnectedAppsGoingToNativeScreen(referenceId, account);
            }

            @Override
            public void onShown() {
                AnalyticsLogger.reportShareConnectedAppsShowing(referenceId, account);
            }
        });

        chooser.show(activity.getSupportFragmentManager(), ShareChooser.TAG);
        AnalyticsLogger.logShareConnectedAppsOpened(referenceId, account);
    }

    public final void showExplainDialog(final String referenceId, final MailAccount account, final AppCompatActivity activity, final MessageItem message) {

        StringResolver sr = StringResolver.getInstance();

        InfoTitlesCarrier carrier = new InfoTitlesCarrier();
        carrier.setTitle(sr.resolve("share_email_introduce_title", R.string.share_email_introduce_title));
        carrier.setBody(sr.resolve("share_email_main_body", R.string.share_email_main_body));
        carrier.setCaption(sr.resolve("share_email_try_it_out", R.string.share_email_try_it_out));
        carrier.setButtonText(sr.resolve("okay_action", R.string.okay_action));
        carrier.setAccentColor(ContextCompat.getColor(activity, R.color.blue_main_color));
        carrier.setIconResId(R.drawable.share_icon_try_it);

        // Cleared before the dialog appears, so the share call on dismiss takes the progress path
        // instead of showing this explanation again.
        Blue.setsShouldShowShareDialogExplainForFirstTime(false);

        ShareExplainDialog.show(activity, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Uses the subject field that share stored before this dialog was shown.
                share(referenceId, account,  activity, message, subject);
            }
        }, carrier);

        // commit writes synchronously, so the flag is persisted on the pool rather than on the UI
        // thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BluePreferences prefs = BluePreferences.getPreferences(activity);
                SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
                Blue.save(editor);
                editor.commit();
            }
        });
    }

    public void share(final String referenceId, final MailAccount account, final AppCompatActivity activity, final MessageItem message, final String subject) {

        if (!Blue.isEnableServerServices()) {
            // The runnable re-enters share with the same arguments, so the checks run again from
            // the start.
            UiUtils.requireServerServices(activity, new Runnable() {
                @Override
                public void run() {
                    share(referenceId, account, activity, message, subject);
                }
            }, null, "share");
        } else {
            if (Blue.shouldShowShareDialogExplainForFirstTime()) {
                this.subject = subject;
                showExplainDialog(referenceId, account, activity, message);
            } else {

                StringResolver sr = StringResolver.getInstance();

                TitlesCarrier carrier = new TitlesCarrier();
                carrier.setTitle(sr.resolve("share_email_title", R.string.share_email_title));
                carrier.setRetryText(sr.resolve("retry", R.string.retry));
                carrier.setCancelText(sr.resolve("cancel", R.string.cancel));

                this.subject = subject;
                this.progressDialog = ShareProgressDialog.create(carrier);

                this.progressDialog.setCallback(new ShareProgressDialog.Callback() {
                    @Override
                    public void onShareStarted() {
                        // Without a message no analytics are sent, but the dialog is still
                        // detached.
                        if (message != null) {
                            String messageId = "na";
                            // If the message id cannot be read, "na" is used for analytics.
                            try {
                                messageId = message.getMessageId();
                            } catch (MessagingException e) {
                                //ignore
                            }
                            ShareController.this.account = account;
                            ShareController.this.referenceId = messageId;
                            AnalyticsLogger.reportShareCanceled(messageId, account, fetchDone);
                        }
                        shareStarted = true;
                        // Detaching the dialog stops later fetch results and the timeout from
                        // dismissing it.
                        progressDialog = null;
                    }

                    @Override
                    public void onRetry() {
                        // Reset first so the new timeout scheduled by fetchUrl can report a
                        // failure.
                        fetchDone = false;
                        fetchUrl(referenceId, account, activity, message);
                    }
                });

                // The dialog is created and shown before fetching, since scheduleTimeout does
                // nothing while progressDialog is null.
                progressDialog.show(activity.getSupportFragmentManager(), ShareProgressDialog.TAG);
                fetchUrl(referenceId, account, activity, message);
            }
        }
    }

    public final void fetchUrl(final String referenceId, final MailAccount account, final Activity context, final MessageItem message) {
        // 30000 ms gives the request 30 seconds before the timeout task checks fetchDone.
        scheduleTimeout(30000L); //start the timeout before sending the request
        Blue.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AnalyticsLogger.logSharePressed(referenceId, message.getMessageId(), account, "share_options");
                    String url = InfraBridge.dmShareEmail(message.getUid(), account.getInfraAccountId());
                    // A null URL and any exception, including one from getMessageId or
                    // InfraBridge, both produce a failure result.
                    if (url == null) {
                        onFetchResult(new ShareCommons.ParsedValue(true), (AppCompatActivity) context);
                    } else {
                        onFetchResult(new ShareCommons.ParsedValue(url, null, null, null, 0), (AppCompatActivity) context);
                    }
                } catch (Exception e) {
                    onFetchResult(new ShareCommons.ParsedValue(true), (AppCompatActivity) context);
                }
            }
        });
    }

}
