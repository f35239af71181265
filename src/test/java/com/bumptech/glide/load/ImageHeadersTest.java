/*
 * Checks that ImageHeaders reads orientation and image type by passing the data to a list of
 * ImageHeaderParser instances, here only DefaultImageHeaderParser. The data comes from a plain
 * stream, from a stream without mark support, and from a ByteBuffer, and stream reads borrow
 * arrays from an LruArrayPool. The second test expects -1 and ImageType.UNKNOWN when nothing is
 * found: for non-image bytes, for a null stream and for an empty parser list.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageHeadersTest {

    /** A JPEG whose EXIF (big-endian TIFF, one IFD entry) gives orientation 6. */
    static final byte[] JPEG = {
        (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
        'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
        0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0,
        (byte) 0xFF, (byte) 0xD9
    };

    /**
     * One parser, shared by every call below except the empty-list case at the end.
     */
    private final List<ImageHeaderParser> parsers =
            Collections.singletonList(new DefaultImageHeaderParser());

    @Test
    public void jpegOrientationAndTypeFromStreamAndBuffer() throws Exception {
        LruArrayPool pool = new LruArrayPool();
        // A stream without mark support is wrapped in Glide's buffered stream.
        FilterInputStream noMark = new FilterInputStream(new ByteArrayInputStream(JPEG)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        assertEquals(6, ImageHeaders.getOrientation(parsers, noMark, pool));
        ByteBuffer buffer = ByteBuffer.wrap(JPEG);
        // The same bytes wrapped as a ByteBuffer are expected to give the same orientation.
        assertEquals(6, ImageHeaders.getOrientation(parsers, buffer, pool));
        // Reading the orientation is expected to leave the buffer at position 0, so the same
        // buffer can be read again for the type on the next line.
        assertEquals(0, buffer.position());
        assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaders.getType(parsers, buffer));
        // A fresh stream is used for the type, since the earlier streams have already been read.
        assertEquals(ImageHeaderParser.ImageType.JPEG,
                ImageHeaders.getType(parsers, new ByteArrayInputStream(JPEG), pool));
    }

    @Test
    public void nothingFoundGivesMinusOneAndUnknown() throws Exception {
        byte[] text = "not an image".getBytes();
        assertEquals(-1,
                ImageHeaders.getOrientation(parsers, new ByteArrayInputStream(text), new LruArrayPool()));
        // The cast picks the InputStream overload; a null stream is expected to give -1 rather
        // than throw.
        assertEquals(-1,
                ImageHeaders.getOrientation(parsers, (InputStream) null, new LruArrayPool()));
        // With no parsers at all, even the valid JPEG bytes are expected to come out UNKNOWN.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN,
                ImageHeaders.getType(Arrays.asList(), ByteBuffer.wrap(JPEG)));
    }
}
