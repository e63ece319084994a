/*
 * Supplies extension files from the app's bundled assets. validate() checks that the marker file
 * and each listed entry can be opened, and on failure it records the exception text in
 * errorMessage and returns false. Reading bytes, reading an entry and reporting the source are
 * handed to native calls on this object.
 */
package com.galnolio.riskguard;

import android.content.res.AssetManager;

import com.bangcle.andJni.JniLib1623898157;

import java.io.InputStream;
import java.util.List;

public class AssetSource implements ExtensionSource {
    public final String dir;
    public final AssetManager assets;
    public final String markerFile;
    public final List<String> entries;
    public String errorMessage;

    /**
     * The constructor's argument order (marker before dirName) differs from the field order.
     */
    public AssetSource(AssetManager am, String marker, String dirName, List<String> filePaths) {
        assets = am;
        dir = dirName;
        markerFile = marker;
        entries = filePaths;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public byte[] readBytes(String name) {
        return (byte[]) JniLib1623898157.cL(this, name, 54);
    }

    @Override
    public boolean validate() {
        InputStream f = null;
        try {
            f = assets.open(markerFile);
            f.close();
            // f is reset after each close, so finally sees a non-null stream only when close()
            // itself threw, and it retries that close.
            f = null;

            // An entry "libx.so" with dir "lib" is opened as "lib/libx.so"; other entries such as
            // "a.dex" are opened exactly as listed.
            for (String entry : entries) {
                if (entry.endsWith(".so"))
                    entry = String.format("%s/%s", dir, entry);
                f = assets.open(entry);
                f.close();
                f = null;
            }

            return true;
        } catch (Exception ex) {
            errorMessage = String.format("assets extension is invalid : %s", ex.getLocalizedMessage());
        } finally {
            if (f != null)
                try {
                    f.close();
                } catch (Exception ex) {
                    // A failure here replaces the message already set in the catch block.
                    errorMessage = String.format("assets extension is invalid : %s", ex.getLocalizedMessage());
                }
        }
        return false;
    }

    public final byte[] readEntry(String filePath) {
        return (byte[]) JniLib1623898157.cL(this, filePath, 55);
    }

    @Override
    public String getSource() {
        return (String) JniLib1623898157.cL(this, 56);
    }
}
