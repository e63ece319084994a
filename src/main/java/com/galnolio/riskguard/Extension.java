/*
 * Models one extension built from exactly two loadable files and a manifest, drawn from an
 * ExtensionSource. The two files resolve under baseDir, while the manifest keeps its given path.
 * The constructor splits the file list into primary and secondary LibraryFile objects. These and
 * the ManifestFile extend LoadableBase, whose isLoadedOnce caches the first load() result.
 * compareVersion reads the versions of both files from this and another Extension to choose a
 * result code. The remaining checks, together with preparation, are delegated to native calls.
 */
package com.galnolio.riskguard;

import com.bangcle.andJni.JniLib1623898157;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class Extension
        implements ExtensionHandle {
    public final LibraryFile primary;
    public final LibraryFile secondary;
    public final ManifestFile manifest;
    public final String baseDir;
    public final String label;
    public final String identifier;
    public ExtensionSource source;

    public int state;
    public boolean enabled;
    public String errorMessage;

    public Extension(ExtensionSource src, String id, String srcDir, String from, List<String> files, boolean enable, String name) {
        source = src;
        baseDir = srcDir;
        label = name;
        identifier = id;

        // Any list that does not hold exactly two names fails construction.
        if (files.size() != 2)
            throw new RuntimeException("invalid number of loadable files");
        // For ["a.so", "b.dex"] n is 1, so primary is b.dex and secondary is a.so. For ["a.dex",
        // "b.so"] n is 0. When the first name is not a .dex, primary is simply the second entry.
        int n = files.get(0).endsWith(".dex") ? 0 : 1;
        // Both arguments are the same name, so parentName equals the file name; LibraryFile
        // rejects names not ending in .so or .dex.
        primary = new LibraryFile(files.get(n), files.get(n));
        secondary = new LibraryFile(files.get(1 - n), files.get(1 - n));
        manifest = new ManifestFile(from);

        state = 0;
        enabled = enable;
        errorMessage = null;
    }

    public void prepare() {
        JniLib1623898157.cV(this, 39);
    }

    public int compareVersion(ExtensionHandle other) {
        // A failed entry check and a non-Extension argument both give 10013 before any version is
        // read.
        if (!checkEntry("compare", 2))
            return 10013;
        if (!(other instanceof Extension))
            return 10013;
        Extension f = (Extension) other;

        int pm = primary.getVersion();
        int sm = secondary.getVersion();
        int po = f.primary.getVersion();
        int so = f.secondary.getVersion();
        String.format(Locale.CHINA, "Extension version comparing<%s>(so : %d, java : %d), <%s>(so : %d, java : %d)", label, sm, pm, f.label, so, po);

        // A version of -1 on either side yields 10013.
        if (pm == -1 || sm == -1 || po == -1 || so == -1) {
            return 10013;
        }
        // For example, versions (3, 5) against (3, 5) return 10013, while (3, 5) against (3, 6)
        // return 10010. Only whether a version differs is checked, not which side is higher.
        if (pm == po && sm == so)
            return 10013;

        return 10010;
    }

    public final boolean verifyWith(ExtensionInfo remote, String name, int id) {
        return JniLib1623898157.cZ(this, remote, name, id, 40);
    }

    public final boolean checkEntry(String module, int id) {
        return JniLib1623898157.cZ(this, module, id, 41);
    }

    public boolean isValid() {
        return JniLib1623898157.cZ(this, 42);
    }

    public boolean isCompatible(ExtensionHandle other) {
        return JniLib1623898157.cZ(this, other, 43);
    }

    public boolean isUpToDate() {
        return JniLib1623898157.cZ(this, 44);
    }

    public boolean isInstalled() {
        return JniLib1623898157.cZ(this, 45);
    }

    public boolean needsUpdate() {
        return JniLib1623898157.cZ(this, 46);
    }

    public boolean isLocked() {
        return JniLib1623898157.cZ(this, 47);
    }

    /**
     * Base for files that are loaded at most once; loaded and result hold the cache that
     * isLoadedOnce fills.
     */
    public static abstract class LoadableBase {
        public boolean loaded = false;
        public boolean result = false;

        public abstract boolean load();

        // runs load() only once and caches its result
        public boolean isLoadedOnce() {
            // If load() throws, loaded stays false, so the next call tries again.
            if (!loaded) {
                result = load();
                loaded = true;
            }
            return result;
        }
    }

    /**
     * An inner class, so each instance reads baseDir from its enclosing Extension.
     */
    public class LibraryFile extends LoadableBase {
        public final String filePath;
        public final String optDir;
        public String parentName;
        public String hash;

        public LibraryFile(String varFile, String fileName) {
            if (!(fileName.endsWith(".so") || fileName.endsWith(".dex"))) {
                throw new RuntimeException("loadable name invalid : " + fileName);
            }
            // With baseDir "/data/ext" and "core.dex", filePath is "/data/ext/core.dex" and optDir
            // is "/data/ext/.opt", the same directory for both files of one extension.
            filePath = String.format("%s/%s", baseDir, fileName);
            optDir = String.format("%s/%s", baseDir, ".opt");
            parentName = varFile;
        }

        @Override
        public boolean load() {
            return JniLib1623898157.cZ(this, 35);
        }

        public boolean isSameFile(LibraryFile library) {
            return JniLib1623898157.cZ(this, library, 36);
        }

        public final boolean isOptimizedValid() {
            return JniLib1623898157.cZ(this, 37);
        }

        public int getVersion() {
            return JniLib1623898157.cI(this, 38);
        }
    }

    public class ManifestFile extends LoadableBase {
        public final String path;
        public String signature;
        public String checksum;
        public JSONObject json;

        /**
         * checksum is not set here, so it starts as null like signature and json.
         */
        public ManifestFile(String uri) {
            path = uri;
            signature = null;
            json = null;
        }

        @Override
        public boolean load() {
            return JniLib1623898157.cZ(this, 34);
        }
    }

    /**
     * Type of the remote description passed to verifyWith.
     */
    public interface ExtensionInfo {
        String getName();

        boolean check();
    }
}
