package com.belroria.blue.ics.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.IBinder;

import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {
    @Test
    public void addingAnAccountFromTheSystemOpensTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
        IBinder binder = Robolectric.buildService(AuthenticatorService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator"));
        final Bundle[] result = {null};
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) { result[0] = value; }
            public void onRequestContinued() { }
            public void onError(int code, String message) { }
        };

        IAccountAuthenticator.Stub.asInterface(binder)
                .addAccount(response, "com.belroria.blue", null, null, new Bundle());

        Intent open = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(MessageList.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void settingsAccountsFindTheAuthenticatorOfTheAppsAccountType() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ServiceInfo service = app.getPackageManager().getServiceInfo(
                new ComponentName(app, AuthenticatorService.class), PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("account-authenticator", xml.getName());
        assertEquals(app.getString(R.string.provider_package_name),
                xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
    }
}
