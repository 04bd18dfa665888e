package util

import java.io.Closeable
import java.io.File
import java.io.IOException

/** File helpers that never throw: cleanup that may fail quietly. */
object FileUtils {
    /** Deletes [file] (a directory with all it holds); null or missing files are fine. */
    @JvmStatic
    fun delete(file: File?): Boolean = file == null || !file.exists() || file.deleteRecursively()

    /** Deletes [dir] with all it holds. */
    @JvmStatic
    fun deleteRecursively(dir: File): Boolean = delete(dir)

    /** Closes [closeable], ignoring failures. */
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            // Nothing to do: the resource is gone either way.
        }
    }

    /** Deletes the file at [path]; null or "" deletes nothing. */
    @JvmStatic
    fun deleteFile(path: String?): Boolean = path.isNullOrEmpty() || delete(File(path))
}
