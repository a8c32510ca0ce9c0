/*
 * Stand-in for part of the card and carrier payment SDK, which no registry reached here serves.
 * A billing service is not rebuilt: only the members that the SDK's two real files call.
 */
package mp.lib;

import com.braintreegateway.encryption.Braintree;

/** The SDK's public key for card data. */
public class EncryptionKey {
    private final String publicKey;

    public EncryptionKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /** The encryption for the key, or null without one. */
    public Braintree a() {
        return publicKey == null ? null : new Braintree(publicKey);
    }
}
