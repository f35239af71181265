/*
 * Decodes Base64 text with Android's Base64.DEFAULT flag and reads the resulting bytes as UTF-8.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The camera sends the Wi-Fi passphrase (cmd 3029) Base64-encoded.
 */
public class StringCodec {

    /**
     * Throws IllegalArgumentException when the text is not Base64.
     */
    public static String decode(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
