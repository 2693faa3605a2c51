/*
 * Turns a BufferedReader into a lazy sequence of lines. hasNext reads one line ahead and caches
 * it, and next hands that line over and clears the cache.
 */
package textio

import java.io.BufferedReader

internal class LineSequence(
    private val reader: BufferedReader,
) : Sequence<String> {
    override fun iterator(): Iterator<String> =
        object : Iterator<String> {
            private var nextValue: String? = null
            private var done = false

            override fun next(): String {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                val answer = nextValue
                nextValue = null
                return answer!!
            }

            // A line is read only when nothing is cached, so repeated hasNext calls do not skip
            // lines. done stops any reads after the first null.
            override fun hasNext(): Boolean {
                if (nextValue ==
                    null &&
                    !done
                ) {
                    nextValue = reader.readLine()
                    if (nextValue ==
                        null
                    ) {
                        done = true
                    }
                }
                return nextValue !=
                    null
            }
        }
}
