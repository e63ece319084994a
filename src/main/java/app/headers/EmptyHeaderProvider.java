/*
 * Supplies no headers: each call returns a new, empty, mutable map for any base URL.
 */
package app.headers;

import java.util.HashMap;
import java.util.Map;

public class EmptyHeaderProvider implements HeaderProvider {

    @Override
    public Map<String, String> headersFor(String baseUrl) {
        return new HashMap<>();
    }
}
