// Stand-in for Hilt's fragment component type (obfuscated here as bl.c_2), from the hilt-android AAR,
// which is not served.
package bl

/**
 * Marks the fragment component (app.di.ServiceComponent). It has no members.
 */
interface c_2
