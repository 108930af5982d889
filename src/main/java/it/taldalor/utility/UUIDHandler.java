package it.taldalor.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Device identity and purchase hashes. The device id is made once and kept in the preferences.
 */
public class UUIDHandler {

    private static final String PREFS = "uuid_handler";
    private static final String KEY_DEVICE_ID = "device_id";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * A new random control code for each purchase request.
     */
    public static String generateCntrlCd() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * SHA-256, in lower-case hex, of control code, sku and device id joined by '|'.
     */
    public static String getHashSku(String sku, Context context, String cntrlcd) {
        return sha256(cntrlcd + "|" + sku + "|" + getDeviceId(context));
    }

    public static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
