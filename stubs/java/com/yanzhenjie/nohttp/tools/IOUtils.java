// Stand-in for NoHttp's com.yanzhenjie.nohttp.tools.IOUtils (not served by a registry).
package com.yanzhenjie.nohttp.tools;

import java.io.Closeable;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
