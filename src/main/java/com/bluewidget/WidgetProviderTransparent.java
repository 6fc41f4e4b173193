package com.bluewidget;

/**
 * The message-list widget on a transparent background.
 */
public class WidgetProviderTransparent extends WidgetProvider {
    @Override
    public int getLayout() {
        return com.belroria.blue.R.layout.widget_message_list_transparent;
    }
}
