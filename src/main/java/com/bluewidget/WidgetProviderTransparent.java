package com.bluewidget;

/**
 * The message-list widget on a transparent background.
 */
public class WidgetProviderTransparent extends WidgetProvider {
}
