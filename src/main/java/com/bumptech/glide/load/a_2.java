package com.bumptech.glide.load;

import d4.m_2;

import g4.b_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import m4.s_2;

public abstract class a_2 {

    /**
     * Each parser gets its own stream opened from rewinder.a()'s file descriptor, rather than one
     * stream that is marked and reset.
     */
    public static int a(List list, m_2 parcelFileDescriptorRewinder,
            b_2 byteArrayPool) throws IOException {
        final m_2 rewinder = parcelFileDescriptorRewinder;
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                int orientation;
                try {
                    inputStream = new s_2(
                            new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    orientation = imageHeaderParser.c(inputStream, byteArrayPool);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused) {
                        }
                    }
                    // rewinder.a() is also called on the failure path before rethrowing, so it
                    // runs once after each parser whether or not the parser throws.
                    rewinder.a();
                    throw th;
                }
                // A failing close is ignored so it cannot replace the orientation that was already
                // read.
                try {
                    inputStream.close();
                } catch (IOException unused2) {
                }
                rewinder.a();
                return orientation;
            }
        });
    }

    /**
     * A null stream gives -1 without asking any parser.
     */
    public static int b(List list, InputStream inputStream, b_2 byteArrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // Streams that cannot mark are wrapped before mark() is called, because every parser after
        // the first depends on reset().
        if (!inputStream.markSupported()) {
            inputStream = new s_2(inputStream, byteArrayPool);
        }
        // The read limit is 5,242,880 = 5 × 1024 × 1024 bytes. Under the InputStream contract, a
        // parser that reads past this may make reset() fail.
        inputStream.mark(5242880);
        InputStream inputStream2 = inputStream;
        return c(list, new f_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(inputStream2, byteArrayPool);
                } finally {
                    // Resetting in finally gives the next parser the same starting bytes, even
                    // when this parser throws.
                    inputStream2.reset();
                }
            }
        });
    }

    /**
     * Returns the first result that is not -1, in list order. An empty list or all -1 gives -1,
     * and an exception stops the loop.
     */
    private static int c(List list, f_2 orientationCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = orientationCallback.a((ImageHeaderParser) list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType d(List list, m_2 parcelFileDescriptorRewinder,
            b_2 byteArrayPool) throws IOException {
        final m_2 rewinder = parcelFileDescriptorRewinder;
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                ImageHeaderParser.ImageType b;
                try {
                    inputStream = new s_2(
                            new FileInputStream(rewinder.a().getFileDescriptor()), byteArrayPool);
                    b = imageHeaderParser.b(inputStream);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused2) {
                        }
                    }
                    rewinder.a();
                    throw th;
                }
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
                rewinder.a();
                return b;
            }
        });
    }

    public static ImageHeaderParser.ImageType e(List list, InputStream inputStream, b_2 byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new s_2(inputStream, byteArrayPool);
        }
        inputStream.mark(5242880);
        InputStream inputStream2 = inputStream;
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(inputStream2);
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List list, ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // The buffer's position is not restored between parsers here.
        return g(list, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.a(buffer);
            }
        });
    }

    /**
     * Returns the first type that is not UNKNOWN, in list order. An empty list gives UNKNOWN, and
     * an exception from a parser propagates.
     */
    private static ImageHeaderParser.ImageType g(List list, g_2 typeCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType parse = typeCallback.a((ImageHeaderParser) list.get(i));
            if (parse != ImageHeaderParser.ImageType.UNKNOWN) {
                return parse;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface f_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
