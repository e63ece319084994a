/*
 * Callback that receives one file and may fail with an IOException.
 */
package app.proxycache;

import java.io.File;
import java.io.IOException;

public interface FileConsumer {
    void accept(File file) throws IOException;
}
