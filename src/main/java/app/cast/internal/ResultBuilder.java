/*
 * Builder for Result messages, starting from the shared default Result instance.
 */
package app.cast.internal;

public final class ResultBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
    public ResultBuilder(BuilderMarker marker) {
        super(Result.getDefaultInstance());
    }
}
