/*
 * Checks three library helpers the app links against: Glide's ImageHeaderParserUtils as it walks a
 * parser list, Fresco's native JPEG transcoder loader, and ReaderUtilsKt text reading. parserFor
 * builds fake parsers that each claim one leading byte and consume four bytes of any stream they
 * inspect. If the utilities failed to rewind the stream between parsers, a later parser would see
 * the wrong byte and give a wrong answer.
 */
package helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.facebook.imagepipeline.nativecode.NativeJpegTranscoderSoLoader;
import com.facebook.soloader.SoLoader;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import textio.ReaderUtilsKt;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
  /** Knows one image kind by its first byte; reads four bytes of the header. */
  private static ImageHeaderParser parserFor(int firstByte, int orientation, ImageHeaderParser.ImageType type) {
    return new ImageHeaderParser() {
      // Reading four bytes advances the stream, so a later parser sees the true first byte only if
      // the caller resets or buffers the stream between parsers.
      private boolean matches(InputStream in) throws IOException {
        byte[] header = new byte[4];
        int read = in.read(header);
        // read > 0 covers an empty stream, where read returns -1 and header[0] would still be the
        // zero fill.
        return read > 0 && (header[0] & 0xff) == firstByte;
      }

      @Override public ImageHeaderParser.ImageType getType(ByteBuffer buffer) {
        return (buffer.get(0) & 0xff) == firstByte ? type : ImageHeaderParser.ImageType.UNKNOWN;
      }

      @Override public ImageHeaderParser.ImageType getType(InputStream in) throws IOException {
        return matches(in) ? type : ImageHeaderParser.ImageType.UNKNOWN;
      }

      @Override public int getOrientation(InputStream in, ArrayPool pool) throws IOException {
        return matches(in) ? orientation : -1;
      }

      @Override public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
        // The ByteBuffer orientation path is not exercised, so it always reports -1, Glide's
        // unknown orientation.
        return -1;
      }
    };
  }

  @Test
  public void imageHeaderLookupAsksEachParserFromTheStreamStart() throws IOException {
    List<ImageHeaderParser> parsers = Arrays.asList(
        parserFor(0x89, 1, ImageHeaderParser.ImageType.PNG), parserFor(0xFF, 6, ImageHeaderParser.ImageType.JPEG));
    byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 0};
    // markSupported is forced to false, so the utilities must wrap the stream themselves to rewind
    // it. The PNG parser reads four bytes and rejects 0xFF, and the JPEG parser must still see
    // 0xFF first to report orientation 6.
    InputStream unmarkable = new FilterInputStream(new ByteArrayInputStream(jpeg)) {
      @Override public boolean markSupported() { return false; }
    };
    assertEquals(6, ImageHeaderParserUtils.getOrientation(parsers, unmarkable, new LruArrayPool()));
    assertEquals(ImageHeaderParser.ImageType.JPEG, ImageHeaderParserUtils.getType(parsers, new ByteArrayInputStream(jpeg), new LruArrayPool()));
    assertEquals(ImageHeaderParser.ImageType.PNG, ImageHeaderParserUtils.getType(parsers, ByteBuffer.wrap(new byte[] {(byte) 0x89, 0x50})));
    // No parser claims first byte 1, so the result is -1.
    assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, new ByteArrayInputStream(new byte[] {1, 2, 3}), new LruArrayPool()));
    // A null stream must give -1 rather than throw.
    assertEquals(-1, ImageHeaderParserUtils.getOrientation(parsers, (InputStream) null, new LruArrayPool()));
  }

  @Test
  public void nativeLibraryLoadIsTriedAgainAfterItFails() {
    SoLoader.init(null, false);
    // Two rounds check that a failed load is not recorded as done: each call to ensure must try
    // again and throw UnsatisfiedLinkError naming native-imagetranscoder.
    for (int attempt = 0; attempt < 2; attempt++) {
      try {
        NativeJpegTranscoderSoLoader.ensure();
        fail("no such library here");
      } catch (UnsatisfiedLinkError expected) {
        assertTrue(expected.getMessage().contains("native-imagetranscoder"));
      }
    }
  }

  @Test
  public void readerHelpersReadAllTextAndLines() {
    assertEquals("one\ntwo\n", ReaderUtilsKt.readText(new StringReader("one\ntwo\n")));
    // readLines keeps the empty middle line and adds no trailing empty entry when the text has no
    // final newline. Empty input gives an empty list.
    assertEquals(Arrays.asList("one", "", "three"), ReaderUtilsKt.readLines(new StringReader("one\n\nthree")));
    assertTrue(ReaderUtilsKt.readLines(new StringReader("")).isEmpty());
  }
}
