/*
 * Rebuilds an RSA public key from a Base64 X.509 string and checks a Base64 SHA1withRSA signature
 * over the purchase data's UTF-8 bytes. Missing input, a malformed key or signature, and a
 * mismatch all end in false with a log line.
 */
package com.synotra.LEGOgame.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies that a purchase was signed with the publisher's key.
 */
public class Security {

    private static String tag = "TTF-Security";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    // The publisher's Base64-encoded X.509 RSA public key. It is not known to this project, so it
    // stays empty and every purchase is refused.
    private static final String BASE64_PUBLIC_KEY = "";

    public static boolean verifyPurchase(String signedData, String signature) {
        // TextUtils.isEmpty treats null as empty, so null arguments are refused here before any
        // crypto runs.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)
                || TextUtils.isEmpty(BASE64_PUBLIC_KEY)) {
            Log.e(tag, "Purchase verification failed: missing data, signature or key.");
            return false;
        }

        try {
            PublicKey key = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(key);
            // The data must reach this method byte for byte as it was signed; any change in the
            // string fails the check.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (verifier.verify(Base64.decode(signature, Base64.DEFAULT)))
                return true;
            Log.e(tag, "Signature verification failed.");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(tag, "Purchase verification failed: " + e);
        }
        return false;
    }
}
