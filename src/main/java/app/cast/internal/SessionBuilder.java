/*
 * Builder for CastSessionConfig, seeded with its shared default instance; the marker is ignored.
 */
package app.cast.internal;

public final class SessionBuilder extends ProtoBuilder implements ProtoMessageOrBuilder {
   public SessionBuilder(BuilderMarker marker) {
      super(CastSessionConfig.getDefaultInstance());
   }

}
