/*
 * Checks a purchase by rebuilding the RSA public key from the Base64 licence key and verifying the
 * Base64 signature over the signed data; any failure returns false instead of throwing.
 */
package app.playgames;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's receipt against its signature, RSA with SHA1 as Play signs them, with the
 * app's licence public key.
 */
public final class SignatureVerifier {
    /**
     * The app's licence public key, Base64 of its X.509 form, as the Play Console gives it. This
     * project holds none, so every purchase is refused.
     */
    private static final String LICENSE_PUBLIC_KEY = "";

    private SignatureVerifier() {
    }

    public static boolean verifyPurchase(String signedData, String signature) {
        if (LICENSE_PUBLIC_KEY.isEmpty() || signedData == null || signature == null || signature.isEmpty())
            return false;
        try {
            // A malformed Base64 string throws IllegalArgumentException and a bad key spec throws
            // a GeneralSecurityException, so both end in the catch and return false.
            final PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(LICENSE_PUBLIC_KEY, Base64.DEFAULT)));
            final Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers these exact UTF-8 bytes, so any re-encoding of signedData makes
            // verify fail.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
