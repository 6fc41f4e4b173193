package com.bluewidget;

public class WidgetProvider extends android.appwidget.AppWidgetProvider {
}
