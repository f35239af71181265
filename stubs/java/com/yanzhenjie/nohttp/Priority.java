// Stand-in for NoHttp's com.yanzhenjie.nohttp.Priority (not served by a registry). A queue runs
// higher priorities first, in declaration order from the last.
package com.yanzhenjie.nohttp;

public enum Priority {
    DEFAULT,
    HIGH,
    HIGHEST
}
