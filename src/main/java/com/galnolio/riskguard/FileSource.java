/*
 * Supplies extension files from a directory on disk, tied to a key in PrefsStore. validate() fails
 * with a message when the directory is missing, when PrefsStore returns null for storeKey, or when
 * any listed file is absent under the directory. getSource() returns the stored value for
 * storeKey, read without decryption.
 */
package com.galnolio.riskguard;

import com.bangcle.andJni.JniLib1623898157;

import java.io.File;
import java.util.List;

public class FileSource implements ExtensionSource {
    public final File file;
    public final String storeKey;
    public final List<String> fileNames;
    public String errorMessage;

    public FileSource(String dir, String key, List<String> files) {
        file = new File(dir);
        storeKey = key;
        fileNames = files;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public byte[] readBytes(String fileName) {
        return (byte[]) JniLib1623898157.cL(this, fileName, 57);
    }

    @Override
    public boolean validate() {
        String message;
        if (!file.exists()) {
            message = file.getAbsolutePath() + " not exists";
        } else if (PrefsStore.getValue(storeKey, false) == null) {
            message = storeKey + " not found at share preference";
        } else {
            for (String name : fileNames) {
                // Directory "/data/x" and name "a.so" are checked as "/data/x/a.so"; the first
                // missing file stops the loop.
                String path = String.format("%s/%s", file.getAbsolutePath(), name);
                if (!new File(path).exists()) {
                    errorMessage = path + " not exists";
                    return false;
                }
            }
            // An empty fileNames list passes once the directory and key exist.
            return true;
        }
        errorMessage = message;
        return false;
    }

    @Override
    public String getSource() {
        return PrefsStore.getValue(storeKey, false);
    }
}
