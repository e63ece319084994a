package tls;

import okhttp3.z_2;

public interface SecureSession extends z_2 {
}
