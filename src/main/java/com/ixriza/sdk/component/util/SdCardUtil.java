/*
 * saveToSdWithCheck and readFromSdWithCheck meet at the same dir and key, and must use the same
 * Encryptor, whose decrypt undoes encrypt. The check is taken over the encoded text, not the plain
 * value.
 */
package com.ixriza.sdk.component.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Values kept in files on external storage, so they outlive a clear of the app's data. Each file
 * holds one line: the MD5 of the encoded value followed by the encoded value. A file whose check
 * does not match is treated as absent.
 */
public class SdCardUtil {
    private static final String ROOT_DIR = ".ixriza";
    /**
     * The length of EncryptUtil.md5's hex output, so the check ends exactly where the value
     * starts.
     */
    private static final int CHECK_LENGTH = 32;

    /**
     * Encodes a value before it is written and decodes it after it is read.
     */
    public interface Encryptor {
        String encrypt(String value);

        String decrypt(String value);
    }

    /**
     * Keeps the value as it is: the ids stored are plain text, and the check guards them.
     */
    public static class DefaultEncryptor implements Encryptor {
        @Override
        public String encrypt(String value) {
            return value;
        }

        @Override
        public String decrypt(String value) {
            return value;
        }
    }

    private static File getFile(String dir, String key) {
        return new File(new File(Environment.getExternalStorageDirectory(), ROOT_DIR + "/" + dir), key);
    }

    /**
     * The decoded value, or "" when the file is missing, unreadable or fails its check.
     */
    public static String readFromSdWithCheck(String dir, String key, Encryptor encryptor) {
        try (BufferedReader reader = new BufferedReader(new FileReader(getFile(dir, key)))) {
            // Only the first line is read, so an encoded value that itself holds a newline is cut
            // short here and fails the check.
            String content = reader.readLine();
            // Longer than 32 means at least one char of value. A file holding only a check, as
            // saving "" writes, reads back as "".
            if (content != null && content.length() > CHECK_LENGTH) {
                String value = content.substring(CHECK_LENGTH);
                if (content.substring(0, CHECK_LENGTH).equals(EncryptUtil.md5(value))) {
                    // The hash is compared before decoding, so a corrupt or hand-edited file never
                    // reaches decrypt.
                    return encryptor.decrypt(value);
                }
            }
        } catch (IOException e) {
            // A missing file arrives here as FileNotFoundException and is logged only at debug
            // level.
            LogUtil.d("no sd copy of " + key + ": " + e);
        }
        return "";
    }

    /**
     * Failures, such as storage that cannot be written, are logged and otherwise ignored.
     */
    public static void saveToSdWithCheck(String dir, String key, String value, Encryptor encryptor) {
        File file = getFile(dir, key);
        String encoded = encryptor.encrypt(value);
        // Creates the dir folder under .ixriza on first save. FileWriter then replaces any earlier
        // contents rather than appending.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(EncryptUtil.md5(encoded) + encoded);
        } catch (IOException e) {
            LogUtil.e("保存到SD卡失败! " + e);
        }
    }
}
