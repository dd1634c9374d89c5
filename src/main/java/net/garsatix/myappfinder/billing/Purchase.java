package net.garsatix.myappfinder.billing;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import timber.log.Timber;

/**
 * One purchase as the billing service reports it: its JSON data and the store's signature of it.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String publicKey;
    private final String sku;

    public Purchase(String originalJson, String signature, String publicKey) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.publicKey = publicKey;
        this.sku = new JSONObject(originalJson).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    /**
     * True only when the signature verifies against the app's public key (SHA1withRSA).
     */
    public boolean verifySignature() {
        if (TextUtils.isEmpty(signature) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(originalJson.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception ex) {
            Timber.w(ex, "purchase signature not verified");
            return false;
        }
    }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
