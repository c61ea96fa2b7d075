/*
 * Both methods feed bytes into a fresh MD5 digest and format the 16-byte result with toHex, so the
 * results of either method are comparable strings.
 */
package com.sydera.gimeiwallper.model_comment.utils_http.down;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 as 32 lowercase hex digits: of a string (request signs) or of a file (downloaded APK check).
 */
public class MD5Util {

    public static String md5(String text) {
        MessageDigest digest = newDigest();
        // UTF-8 fixes the bytes, so the same text hashes the same on every device.
        return toHex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    public static String getMD5(File file) throws IOException {
        MessageDigest digest = newDigest();
        InputStream in = new FileInputStream(file);
        try {
            // Reads in 8 KB chunks so a large file is never held in memory whole; the stream is
            // closed even if a read fails.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, lowercase via forDigit: byte -1 (0xFF) gives "ff", and byte 10
            // gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
