package com.belroria.blue.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.belroria.blue.BluePreferences;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.infra.models.InfraFolder;

import unnamed.MailAccount;
import unnamed.UiUtils;

/**
 * The home-screen widget that shows the unread count of one account's inbox. Each widget's
 * account uuid is kept in "unread_widget_configuration.xml" under "unread_widget.&lt;widget id&gt;".
 */
public class UnreadWidgetProvider extends AppWidgetProvider {
    public static final String PREFS_NAME = "unread_widget_configuration.xml";
    public static final String PREF_PREFIX = "unread_widget.";

    /** Redraws every unread widget. */
    public static void updateAllWidgets(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, UnreadWidgetProvider.class));
        if (ids == null || ids.length == 0) {
            return;
        }
        Intent intent = new Intent(context, UnreadWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /** Called when the unread counts change. */
    public static void updateUnreadWidget(Context context) {
        updateAllWidgets(context);
    }

    /** The account uuid configured for a widget, or null. */
    public static String getAccountUuid(Context context, int widgetId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(PREF_PREFIX + widgetId, null);
    }

    /**
     * The unread count shown for an account (the default one where the widget names none): its
     * inbox's unread messages as the engine last counted them, 0 when unknown.
     */
    public static int getUnreadCount(Context context, String accountUuid) {
        BluePreferences preferences = BluePreferences.getPreferences(context);
        MailAccount account = accountUuid != null ? preferences.getAccount(accountUuid) : preferences.getDefaultAccount();
        InfraFolder[] folders = account == null ? null : account.getInfraFolders();
        if (folders != null) {
            for (InfraFolder folder : folders) {
                if (folder.type == InfraFolder.FolderType.inbox) {
                    return folder.unreadCount;
                }
            }
        }
        return 0;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int widgetId : appWidgetIds) {
            int count = getUnreadCount(context, getAccountUuid(context, widgetId));
            RemoteViews views = new RemoteViews(context.getPackageName(), android.R.layout.simple_list_item_1);
            views.setTextViewText(android.R.id.text1, String.valueOf(count));
            String accountUuid = getAccountUuid(context, widgetId);
            BluePreferences preferences = BluePreferences.getPreferences(context);
            MailAccount account = accountUuid != null ? preferences.getAccount(accountUuid) : preferences.getDefaultAccount();
            if (account != null) {
                // A tap opens the inbox of the account counted.
                views.setOnClickPendingIntent(android.R.id.text1, PendingIntent.getActivity(context, widgetId,
                        MessageList.createAccountIntent(context, account), UiUtils.immutable(PendingIntent.FLAG_UPDATE_CURRENT)));
            }
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        for (int widgetId : appWidgetIds) {
            editor.remove(PREF_PREFIX + widgetId);
        }
        editor.apply();
    }
}
