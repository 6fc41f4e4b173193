package com.belroria.blue.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belroria.blue.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerRecieverTest {
    @Test
    public void installReferrerOpensItsLaunchUrl() {
        Application app = RuntimeEnvironment.getApplication();
        new InstallReferrerReciever().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=mail&launch_url=https%3A%2F%2Fwww.example.com%2Fwelcome%3Fa%3D1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals("https://www.example.com/welcome?a=1", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
