/*
 * Marks an OkHttp Interceptor as a secure session for HttpClient.
 */
package tls;

import okhttp3.Interceptor;

public interface SecureSession extends Interceptor {
}
