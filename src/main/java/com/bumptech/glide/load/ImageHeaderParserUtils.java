/*
 * Finds an image's orientation or type by asking each header parser in list order and returning
 * the first real answer, meaning anything other than -1 or UNKNOWN. Each public method wraps its
 * source in an OrientationReader or TypeReader. The shared loops call that reader once per parser.
 * A reader must leave its source at the same starting point after each parser, so every parser
 * sees the same bytes. The stream forms do this by marking once and resetting, and the descriptor
 * forms by rewinding the descriptor.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public abstract class ImageHeaderParserUtils {

    /**
     * Each parser gets its own stream opened from rewinder.rewindAndGet()'s file descriptor, rather
     * than one stream that is marked and reset.
     */
    public static int getOrientation(List<ImageHeaderParser> list, ParcelFileDescriptorRewinder rewinder,
            ArrayPool byteArrayPool) throws IOException {
        // The reader builds a new buffered stream over the descriptor for each parser, so one
        // parser's reads never move the position another parser starts from.
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                int orientation;
                try {
                    inputStream = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.getOrientation(inputStream, byteArrayPool);
                } catch (Throwable th) {
                    // inputStream is still null when building the stream threw, so there is
                    // nothing to close.
                    if (inputStream != null) {
                        try {
                            // Close failures are dropped so that the parser's own Throwable is the
                            // one rethrown.
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    // rewinder.rewindAndGet() is also called on the failure path before rethrowing,
                    // so it runs once after each parser whether or not the parser throws.
                    rewinder.rewindAndGet();
                    throw th;
                }
                // Success path: close quietly, rewind for the next parser, then return the parsed
                // value.
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        // A null stream gives -1, the same result as no parser finding an orientation.
        if (inputStream == null) {
            return -1;
        }
        // Every parser must read from the mark, so a stream without mark support is wrapped in a
        // RecyclableBufferedInputStream that buffers with arrays from byteArrayPool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // The read limit is 5242880 bytes (5 × 1024 × 1024). Under the InputStream contract, reset
        // may fail if a parser reads past it.
        inputStream.mark(5242880);
        // inputStream is reassigned above, so the anonymous class captures this never-reassigned
        // copy instead.
        InputStream inputStream2 = inputStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(inputStream2, byteArrayPool);
                } finally {
                    // reset in finally returns the stream to the mark even when the parser throws.
                    inputStream2.reset();
                }
            }
        });
    }

    private static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader reader)
            throws IOException {
        // Parsers run in list order and the first result other than -1 wins. For example, results
        // -1, 6, 3 return 6 and never call the third parser. An empty list returns -1.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int orientation = reader.getOrientationAndRewind(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list,
            ParcelFileDescriptorRewinder rewinder, ArrayPool byteArrayPool) throws IOException {
        // Uses the same per-parser stream, close and rewind steps as the descriptor form of
        // getOrientation, but calls getType.
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    inputStream = new RecyclableBufferedInputStream(
                            new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    type = imageHeaderParser.getType(inputStream);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw th;
                }
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
                rewinder.rewindAndGet();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool byteArrayPool) throws IOException {
        // A null stream gives UNKNOWN, the same result as no parser recognising the data.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, byteArrayPool);
        }
        // Same 5242880-byte mark as the stream form of getOrientation; each parser's read is reset
        // back to it.
        inputStream.mark(5242880);
        InputStream inputStream2 = inputStream;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getType(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Every parser gets the same buffer object, and nothing here restores its position between
        // parsers.
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(buffer);
            }
        });
    }

    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader reader)
            throws IOException {
        // Parsers run in list order and the first type other than UNKNOWN wins. An empty list
        // returns UNKNOWN.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = reader.getTypeAndRewind(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * An implementation reads with one parser and must leave the source ready for the next parser
     * in the list.
     */
    private interface OrientationReader {
        int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
