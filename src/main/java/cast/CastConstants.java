/*
 * Shared constants: a UTF-8 charset and six Api.ClientKey instances. Each key is created once
 * here, so every use of a field refers to the same instance, and the class is abstract because it
 * only holds static fields.
 */
package cast;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.google.android.gms.common.api.Api;

public abstract class CastConstants {

    public static final Charset utf8Charset = StandardCharsets.UTF_8;


    public static final Api.ClientKey sessionClientKey
            = new Api.ClientKey();

    public static final Api.ClientKey controllerClientKey
            = new Api.ClientKey();
    public static final Api.ClientKey channelClientKey
            = new Api.ClientKey();

    public static final Api.ClientKey mediaClientKey
            = new Api.ClientKey();

    public static final Api.ClientKey statusClientKey
            = new Api.ClientKey();

    public static final Api.ClientKey requestClientKey
            = new Api.ClientKey();
}
