/*
 * Stand-in for the mail providers' OAuth sign-in services (their sign-in pages and token
 * servers), which are not rebuilt: it asks the user to sign in as the address given and hands back
 * a token for that address, or a refusal when the user cancels. No server is reached.
 */
package com.belroria.blue.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Locale;

public final class ProviderSignIn {
    private ProviderSignIn() {
    }

    /** What a sign-in ends with. */
    public interface Callback {
        void onSignedIn(String email, String token);

        void onRefused(String error);
    }

    /** The token the provider issues for an address. */
    public static String tokenFor(String provider, String email) {
        return provider.toLowerCase(Locale.US).replace(' ', '_') + "-token:" + email.toLowerCase(Locale.US);
    }

    /** Shows the provider's sign-in for the address; the answer comes on the main thread. */
    public static AlertDialog signIn(Activity activity, final String provider, final String email, final Callback callback) {
        return new AlertDialog.Builder(activity)
                .setTitle(provider)
                .setMessage(email)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onSignedIn(email, tokenFor(provider, email));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onRefused("access_denied");
                    }
                })
                .show();
    }
}
