/*
 * Reader extensions that copy all text to a Writer, return it as a String, or read it line by line
 * through LineSequence.
 */
package textio

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

/**
 * Reads until read returns -1. Ten thousand chars with the default 8192 buffer take two writes
 * (8192, then 1808) and return 10000. Neither stream is closed.
 */
public fun Reader.copyTo(
    out: Writer,
    bufferSize: Int =
        DEFAULT_BUFFER_SIZE,
): Long {
    var charsCopied = 0L
    val buffer = CharArray(bufferSize)
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

/**
 * constrainOnce makes a second iteration throw IllegalStateException, since the reader can be
 * consumed only once.
 */
public fun BufferedReader.lineSequence(): Sequence<String> =
    LineSequence(this).constrainOnce()

/**
 * use closes the buffered reader, and with it the original, even when action throws.
 */
public fun Reader.forEachLine(action: (line: String) -> Unit) {
    this.buffered().use { reader ->
        reader.lineSequence().forEach(action)
    }
}

/**
 * The reader is closed once all lines are collected, because forEachLine closes it.
 */
public fun Reader.readLines(): List<String> {
    val result =
        ArrayList<String>()
    forEachLine {
        result.add(it)
    }
    return result
}

/**
 * Unlike readLines, this leaves the reader open.
 */
public fun Reader.readText(): String {
    val sw = StringWriter()
    this.copyTo(sw)
    return sw.toString()
}
