/*
 * Turns a transport URI into a StoreConfig, picking the decoder by the URI's leading scheme text.
 */
package unnamed;

public abstract class TransportFactory {
  public static StoreConfig create(String uri) {

    StoreConfig transportType = null;
    if (uri == null) {
      throw new IllegalArgumentException("Not a valid transport URI");
    }
    // Prefixes are tested in this order and only as prefixes, so any string starting with "im"
    // becomes a fixed config; null or an unknown prefix throws IllegalArgumentException.
    if (uri.startsWith("smtp")) {
      transportType = SmtpTransport.decodeUri(uri);
    }
    else if (uri.startsWith("webdav")) {
      transportType = WebDavTransport.decodeUri(uri);
    }
    else if (uri.startsWith("ews")) {
      transportType = EwsTransport.decodeUri(uri);
    } else if (uri.startsWith("im")) {
      transportType = new StoreConfig("im", "", 0, SecurityType.NONE, "", "", "", "");
    } else {
      throw new IllegalArgumentException("Not a valid transport URI");
    }
    return transportType;
  }

}
