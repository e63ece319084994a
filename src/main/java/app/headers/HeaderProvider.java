/*
 * Supplies the extra request headers to use for a given base URL.
 */
package app.headers;

import java.util.Map;

public interface HeaderProvider {

    Map<String, String> headersFor(String baseUrl);
}
