/*
 * Finds an image's orientation or type by trying each ImageHeaderParser in turn over one of three
 * sources: a file-descriptor rewinder, an InputStream or a ByteBuffer. Each public method wraps
 * its source in a one-method reader that runs one parser and then puts the source back at its
 * start. It hands that reader to getOrientationInternal or getTypeInternal, which own the loop and
 * stop at the first known answer. Restoring the source after every parser is what lets later
 * parsers, and the caller, read the same bytes again.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Holds no state; every member is static or a nested interface.
 */
public abstract class ImageHeaders {
  
  /**
   * Runs one parser against a shared source; returning -1 tells getOrientationInternal to try the
   * next parser.
   */
  public interface OrientationReader
  {
    /**
     * Implementations own all source handling, since getOrientationInternal only sees the int each
     * call returns.
     */
    int getOrientation( ImageHeaderParser parser ) throws IOException;
  }

  /**
   * Exposes the orientation from the given {@link ParcelFileDescriptorRewinder} containing image data by
   * delegating to the given {@link ImageHeaderParser ImageHeaderParsers} using the given byte array pool
   * to read image data.
   *
   * @return The orientation reported by the first parser that finds one, or -1 if no orientation data
   * could be read.
   * @throws IOException Thrown if an error occurs while parsing one of the orientations.
   */
  public static int getOrientation(
          List<ImageHeaderParser> parsers,
          final ParcelFileDescriptorRewinder rewinder,
          final ArrayPool byteArrayPool)
          throws IOException {
    // Each parser gets its own FileInputStream on the rewinder's descriptor rather than one shared
    // stream.
    return getOrientationInternal(
            parsers,
            new OrientationReader()
            {
              @Override
              public int getOrientation(ImageHeaderParser parser) throws IOException
              {
                // Stays null if building the stream throws, so the finally block skips is.release()
                // in that case.
                RecyclableBufferedInputStream is = null;
                // rewindAndGet runs before the stream is built, so each parser reads from the
                // start of the descriptor. Nothing here closes the stream or the descriptor;
                // release only gives the wrapper's array back to byteArrayPool.
                try {
                  is =
                          new RecyclableBufferedInputStream(
                          new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                          byteArrayPool);
                  // Any result, including -1, passes through the finally block before it leaves.
                  return parser.getOrientation(is, byteArrayPool);
                  } finally
                {
                  if (is != null) {
                    is.release();
                    }
                    // rewinder.rewindAndGet() is called again after every parser, whether it
                    // returned or threw.
                    rewinder.rewindAndGet();
                }
              }
            }
    );
  }

  /**
   * Exposes the orientation from the given input stream by delegating to the given
   * {@link ImageHeaderParser ImageHeaderParsers} using the given byte array pool to read image data.
   *
   * @return The orientation reported by the first parser that finds one, or -1 if the stream is null
   * or no orientation data could be read.
   * @throws IOException Thrown if an error occurs while parsing one of the orientations.
   */
  public static int getOrientation(
          final List<ImageHeaderParser> parsers,
          final InputStream is,
          final ArrayPool byteArrayPool)
          throws IOException {
    if (is == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    // toUse is final so that the anonymous reader below can capture it.
    final InputStream toUse;
    // mark is called unconditionally below, so a stream without mark support is wrapped in
    // RecyclableBufferedInputStream first.
    if (is.markSupported()) {
      // The caller's own stream is used directly, so after the call it sits at the mark set below
      // rather than wherever the parsers stopped reading.
      toUse = is;
    } else {
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Mark the current position before we start reading so that we can reset it later.
    toUse.mark(5242880);

    // The mark limit above is 5 * 1024 * 1024 = 5242880 bytes (5 MiB). Under InputStream.mark,
    // reset may fail if a parser reads more than that before it returns.
    return getOrientationInternal(
            parsers,
            new OrientationReader() {
              @Override
              public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                  // Every parser gets this same stream object, unlike the rewinder form; the reset
                  // below is what gives each parser the same starting bytes.
                  return parser.getOrientation(toUse, byteArrayPool);
                } finally {
                  // Reset in finally so the next parser, and the caller, see the stream at the
                  // marked position even when a parser throws.
                  toUse.reset();
                }
              }
            });
  }

  /**
   * Exposes the orientation from the given {@link ByteBuffer} containing image data by delegating
   * to the given {@link ImageHeaderParser ImageHeaderParsers} using the given byte array pool to read
   * image data.
   *
   * @return The orientation reported by the first parser that finds one, or -1 if the buffer is null
   * or no orientation data could be read.
   * @throws IOException Thrown if an error occurs while parsing one of the orientations.
   */
  public static int getOrientation(
          final List<ImageHeaderParser> parsers,
          final ByteBuffer buffer,
          final ArrayPool byteArrayPool)
          throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    return getOrientationInternal(
            parsers,
            new OrientationReader() {
              @Override
              public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                  // The buffer is passed as is, not duplicated, so every parser reads the same
                  // object and depends on the rewind in finally to start from the same place.
                  return parser.getOrientation(buffer, byteArrayPool);
                } finally {
                  // ByteBufferUtil.rewind runs on the buffer after each parser, including when the
                  // parser throws.
                  ByteBufferUtil.rewind(buffer);
                }
              }
            });
  }

  /**
   * Parsers are tried in list order and the first result other than -1 wins, so an empty list
   * returns -1. An IOException from any parser ends the search and propagates.
   */
  public static int getOrientationInternal(
          List<ImageHeaderParser> parsers, OrientationReader extractor)
          throws IOException {
    // size is read once before the loop, so the list must not change while the parsers run.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      int result = extractor.getOrientation(parser);
      // For example, if the parsers return -1, 6 and 3, the first result is skipped, 6 is returned
      // and the third parser never runs.
      if (result != ImageHeaderParser.UNKNOWN_ORIENTATION) {
        return result;
      }
    }
    return ImageHeaderParser.UNKNOWN_ORIENTATION;
  }

  /**
   * Exposes the type from the given {@link ParcelFileDescriptorRewinder} containing image data by
   * delegating to the given {@link ImageHeaderParser ImageHeaderParsers} using the given byte array pool
   * to read image data.
   *
   * @return {@link com.bumptech.glide.load.ImageHeaderParser.ImageType#UNKNOWN} if the type could not be obtained
   * otherwise a specific {@link com.bumptech.glide.load.ImageHeaderParser.ImageType}.
   */
  public static ImageHeaderParser.ImageType getType(
          List<ImageHeaderParser> parsers,
          final ParcelFileDescriptorRewinder rewinder,
          final ArrayPool byteArrayPool)
          throws IOException {
    // Same fresh stream per parser and the same cleanup as the rewinder's getOrientation, but
    // parser.getType is asked for the type.
    return getTypeInternal(
            parsers,
            new TypeReader() {
              @Override
              public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream is = null;
                try {
                  is =
                          new RecyclableBufferedInputStream(
                                  new FileInputStream(
                                          rewinder.rewindAndGet().getFileDescriptor()),
                                  byteArrayPool);
                  // Here the pool is used only for the wrapper, since parser.getType takes just
                  // the stream.
                  return parser.getType(is);
                } finally {
                  if (is != null) {
                    is.release();
                  }
                  // Rewinding after the parser, even when it throws, leaves the descriptor at its
                  // start for the next parser and for the next caller.
                  rewinder.rewindAndGet();
                  }
              }
            });
  }

  /**
   * Exposes the type from the given input stream by delegating to the given {@link
   * ImageHeaderParser ImageHeaderParsers} using the given byte array pool to read image data.
   *
   * @return {@link com.bumptech.glide.load.ImageHeaderParser.ImageType#UNKNOWN} if the type could not be obtained, otherwise a specific {@link
   * com.bumptech.glide.load.ImageHeaderParser.ImageType}.
   * @throws IOException Thrown if an error occurs while parsing one of the types.
   */
  public static ImageHeaderParser.ImageType getType(
          final List<ImageHeaderParser> parsers,
          final InputStream is,
          final ArrayPool byteArrayPool)
          throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    final InputStream toUse;
    // A stream that already supports mark is used directly, so the mark set below replaces any
    // mark the caller had placed on it.
    if (is.markSupported()) {
      toUse = is;
    } else {
      toUse = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // Mark the current position before we start reading so that we can reset it later.
    toUse.mark(5242880);

    // Same mark and reset contract as the stream's getOrientation, so each type read starts at the
    // marked position.
    return getTypeInternal(
            parsers,
            new TypeReader() {
              @Override
              public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                  return parser.getType(toUse);
                } finally {
                  // If reset throws, that IOException replaces any exception the parser threw and
                  // ends getTypeInternal's search.
                  toUse.reset();
                }
              }
            });
  }

  /**
   * Exposes the type from the given {@link ByteBuffer} containing image data by delegating to the
   * given {@link ImageHeaderParser ImageHeaderParsers}.
   *
   * @return {@link com.bumptech.glide.load.ImageHeaderParser.ImageType#UNKNOWN} if the type could not be obtained, otherwise a specific {@link
   * com.bumptech.glide.load.ImageHeaderParser.ImageType}.
   * @throws IOException Thrown if an error occurs while parsing one of the types.
   */
  public static ImageHeaderParser.ImageType getType(
          List<ImageHeaderParser> parsers, final ByteBuffer buffer)
          throws IOException {
    if (buffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // Unlike the buffer's getOrientation, no byte pool is passed; parser.getType is given the buffer
    // directly.
    return getTypeInternal(
            parsers,
            new TypeReader() {
              @Override
              public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                  return parser.getType(buffer);
                } finally {
                  ByteBufferUtil.rewind(buffer);
                }
              }
            });
  }

  /**
   * Mirrors getOrientationInternal: list order is priority, the first non-UNKNOWN type wins, an empty list yields
   * UNKNOWN, and exceptions propagate.
   */
  public static ImageHeaderParser.ImageType getTypeInternal(
          List<ImageHeaderParser> parsers, TypeReader extractor)
          throws IOException {
    // size is read once, as in getOrientationInternal.
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser parser = parsers.get(i);
      ImageHeaderParser.ImageType result = extractor.getType(parser);
      // ImageType is an enum, so comparing references is exact; for example, UNKNOWN from the
      // first parser and then JPEG from the second returns JPEG without calling a third parser.
      if (result != ImageHeaderParser.ImageType.UNKNOWN) {
        return result;
      }
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * Type counterpart of OrientationReader; returning UNKNOWN makes getTypeInternal try the next
   * parser.
   */
  public interface TypeReader {
    /**
     * Implementations pass each parser its source and restore the source afterwards;
     * getTypeInternal only compares the results.
     */
    ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
  }
}
