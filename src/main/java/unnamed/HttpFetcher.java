/*
 * Opens HTTP and HTTPS connections with fixed settings, reads response bodies into memory and
 * reports whether a network is active. The constructor creates a TLS socket factory only below API
 * 19, and openConnection applies it to HTTPS connections; on newer levels the platform default
 * stays. readFully is static and closes the stream it reads, after which that connection's body
 * cannot be read again.
 */
package unnamed;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class HttpFetcher extends RequestBase {
    /**
     * Null on API 19 and above, which leaves HTTPS on the platform's default socket factory.
     */
    public final SSLSocketFactory sslSocketFactory;

    @Override
    public final boolean performsInitialization() {
        return false;
    }

    public HttpFetcher(SqlInterface datastore) {
        super(datastore);
        SSLSocketFactory socketFactory = null;
        if (Build.VERSION.SDK_INT < 19) {
            socketFactory = new TlsSocketFactory();
        }
        this.sslSocketFactory = socketFactory;
    }

    /**
     * Copies the whole body into memory in 1024-byte chunks. A read returning 0 or -1 ends the
     * loop, and the stream is closed even when reading throws.
     */
    public static byte[] readFully(HttpURLConnection connection) throws IOException {
        InputStream inputStream = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            inputStream = connection.getInputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read > 0) {
                    out.write(buffer, 0, read);
                } else {
                    return out.toByteArray();
                }
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Throws IOException for URLs whose connection is not HTTP. Configures without connecting: no
     * caching, a 60 s connect timeout, a 61 s read timeout and input enabled. Redirects are not
     * followed, so a 3xx response reaches the caller as is.
     */
    public final HttpURLConnection openConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        if (!(conn instanceof HttpURLConnection)) {
            throw new IOException("Failed to obtain HTTP connection");
        }
        SSLSocketFactory factory = sslSocketFactory;
        if (factory != null && (conn instanceof HttpsURLConnection)) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(factory);
        }
        HttpURLConnection connection = (HttpURLConnection) conn;
        // setUseCaches applies to this connection only, leaving the default for later ones as is.
        connection.setUseCaches(false);
        connection.setConnectTimeout(60000);
        connection.setReadTimeout(61000);
        connection.setInstanceFollowRedirects(false);
        connection.setDoInput(true);
        return connection;
    }

    /**
     * Returns false when no network is active, when the active one is not connected, or when a
     * SecurityException is thrown, which is swallowed.
     */
    public final boolean isNetworkConnected() {
        checkState();
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService("connectivity");
        NetworkInfo ni = null;
        try {
            ni = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
        }
        return ni != null && ni.isConnected();
    }

}
