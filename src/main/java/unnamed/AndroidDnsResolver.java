/*
 * Supplies DNS resolver settings on Android, taken from the active network's link properties.
 * initialize needs appContext set beforehand and otherwise throws. With no active network or no
 * link properties it returns early and adds no nameservers. isEnabled lets this provider take part
 * only when the java.vendor property mentions Android.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.config.BaseResolverConfigProvider;

public class AndroidDnsResolver extends BaseResolverConfigProvider {
  private static final Logger logRec = LoggerFactory.getLogger(AndroidDnsResolver.class);

  /**
   * Must be assigned before initialize runs; initialize throws ContextNotSetException while it is
   * null.
   */
  public static Context appContext = null;

  @Override
  public void initialize() throws ContextNotSetException {
    if (appContext == null)
      throw new ContextNotSetException("Context must be initialized by calling setContext");

    final ConnectivityManager cm = appContext.getSystemService(ConnectivityManager.class);

    final Network activeNetwork = cm.getActiveNetwork();
    if (activeNetwork == null)
      return;

    final LinkProperties linkProps = cm.getLinkProperties(activeNetwork);
    if (linkProps == null)
      return;

    final List<InetAddress> servers = linkProps.getDnsServers();
    for (InetAddress addr : servers) {
      // Each DNS server address is paired with port 53, the standard DNS port, because
      // getDnsServers gives addresses only.
      addNameserver(new InetSocketAddress(addr, 53));
    }
    // The link's domain list is split on commas into search paths.
    parseSearchPathList(linkProps.getDomains(), ",");
  }

  @Override
  public boolean isEnabled() {
    return System.getProperty("java.vendor").contains("Android");
  }
}
