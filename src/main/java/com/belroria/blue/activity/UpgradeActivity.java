package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;

import com.belroria.blue.Blue;

/**
 * Shown once after an upgrade, with the onboarding pages; when the user is done or skips, the
 * app goes on to its message list.
 */
public class UpgradeActivity extends BlueFragmentActivity {

    public static void startUpgrade(Context context) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called when the onboarding is done or skipped. */
    public void finishOnboarding() {
        Blue.setUpgradeActivityShown(true);
        Blue.setRequiresWhatsNewDialog(false);
        Intent intent = new Intent(this, MessageList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
