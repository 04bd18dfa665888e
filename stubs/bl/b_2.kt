// Stand-in for Hilt's activity-retained component type (obfuscated here as bl.b_2), from the hilt-android AAR,
// which is not served.
package bl

/**
 * Marks the activity-retained component (app.di.ManagerComponent). It has no members.
 */
interface b_2
