package com.belroria.blue.activity;

import android.content.Intent;
import android.os.Bundle;
import android.app.Activity;

/**
 * Started by the actions of a mail notification that need the app in front (reply, forward,
 * move, later options, spam). It hands the action with all its extras to the notification action
 * service, which carries it out, and closes.
 */
public class NotificationActionActivity extends Activity {
    public static final String SERVICE_CLASS = "com.belroria.blue.service.NotificationActionService";
    public static final String ACTION_LATER_OPTIONS = "com.belroria.blue.service.NotificationActionService.LATER_OPTIONS_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getAction() != null) {
            Intent service = new Intent(intent);
            service.setClassName(this, SERVICE_CLASS);
            startService(service);
        }
        finish();
    }
}
