/*
 * Checks that a Base64 SHA1withRSA signature matches signed data under a Base64 X.509-encoded RSA
 * public key. verifyPurchase takes the data and signature from a Message2 and calls verifyWithKey.
 * verifyWithKey rejects empty inputs, decodes the key with decodePublicKey, then calls
 * verifySignature. Failures come back as false, except a missing algorithm, which is thrown
 * unchecked.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class PurchaseVerifier {
    /**
     * Generates a PublicKey instance from a string containing the Base64-encoded public key.
     *
     * @param encodedPublicKey Base64-encoded public key
     * @throws IOException if the key specification is invalid
     */
    public static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // A missing algorithm is thrown unchecked rather than treated as a failed
            // verification. A malformed key becomes IOException, which verifyPurchase turns into
            // false.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that a purchase has been signed by the holder of the private key corresponding to
     * the provided public key.
     */
    public static boolean verifyPurchase(Message2 message, String encodedPublicKey) {
        if(encodedPublicKey == null || encodedPublicKey.isEmpty()) {
            // The public key hasn't been specified.
            return false;
        }

        boolean verifyResult;
        // The signed data and the signature both come from the message; empty or null values are
        // rejected in verifyWithKey.
        String signedData = message.getSignedData();

        try {
            verifyResult = verifyWithKey(encodedPublicKey, signedData, message.getSignature());
        } catch (IOException e) {
            String msg = "Got an exception trying to validate a purchase: " + e;
            verifyResult = false;
        }
        return verifyResult;
    }

    /**
     * Verifies that a signature matches the supplied data using the provided public key.
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData,
                                           String signature) {
        byte[] decodedSignature;
        try {
            // A signature that is not valid Base64 is reported as a mismatch rather than thrown.
            decodedSignature = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        boolean verifyResult;
        try {
            String SIGNATURE_ALGORITHM = "SHA1withRSA";
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset, so the signed data must match the bytes
            // the signer signed.
            sig.update(signedData.getBytes());
            verifyResult = sig.verify(decodedSignature);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException | SignatureException e) {
            verifyResult = false;
        }

        if (!verifyResult) {
            return false;
        }
        return true;
    }

    /**
     * The empty checks run first, so an empty key, data or signature returns false before any
     * decoding.
     */
    public static boolean verifyWithKey(String encodedPublicKey, String signedData,
                                         String signature) throws IOException {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(encodedPublicKey) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key = decodePublicKey(encodedPublicKey);
        return verifySignature(key, signedData, signature);
    }
}
