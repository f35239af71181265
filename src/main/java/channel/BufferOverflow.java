package channel;

/**
 * Strategy for buffer overflow handling.
 */
public enum BufferOverflow {
    /**
     * Declaration order sets ordinal() and values() order, so reordering changes both.
     */
    SUSPEND,
    DROP_OLDEST,
    DROP_LATEST
}
