// Stand-in for Hilt's view-model component type (obfuscated here as bl.d_2), from the hilt-android AAR,
// which is not served.
package bl

/**
 * Marks the view-model component (app.di.FragmentComponent). It has no members.
 */
interface d_2
