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
        registry.register(new ByteBufferFetcher.Factory());
        ByteBuffer buffer = ByteBuffer.wrap(new byte[] {1, 2, 3});
        DataRewinder<ByteBuffer> rewinder = registry.build(buffer);
        buffer.get();
        buffer.get();
        ByteBuffer fetched = rewinder.rewindAndGet();
        assertSame(buffer, fetched);
        assertEquals(0, fetched.position());
        rewinder.cleanup();
    }

    @Test
    public void resourceHoldsItsBytesThroughRecycle() {
        byte[] bytes = {4, 5};
        ByteArrayResource resource = new ByteArrayResource(bytes);
        resource.recycle();
        assertSame(bytes, resource.get());
        assertEquals(2, resource.getSize());
    }

    @Test(expected = NullPointerException.class)
    public void nullBytesAreRejected() {
        new ByteArrayResource(null);
    }
}
