/*
 * Computes lowercase hex MD5 digests of UTF-8 text and derives an eight-character value from a
 * base URL and a token by hashing their two digests joined together.
 */
package com.calvaza.ridebook.sync;

import android.support.annotation.NonNull;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    @NonNull
    public static String md5(@NonNull String s) {
        String hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes(Charset.forName("UTF8")));
            byte[] resultByte = digest.digest();
            hash = new String(Hex.encodeHex(resultByte));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "unable to compute checksum.", e);
            // Returns an empty string instead of throwing, so callers always get a non-null value.
            hash = "";
        }
        return hash;
    }
    @NonNull
    public static String calvazaChecksum(@NonNull String baseUrl, @NonNull String token) {
        // Each inner md5 yields 32 hex characters, so the outer input is 64 characters long;
        // substring(6, 14) keeps characters 6 through 13 of the outer digest.
        return md5(md5(baseUrl) + md5(token)).substring(6, 14);
    }
}
