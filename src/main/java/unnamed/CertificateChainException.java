/*
 * A certificate exception that also carries the X.509 chain being checked, stored as passed, so
 * whoever catches it can inspect that chain.
 */
package unnamed;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

public class CertificateChainException extends CertificateException {

  public X509Certificate[] certificateChain;
  public static final long serialVersionUID = 1103894512106650107L;

  public CertificateChainException (String message, X509Certificate[] certificateChain) {
    super (message);
    setCertificateChain (certificateChain);
  }

  public X509Certificate[] getCertificateChain () {
    return this.certificateChain;
  }

  public void setCertificateChain (X509Certificate[] certificateChain) {
    this.certificateChain = certificateChain;
  }

  /**
   * Calls the no-argument super constructor, so the message stays null and the given exception
   * becomes the cause instead.
   */
  public CertificateChainException (CertificateException ce, X509Certificate[] certificateChain) {
    super.initCause (ce);
    this.setCertificateChain (certificateChain);
  }
}
