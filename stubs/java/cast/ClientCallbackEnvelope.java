// Stands in for the cast SDK's client callback wrapper (play-services-cast is not served); the
// status and message tasks take one and keep nothing of it.
package cast;

public final class ClientCallbackEnvelope {
}
