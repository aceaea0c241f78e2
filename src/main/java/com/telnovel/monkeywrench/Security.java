package com.telnovel.monkeywrench;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a Play purchase: its JSON must carry a SHA1withRSA signature made by the app's key.
 */
public class Security {

    // base64PublicKey is the base64 X.509 key; signature is base64. Any bad input gives false.
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // Empty key, data or signature fail before any key parsing or signature work is tried.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            App.log("verifyPurchase: missing key, data or signature.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the JSON as received, so the data must
            // not be reparsed or reformatted before this check.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                App.log("verifyPurchase: signature does not match.");
                return false;
            }
            return true;
        } catch (Exception e) {
            // A bad key, a malformed base64 string or an unknown algorithm all end here as false
            // rather than escaping to the caller.
            App.log("verifyPurchase: bad key or signature: " + e);
            return false;
        }
    }
}
