// Stands in for the cast SDK's CastDevice (play-services-cast is not served); handed to message
// callbacks, no member used.
package com.google.android.gms.cast;

public final class CastDevice {
}
