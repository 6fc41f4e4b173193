package com.belroria.blue.ics.Accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belroria.blue.activity.MessageList;

import org.junit.Test;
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
}
