/*
 * Stand-in for the card encryption library that the payment SDK calls; no registry reached here
 * serves it. It encrypts for real: RSA/ECB/PKCS1Padding with the given public key.
 */
package com.braintreegateway.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Braintree {
    private final String publicKey;

    /** publicKey: an RSA public key, Base64 of its X.509 encoding. */
    public Braintree(String publicKey) {
        this.publicKey = publicKey;
    }

    /** Encrypts the value for the key's owner; the result is Base64. */
    public String a(String value) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("card encryption failed", e);
        }
    }
}
