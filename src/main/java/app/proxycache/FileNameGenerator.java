package app.proxycache;

/**
 * Define in which way names should be generated when store files in cache directory.
 *
 */
public interface FileNameGenerator {

    /**
     * Maps a URL to a file name used in the cache directory.
     */
    String generate(String url);
}
