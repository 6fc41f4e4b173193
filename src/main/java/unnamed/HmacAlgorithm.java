/*
 * Lists two HMAC variants; each name() matches a standard JCA Mac algorithm name.
 */
package unnamed;

public enum HmacAlgorithm {
    HmacSHA1, HmacSHA256
}
