/*
 * Status strip shown over a message list. It inflates its layout, colors itself from the current
 * theme, and shows the selected account's sync status, a quiet-time moon icon, an info button and
 * a manual refresh button. The constructor stores the new view as the static instance that
 * getInstance returns. setAccount stores the account and decides whether the refresh button shows.
 * invalidate then reads sync status and time from the ConversationListStore, may prompt
 * reauthentication, and updates the text, moon icon and info button before redrawing. Taps on the
 * strip or on the refresh button act on the hosting context when it is a MessageList.
 */
package com.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belroria.blue.Blue;
import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.activity.StatusBarInfo;

import java.util.Calendar;

import unnamed.AccountReauthHelper;
import unnamed.AnalyticsLogger;
import unnamed.AppContext;
import unnamed.ConversationListStore;
import android.support.v4.app.FragmentTransaction;
import unnamed.Logger4;
import unnamed.MailAccount;
import unnamed.UiUtils;

public class StatusBarView extends FrameLayout implements View.OnClickListener {
    public final TextView statusText;
    public final ImageView moonIcon;
    public final ImageView infoButton;
    public final ImageView refreshButton;

    public final Context context;
    /**
     * Source of the sync status and last sync time read on each invalidate. It is taken once from
     * ConversationListStore.getDefaultView when the view is built.
     */
    public final ConversationListStore statusProvider = ConversationListStore.getDefaultView();

    /**
     * Null until setAccount is called. While it is null, invalidate leaves the status text alone,
     * passes true to setInfoButtonVisible and shows no moon icon.
     */
    public MailAccount account;

    public StatusBarView(Context context) {
        super(context);

        // Any StatusBarView built later replaces this one as the static instance.
        StatusBarView.instance = this;
        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.status_bar_view, this);

        statusText = (TextView) findViewById(R.id.status_bar_view_tv);
        moonIcon = (ImageView) findViewById(R.id.status_bar_view_ic);
        final ImageView accountIcon = (ImageView) findViewById(R.id.status_bar_view_account);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.status_bar_view_progress);
        infoButton = (ImageView) findViewById(R.id.status_bar_info_btn);
        refreshButton = (ImageView) findViewById(R.id.status_bar_manual_refresh);

        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click acts only when the view's context is itself a MessageList; any other
                // context makes the refresh tap do nothing.
                if (StatusBarView.this.context instanceof MessageList) {
                    ((MessageList) StatusBarView.this.context).refreshManually();
                }
            }
        });
        setOnClickListener(this);
        // Colors come from a theme wrapper over the application context with the app's chosen
        // theme, not from the view's own context. Because resolveRefs is true, typedValue.data
        // holds the final color.
        final Context styleContext = new ContextThemeWrapper(AppContext.get(), Blue.getBlueThemeResourceId());
        Resources.Theme theme = styleContext.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.account_status_bar_bg_color, typedValue, true);
        int bgColor = typedValue.data;
        // A fresh TypedValue is used for the text color so no field from the background lookup
        // carries over.
        typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.account_status_bar_text_color, typedValue, true);
        int textColor = typedValue.data;

        UiUtils.setViewBackground(findViewById(R.id.status_bar_view_lyt),
                new ColorDrawable(bgColor));
        statusText.setTextColor(textColor);
        // Only the BLACK theme switches separators: the flat one when tabs are docked to the
        // bottom, the material one otherwise. Other themes keep the layout's defaults.
        if (Blue.getBlueTheme() == Blue.Theme.BLACK) {
            if (Blue.isDockTabsToBottom()) {
                findViewById(R.id.seperator_material).setVisibility(GONE);
                findViewById(R.id.seperator_flat).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.seperator_material).setVisibility(VISIBLE);
                findViewById(R.id.seperator_flat).setVisibility(GONE);
            }
        }
    }

    public static StatusBarView instance;

    public static StatusBarView getInstance() {
        return StatusBarView.instance;
    }

    /**
     * Shows the moon icon when the account's schedule is quiet for the current day or time.
     */
    public void updateMoonIcon() {
        final Calendar cal = Calendar.getInstance();
        boolean isMoon;
        // An account that receives around the clock, or no account at all, gets no moon. Otherwise
        // a quiet day sets the flag and being inside quiet time forces it true, so either one
        // alone shows the icon. For example, a quiet Sunday outside quiet hours still shows it.
        if (account != null && !account.isReceiveAroundClock()) {
            isMoon = account.isQuietDay(cal.get(Calendar.DAY_OF_WEEK));
            if (account.isInQuietTime(cal.getTimeInMillis())) {
                isMoon = true;
            }
        } else {
            isMoon = false;
        }
        if (isMoon) {
            TypedValue typedValue = new TypedValue();
            // resolveRefs is false, so data holds the drawable resource id the theme attribute
            // points to, which setImageResource takes.
            getContext().getTheme().resolveAttribute(R.attr.iconMoon, typedValue, false);
            moonIcon.setImageResource(typedValue.data);
            moonIcon.setVisibility(VISIBLE);
        } else if (isMoon) {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.iconHalfMoon, typedValue, false);
            moonIcon.setImageResource(typedValue.data);
            moonIcon.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so neighbouring views do not shift when it hides.
            moonIcon.setVisibility(INVISIBLE);
        }
    }

    public final void setInfoButtonVisible(boolean shouldInfoBeVisible) {
        // Passing true sets the info button to GONE, and passing false makes it VISIBLE.
        if (shouldInfoBeVisible) {
            infoButton.setVisibility(GONE);
        } else {
            infoButton.setVisibility(VISIBLE);
        }
    }

    @Override
    public void invalidate() {
        // Stays true when there is no account.
        boolean showOfflineInd = true;
        if (account != null) {
            final MailAccount.StatusBarEvent status = statusProvider.getSyncStatus();
            final long statusTime = statusProvider.getLastSyncTime();
            // A missing status counts the same as a connection problem.
            showOfflineInd = status == null || status.isConnectionProblem();
            // This check runs on each invalidate, so the reauthentication prompt can be raised
            // again every time the view is invalidated while the critical problem remains.
            if (account.getInfraAccount() != null && account.getInfraAccount().existsCriticalProblem()) {
                AccountReauthHelper.promptReauthPush(account, getContext());
            }
            if (status == null) {
                statusText.setText(null);
            } else {
                statusText.setText(status.getStatusText(account, statusTime, true));
            }
        }
        // Runs with or without an account, before super.invalidate schedules the redraw.
        updateMoonIcon();
        setInfoButtonVisible(showOfflineInd);
        super.invalidate();
    }

    /**
     * Shows the account status details in the hosting message list.
     */
    @Override
    public void onClick(View v) {
        // Hosts that are not a MessageList get no UI change, but the analytics report below still
        // runs for every click.
        if (context instanceof MessageList) {
            if (Blue.isGroupsFeatureEnabled()) {
                MessageList list = ((MessageList) context);
                list.prepareStatusInfo();
                list.statusInfoFragment = new StatusBarInfo.InfoFragment();
                // A failed commit is only logged, and the options menu is refreshed after it
                // anyway.
                try {
                    FragmentTransaction tx = list.getSupportFragmentManager().beginTransaction();

                    tx.replace(android.R.id.tabcontent, list.statusInfoFragment);
                    tx.commit();
                } catch (Exception e) {
                    Logger4.logError(e);
                }
                list.invalidateOptionsMenu();
            } else {
                ((MessageList) context).showStatusInfo();
            }
        }

        AnalyticsLogger.reportAccountsStatus();
    }

    public void setAccount(MailAccount account) {
        // The account must be non-null, because its fetch mode is read right away.
        this.account = account;
        // Clears the previous account's text; the new status is shown once invalidate runs.
        statusText.setText("");

        // Only MANUAL fetch mode shows the refresh button. The moon icon is then moved off the
        // right edge to sit left of that button, so the two do not overlap.
        final boolean manual = account.getFetchMode() == MailAccount.FetchMode.MANUAL;
        refreshButton.setVisibility(manual ? VISIBLE : GONE);

        if (manual) {
            final RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) moonIcon.getLayoutParams();
            UiUtils.removeRuleCompat(lay, RelativeLayout.ALIGN_PARENT_RIGHT);
            lay.addRule(RelativeLayout.LEFT_OF, refreshButton.getId());
        }
    }
}
