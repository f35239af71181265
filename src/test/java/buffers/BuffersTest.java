/*
 * Checks that ByteBufferRewinder, once registered with Glide's DataRewinderRegistry, is chosen for
 * a ByteBuffer and rewinds it in place.
 */
package buffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.data.DataRewinderRegistry;

import java.nio.ByteBuffer;

import org.junit.Test;

public class BuffersTest {

    @Test
    public void glideRewindsAFetchedByteBuffer() throws Exception {
        DataRewinderRegistry registry = new DataRewinderRegistry();
        registry.register(new ByteBufferRewinder.Factory());
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 2, 3});
        // The registry picks a factory by the data's class, so the registered ByteBuffer factory
        // builds this rewinder.
        DataRewinder<ByteBuffer> rewinder = registry.build(buffer);
        buffer.get();
        buffer.get();
        // After two reads the position is 2. rewindAndGet resets it to 0 and returns the same
        // buffer object rather than a copy.
        ByteBuffer fetched = rewinder.rewindAndGet();
        assertSame(buffer, fetched);
        assertEquals(0, fetched.position());
        rewinder.cleanup();
    }
}
