// Stand-in for Hilt's activity component type (obfuscated here as bl.a_2), from the hilt-android AAR,
// which is not served.
package bl

/**
 * Marks the activity component (app.di.ActivityComponent, and the one ActivityBuilderComponent builds). It has no members.
 */
interface a_2
