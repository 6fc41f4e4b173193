/*
 * Screen that hosts a calendar WebView owned by the CalendarWebController singleton. onCreate
 * inflates component_layout and calls setupCalendar. setupCalendar has the controller build the
 * web view and open the calendar for the account in the intent extra, or for the default account
 * when the extra is absent. If the controller then reports no calendars, a dialog closes the
 * screen. Otherwise the controller's bridge is pointed at this activity and its web view is added
 * to component_lyt. onDestroy detaches that view again.
 */
package com.belroria.blue.webview.react_component.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belroria.blue.R;
import com.belroria.blue.activity.BlueActivity;

import com.belroria.blue.infra.InfraUtils;

import unnamed.CalendarWebController;
import unnamed.StringResolver;
import unnamed.UiUtils;

public class CalendarComponentActivity extends BlueActivity {
    /** The uuid of the account whose calendar opens; the default account's without it. */
    public static final String EXTRA_ACCOUNT = "account";

    public WebView webView;

    /**
     * The OK button and a cancel by back or outside tap both finish the given activity, so the
     * user does not stay on an empty calendar screen; with a null activity only the dialog closes.
     */
    public final void showNotSupportedDialog(Activity activity) {
        final StringResolver stringResolver = StringResolver.getInstance();
        String title = stringResolver.getString("calendar_not_supported_title", R.string.calendar_account_error_title);
        String message = stringResolver.getString("calendar_not_supported_message", R.string.calendar_not_supported_message);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Ok", (dialog, which) -> {
            if (activity != null) {
                activity.finish();
            }
        }).setOnCancelListener(dialog -> {
            if (activity != null) {
                activity.finish();
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_layout);
        setupCalendar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A view can have only one parent, so the controller's web view is detached here, letting
        // a later setupCalendar add it to a new layout.
        ViewGroup parent = findViewById(R.id.component_lyt);
        parent.removeView(webView);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled and closes the screen; other items return false and are
        // left to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }


    public final void setupCalendar() {
        ViewGroup parent = findViewById(R.id.component_lyt);
        UiUtils.setActionBarTitle(this, "Calendar");
        CalendarWebController controller = CalendarWebController.getInstance();
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        // The view is built on the application context rather than this activity, so its context
        // does not reference the activity.
        controller.createWebView(getApplicationContext());
        controller.openCalendar(this, account != null ? account : InfraUtils.getDefaultAccount().getUuid());
        // Checked only after openCalendar, since that call is what decides whether any calendar
        // exists for the account.
        if (controller.isNoCalendars()) {
            showNotSupportedDialog(this);
        } else {
            controller.getBridge().setActivity(this);
            webView = controller.getWebView();
            // Layout params are replaced before adding, so the view fills component_lyt whatever
            // params it carried before.
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(webView);
        }
    }


}
