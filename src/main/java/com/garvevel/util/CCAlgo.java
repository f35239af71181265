/*
 * Encrypts strings with a symmetric cipher whose algorithm name, transformation, hex alphabet and
 * input preprocessing all come from the native library loaded in the static block. encryptString
 * runs the password through native content, then encrypt zero-pads the bytes to the cipher block
 * size, encrypts with the current key array and hex-encodes the result. encodeKey hands the
 * sixteen-byte key array to native encode before encrypting.
 */
package com.garvevel.util;

import android.text.TextUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CCAlgo {
    public byte[] key;
    public String tag = "CCAlgo";
    public String hexTable = null;

    private native String algo();

    private native String content(String str);

    private native void encode(byte[] bArr, String str);

    private native String hexConstant();

    private native String trNo();

    // Zero-pads the input up to a multiple of the cipher block size
    public byte[] padToBlock(byte[] in, int blockSize) {
        int length = in.length;
        // For 20 bytes and a block size of 16, valid is 4, so length grows by 12 to 32; an exact
        // multiple, including empty input, keeps its length.
        int valid = length % blockSize;
        if (valid != 0) {
            length += blockSize - valid;
        }
        // New Java arrays are zero-filled, so the copied bytes are followed by zeros up to the new
        // length.
        byte[] copy = new byte[length];
        System.arraycopy(in, 0, copy, 0, in.length);
        return copy;
    }

    public final String encrypt(String input) {
        try {
            byte[] keyBytes = getKey();
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, this.algo());
            Cipher cipher = Cipher.getInstance(this.trNo());
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, keySpec);
            return toHex(cipher.doFinal(padToBlock(input.getBytes(), cipher.getBlockSize())));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final byte[] getKey() {
        // The same array is returned, so changes made through encodeKey are seen by later encrypt
        // calls.
        return key;
    }

    public final String toHex(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuffer hex = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            // The mask drops sign extension: byte 0xA3 (-93) >> 4 is -6, and & 15 gives index 10,
            // while the low nibble gives 3.
            hex.append(getHexTable().charAt((b[i] >> 4) & 15));
            hex.append(getHexTable().charAt(b[i] & 15));
        }
        return hex.toString();
    }

    public final String getHexTable() {
        // The table is fetched from native code on first use and fetched again only while it is
        // still empty.
        if (TextUtils.isEmpty(hexTable)) {
            hexTable = hexConstant();
        }
        return hexTable;
    }

    public final String encryptString(String password) {
        return encrypt(content(password));
    }

    public void encodeKey(String v) {
        encode(key, v);
    }

    static {
        // Runs at class load so the native methods resolve before any instance calls them.
        System.loadLibrary("medialgo");
    }

    public CCAlgo() {
        byte[] initialKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        key = initialKey;
    }
}
