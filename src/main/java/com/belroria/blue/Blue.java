package com.belroria.blue;

import android.app.Application;

public class Blue extends Application {
    public static Blue app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
