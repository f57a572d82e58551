/*
 * Signs purchase JSON with a freshly generated 2048-bit RSA key and checks that verifyPurchase
 * refuses the result. It also checks that a malformed signature string is refused.
 */
package com.synotra.LEGOgame.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void refusesSignaturesWithoutThePublisherKey() throws Exception {
        String data = "{\"productId\":\"sku_1\",\"purchaseToken\":\"token_1\"}";
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));

        // The standard encoder's output is the form verifyPurchase decodes with Android's Base64
        // DEFAULT flag.
        assertFalse(Security.verifyPurchase(data, Base64.getEncoder().encodeToString(signer.sign())));
        assertFalse(Security.verifyPurchase(data, "not a signature"));
    }
}
