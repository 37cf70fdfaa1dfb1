/*
 * Verifies a purchase signature in one static call: the key is decoded and parsed first, then the
 * signature is checked over the UTF-8 bytes of the signed data.
 */
package com.lanrato.riversdk.billing;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of a purchase: SHA1withRSA over the purchase JSON, with the game's
 * Base64 (X.509) public key.
 */
class SignatureVerifier {

    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @return whether the signature is the store's signature of signedData
     * @throws IOException when the public key is not a valid Base64 RSA key
     */
    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        PublicKey key;
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Base64 errors and key parsing errors both become IOException, so a bad key can be
            // told apart from a bad signature, which only returns false.
            throw new IOException("Invalid public key: " + e.getMessage(), e);
        }
        // Checked after the key, so a bad key throws even when there is no data or signature to
        // verify.
        if (signedData == null || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            // Signature objects hold state, so a new one on each call keeps concurrent calls
            // apart.
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(signatureBytes);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // A malformed Base64 signature or a verification error gives false rather than an
            // exception.
            return false;
        }
    }
}
