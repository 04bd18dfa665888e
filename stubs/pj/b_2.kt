// Stand-in for the crash-reporting SDK's obfuscated report attachment (the SDK is not served): a
// named text file to attach to a crash report.
package pj

/** A text attachment: [fileName] holding [text]. */
class b_2 private constructor(val text: String, val fileName: String) {
    companion object {
        /** A text attachment named [fileName]. */
        @JvmStatic
        fun p(text: String, fileName: String): b_2 = b_2(text, fileName)
    }
}
