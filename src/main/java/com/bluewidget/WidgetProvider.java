package com.bluewidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;

/**
 * The home-screen widget of the message list: the rows of the inbox, which WidgetService lists.
 * The app asks it to redraw when mail changes.
 */
public class WidgetProvider extends AppWidgetProvider {
    public static final String ACTION_REFRESH = "com.bluewidget.action.REFRESH";

    /** The widgets ids of this provider; a subclass shows the same list in another style. */
    public static int[] getWidgetIds(Context context, Class<? extends WidgetProvider> provider) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, provider));
    }

    /** Sends an update to every widget of the given provider. */
    public static void requestUpdate(Context context, Class<? extends WidgetProvider> provider) {
        int[] ids = getWidgetIds(context, provider);
        if (ids == null || ids.length == 0) {
            return;
        }
        Intent intent = new Intent(context, provider);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /** Redraws the widgets of this provider. */
    public static void updateWidgets(Context context) {
        requestUpdate(context, WidgetProvider.class);
    }

    /** Redraws the widgets of both styles. */
    public static void updateAllWidgets(Context context) {
        requestUpdate(context, WidgetProvider.class);
        requestUpdate(context, WidgetProviderTransparent.class);
    }

    /** The layout the widget's list stands in; the transparent style has its own. */
    public int getLayout() {
        return R.layout.widget_message_list;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), getLayout());
            views.setRemoteAdapter(android.R.id.list, WidgetService.createIntent(context, id));
            // A row's tap opens the list; the row's fill-in names its account and message.
            views.setPendingIntentTemplate(android.R.id.list, PendingIntent.getActivity(context, id,
                    new Intent(context, MessageList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            appWidgetManager.updateAppWidget(id, views);
            appWidgetManager.notifyAppWidgetViewDataChanged(id, android.R.id.list);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_REFRESH.equals(intent.getAction())) {
            updateAllWidgets(context);
            return;
        }
        super.onReceive(context, intent);
    }
}
