/*
 * Describes the content guide asset: a JSON filename, no bundled path, and tv=1.
 */
package flipboard.service

internal enum class ContentGuideAsset(val filename: String, val bundledAssetPath: String?, val extraParams: Map<String, Any?>) {
    CONTENT_GUIDE(filename = "contentGuide.json", bundledAssetPath = null, extraParams = mapOf("tv" to 1))
}
