/*
 * Declares a contract for reading files from assets and internal storage, copying and deleting
 * files, and reading or resetting per-file JSON metadata. Implementers supply the behaviour, and
 * the @Throws annotations make the checked exceptions visible to Java callers.
 */
package `in`.dortarix.hyperutil

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.json.JSONException
import org.json.JSONObject

interface FileUtilCallback {
    @Throws(IOException::class)
    fun getAssetFileAsInputStream(fileName: String): InputStream
    fun getFileInAssets(fileName: String): ByteArray
    fun getFileInInternalStorage(fileName: String): File
    @Throws(FileNotFoundException::class)
    fun readFileFromInternalStorage(fileName: String): ByteArray
    fun copyFile(source: File, dest: File): Boolean
    @Throws(JSONException::class)
    fun getMetadata(fileName: String): JSONObject
    fun resetMetadata(fileName: String)
    fun deleteFile(fileName: File): Boolean
}
