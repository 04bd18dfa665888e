// Stand-in for Hilt's component marker interface (obfuscated here as hl.a_2). Hilt's runtime is
// shipped only in the hilt-android AAR, which is not served, so this plain interface replaces it.
package hl

/**
 * Marks a class as a generated dependency-injection component. It has no members; the app,
 * retained, activity, fragment and view-model components in app.di implement it.
 */
interface a_2
