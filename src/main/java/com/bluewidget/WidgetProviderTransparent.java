package com.bluewidget;

public class WidgetProviderTransparent extends WidgetProvider {
}
