/*
 * Exposes an account authenticator to the system: each bind creates a new
 * AccountAuthenticatorBinder for this service and returns its binder.
 */
package com.belroria.blue.ics.Accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AccountAuthenticatorBinder;

public class AuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        final AccountAuthenticatorBinder authenticator = new AccountAuthenticatorBinder(this);
        return authenticator.getIBinder();
    }
}
