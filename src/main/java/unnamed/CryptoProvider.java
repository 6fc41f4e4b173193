package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The PGP app an account hands encryption and signature work to (the account's cryptoApp, "apg"
 * by default). The message screen passes every activity result here first; only a result of a
 * request this provider started is its own.
 */
public class CryptoProvider {
    public final String app;
    /** Request code of the crypto app activity started last; -1 while none is pending. */
    public int pendingRequestCode = -1;

    public CryptoProvider(String app) {
        this.app = app;
    }

    public static CryptoProvider forApp(String app) {
        return new CryptoProvider(app == null ? "" : app);
    }

    public String getApp() {
        return app;
    }

    /**
     * True when the result answers the request this provider is waiting for; the request is then
     * done. A cancelled request leaves the PGP data as it was.
     */
    public boolean handleActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data, PgpData pgpData) {
        if (pendingRequestCode == -1 || requestCode != pendingRequestCode) {
            return false;
        }
        pendingRequestCode = -1;
        if (resultCode == Activity.RESULT_OK && fragment instanceof PgpSupport.Callback && pgpData != null) {
            ((PgpSupport.Callback) fragment).onPgpDataLoaded(pgpData);
        }
        return true;
    }
}
