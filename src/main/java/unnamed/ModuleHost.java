package unnamed;

import java.security.cert.X509Certificate;

/**
 * The app as its modules see it.
 */
public final class ModuleHost {

    private ModuleHost() {
    }

    /**
     * What a module asks of the app: recipient texts split into entries, the session id, results
     * and messages to report, and the issuer shown for a certificate.
     */
    public interface Callbacks {
        ParsedEntry[] parseEntries(String text);

        String getSessionId();

        void handleResult(ResultPayload result);

        void showMessage(String messageKey);

        String getCertificateIssuer(X509Certificate certificate);
    }
}
