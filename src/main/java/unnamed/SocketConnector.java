/*
 * Opens one TCP connection to host and port for a channel named logName, optionally upgrades it to
 * TLS, and carries its traffic as Base64 text. Incoming bytes are encoded and passed to
 * InfraBridge.onTcpData, and sendData decodes before writing. The constructor does the whole
 * connect: it tries every address from InetAddress.getAllByName, then, if none answers, the
 * untried A records of a UiUtils.resolveDns lookup. Each attempt blocks the calling thread until
 * the AsyncServer callback has run. On total failure it reports a TCP error, with a reason taken
 * from a fresh network check, and returns without throwing. A fair lock keeps sendData and
 * startTls from overlapping while connection is swapped for its TLS wrapper.
 */
package unnamed;

import android.util.Base64;

import com.belroria.blue.Blue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Record;

import com.koushikdutta.async.AsyncSSLSocket;
import com.koushikdutta.async.AsyncSSLSocketWrapper;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.future.SimpleFuture;

public class SocketConnector
{
    public AsyncSocket connection;
    public String host;
    public String logName;
    public int port;
    public boolean ssl;
    public boolean trustAllCerts;
    /**
     * Fair, so waiting sendData and startTls calls get the lock in arrival order.
     */
    public Lock lock = new ReentrantLock(true);
    /**
     * Filled by resolveAndConnect so connectViaDns skips addresses already tried.
     */
    public Set<InetAddress> resolvedAddresses = new HashSet<>();

   public SocketConnector(String logName, String host, int port, boolean ssl, boolean trustAllCerts) throws Exception
   {
      this.host = host;
      this.port = port;
      this.logName = logName;
      this.ssl = ssl;
      this.trustAllCerts = trustAllCerts;
      boolean connected = resolveAndConnect();
      if (!connected) {
          // try again with a direct DNS lookup
          UiUtils.DnsLookupResult state = UiUtils.resolveDns(AppContext.getContext(), true, host);
          if (state == UiUtils.DnsLookupResult.DNS_OK) {
              connected = connectViaDns(state);
          }
      }

      if (!connected) {
          // A fresh check picks the reported reason: either no network or all checks failed, or
          // addresses that would not accept the connection.
          UiUtils.NetworkState s = ConnectivityMonitor.getInstance().refreshState(AppContext.getContext());
          if (s == UiUtils.NetworkState.NO_NETWORK_AVAILABLE || s == UiUtils.NetworkState.ALL_PING_FAIL_HTTP_FAIL) {
              InfraBridge.onTcpErrorWithReason(logName, new Exception("Socket ping failed"), s);
          } else {
              InfraBridge.onTcpErrorWithReason(logName, new Exception("failed to connect with available addresses"), s);
          }
          return;
      } else if (!ConnectivityMonitor.getInstance().isConnected()){
          // Even if connected needs an update
          ConnectivityMonitor.getInstance().refreshState(AppContext.getContext());
      }
      // startTls installs the data and end callbacks on the TLS socket itself, so only the plain
      // path calls setupCallbacks here.
      if(ssl) {
         startTls("SSL");
         return;
      }
      setupCallbacks();
   }

    public void appendAddress(StringBuilder sb, InetAddress address) {
        String strAddr = address.toString();
        if (address != null) {
            sb.append(strAddr);
            sb.append(",");
        }
    }

    public void close() {
      connection.close();
    }

   public void sendData(String data)
   {
       // Held so a write cannot run while startTls replaces connection.
       lock.lock();
       try {
           byte[] decodedData = Base64.decode(data, Base64.DEFAULT);
           SimpleFuture<AsyncSocket> future = new SimpleFuture<AsyncSocket>();
           // The future completes on whichever comes first: the socket closes, it becomes writable
           // again, or the write is taken whole at once.
           connection.setClosedCallback(new CompletedCallback() {
               @Override
               public void onCompleted(Exception e) {
                   future.setComplete();
                   connection.setClosedCallback(null);
               }
           });
           connection.setWriteableCallback(new WritableCallback() {
               @Override
               public void onWriteable() {
                   future.setComplete();
                   connection.setWriteableCallback(null);
               }
           });
           ByteBufferList pending = new ByteBufferList(decodedData);
           connection.write(pending);
           if (!pending.hasRemaining()) {
               future.setComplete();
           }
           // Only TLS sends wait for the future; plain sends return right after queuing the write.
           // An ExecutionException is ignored and an interrupt is re-flagged on the thread.
           if (ssl) {
               try {
                   future.get();
               } catch (InterruptedException e) {
                   Thread.currentThread().interrupt();
               } catch (ExecutionException e) {
               }
           }
       } finally {
           lock.unlock();
       }
   }

    public final void setupCallbacks() {
        // Besides notifying InfraBridge, the end callback removes the ThreadedSocketOperation
        // executor kept under logName.
        connection.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                InfraBridge.onTcpEnd(logName);
                ThreadedSocketOperation.removeExecutor(logName);
            }
        });
        connection.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter connection, ByteBufferList buffers) {
                // NO_WRAP keeps the Base64 text on one line.
                String encoded = Base64.encodeToString(buffers.getAllByteArray(), Base64.NO_WRAP);
                InfraBridge.onTcpData(logName, encoded);
            }
        });
    }

    /**
     * Turns the async connect into a blocking call: the semaphore waits until the callback has
     * run, including setupCallbacks on success, and the one-element array carries the success flag
     * out of the anonymous class.
     */
    public boolean connectTo(InetSocketAddress address, String label) {
        try {
            final Semaphore s = new Semaphore(0);
            final boolean[] value = new boolean[]{false};
            final SimpleFuture<AsyncSocket> future = (SimpleFuture<AsyncSocket>) AsyncServer.getDefault().connectSocket(address, new ConnectCallback() {
                @Override
                public void onConnectCompleted(Exception e, AsyncSocket tcpSocket) {
                    if (e != null) {
                        AnalyticsLogger.reportTcpSocketConnectionError(label, address.toString(), port, e, logName);
                    } else {
                        value[0] = true;
                        // The data and end callbacks are in place before the socket reads, so a
                        // server that speaks first is heard.
                        connection = tcpSocket;
                        setupCallbacks();
                    }
                    s.release();
                }
            });
            s.acquire(1);
            connection = future.get();
            if (value[0]) {
                return true;
            }
        } catch (Exception e) {
            // An ExecutionException is skipped because the callback already reported the failed
            // connect; other exceptions, such as an interrupt while waiting, are reported.
            if (!(e instanceof ExecutionException)) {
                AnalyticsLogger.reportTcpSocketConnectionError(label, address.toString(), port, e, logName);
            }
        }
        return false;
    }


    /**
     * Tries each resolved address in order and stops at the first that connects. Failed addresses
     * are collected comma-terminated; when a later one succeeds, the trailing comma is cut and the
     * list is logged with the success index, so A failing then B succeeding gives "A" and index 1.
     * An unknown host triggers a network check, and only an offline result sets the NO_CONNECTION
     * status bar event.
     */
    public boolean resolveAndConnect() {
        try {
            InetAddress[] allAddresses = InetAddress.getAllByName(host);
            StringBuilder triedAdddresses = new StringBuilder();
            int index = 0;
            if (allAddresses != null && allAddresses.length > 0) {
                for (InetAddress address : allAddresses) {
                    try {
                        // Recorded before the attempt, so connectViaDns skips it whether or not it
                        // connected.
                        resolvedAddresses.add(address);
                        if(connectTo(new InetSocketAddress(address, port),
                                "getAllByName")) {
                            if (index > 0 && triedAdddresses.length() > 0) {
                                triedAdddresses.setLength(triedAdddresses.length() - 1);
                                AnalyticsLogger.logSocketNonInitialAddressSuccess(address.toString(),
                                        port, triedAdddresses.toString(), index,
                                        "getAllByName", logName);
                            }
                            return true;
                        } else {
                            appendAddress(triedAdddresses, address);
                            AnalyticsLogger.logSocketConnectError("getAllByName", address.toString(),
                                    port, null, logName);
                        }
                    } catch (Exception ex) {
                        AnalyticsLogger.logSocketConnectError("getAllByName", address.toString(),
                                port, ex, logName);
                    }
                    index++;
                }
            }
        } catch (UnknownHostException e) {
            UiUtils.NetworkState s = ConnectivityMonitor.getInstance().refreshState(AppContext.getContext());
            if (s == UiUtils.NetworkState.NO_NETWORK_AVAILABLE || s == UiUtils.NetworkState.ALL_PING_FAIL_HTTP_FAIL) {
                Blue.setStatusBarEvent(MailAccount.StatusBarEvent.NO_CONNECTION);
                AnalyticsLogger.logSocketNoNetwork(host, "getAllByName", s.name(), logName);
            } else {
                AnalyticsLogger.logSocketConnectError("getAllByName", host, port, e, logName);
            }
        }
        return false;
    }


    /**
     * Uses only A records from the lookup, skips any address resolveAndConnect already tried, and
     * returns true at the first that connects.
     */
    public boolean connectViaDns(UiUtils.DnsLookupResult state) {
        try {
            if (state.records != null ) {
                int length = state.records.length;
                StringBuilder triedAddresses = new StringBuilder();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        Record r = state.records[i];

                        if (r instanceof ARecord) {
                            ARecord addressRecord = (ARecord) r;
                            InetAddress addr = addressRecord.getAddress();
                            if (!resolvedAddresses.contains(addr)) {
                                try {
                                    if(connectTo(new InetSocketAddress(addr, port),  "JavaDNS")) {
                                        if (i > 0 && triedAddresses.length() > 0) {
                                            triedAddresses.setLength(triedAddresses.length() - 1);
                                            AnalyticsLogger.logSocketNonInitialAddressSuccess(addr.toString(),
                                                    port, triedAddresses.toString(), i,
                                                    "getAllByName", logName);
                                        }
                                        return true;
                                    } else {
                                        AnalyticsLogger.logSocketConnectError("JavaDNS", addr.toString(),
                                                port, null, logName);
                                    }
                                } catch (Exception ex) {
                                    AnalyticsLogger.logSocketConnectError("JavaDNS", addr.toString(),
                                            port, ex, logName);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AnalyticsLogger.logSocketConnectError("JavaDNS", host, port, ex, logName);
        }
        return false;
    }

   /**
    * Upgrades the open socket in place while holding the lock. ssl is set first so sendData waits
    * for writes, and the plain data and end callbacks are removed from the raw socket. On
    * handshake failure the plain connection is closed and the cause is rethrown; on success
    * connection becomes the TLS socket and the callbacks are installed on it.
    */
   public void startTls(String protocol) throws Exception
   {
       lock.lock();
       try {
           ssl = true;
           connection.setEndCallback(null);
           connection.setDataCallback(null);

           // Only certificates valid for the host are accepted, whatever trustAllCerts says.
           TrustManager[] trustManagers = null;
           HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

           // The protocol name, SSL when called from the constructor, selects the SSLContext; null
           // key and trust managers in init mean the platform defaults.
           SSLContext sslContext = SSLContext.getInstance(protocol);

           sslContext.init(null, trustManagers, null);

           // The host and port are given to the engine as peer hints for session reuse.
           SSLEngine sslEngine = sslContext.createSSLEngine(host, port);
           final SimpleFuture<AsyncSocket> future = new SimpleFuture<AsyncSocket>();

           AsyncSSLSocketWrapper.handshake(connection, host, port, sslEngine, trustManagers, hostnameVerifier, true,
                   new AsyncSSLSocketWrapper.HandshakeCallback() {
                       @Override
                       public void onHandshakeCompleted(Exception e, AsyncSSLSocket sslSocket) {
                           if (e != null) {
                               future.setComplete(e);
                               close();
                               return;
                           }
                           future.setComplete(sslSocket);
                       }
                   });
           // Blocks until the handshake callback completes the future.
           try {
               connection = future.get();
           } catch (ExecutionException e) {
               // Rethrows the handshake's own exception rather than the ExecutionException
               // wrapping it.
               throw (Exception) e.getCause();
           }

           setupCallbacks();
       } finally {
           lock.unlock();
       }

   }
}
