/*
 * Generates two RSA key pairs, signs a purchase JSON with SHA1withRSA and checks that
 * Security.verifyPurchase accepts it only against the first pair's Base64 public key and the
 * unchanged data.
 */
package com.obterio.module.billing.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The purchase check: the store's signature of the purchase data, against the app's public key. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void onlyAPurchaseSignedWithTheKeyOfTheAppPasses() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // The second pair stands for a key the app does not hold.
        KeyPair store = generator.generateKeyPair(), other = generator.generateKeyPair();
        // The X.509-encoded public key is Base64 on a single line, with no line breaks.
        String publicKey = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        String purchase = "{\"productId\":\"t4-premium\",\"purchaseState\":0}";

        assertTrue(Security.verifyPurchase(publicKey, purchase, sign(store, purchase)));
        assertFalse(Security.verifyPurchase(publicKey, purchase, sign(other, purchase)));
        // Changing purchaseState after signing has to fail, because the signature covers the exact
        // bytes that were signed.
        assertFalse(Security.verifyPurchase(publicKey, purchase.replace("0}", "1}"), sign(store, purchase)));
        assertFalse(Security.verifyPurchase(publicKey, purchase, ""));
    }

    /**
     * Signs the data's UTF-8 bytes and encodes the signature the same way as the public key.
     */
    private static String sign(KeyPair key, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
