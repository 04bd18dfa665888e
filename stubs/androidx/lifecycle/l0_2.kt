// Stand-in for AndroidX's SavedStateHandle as the obfuscated name androidx.lifecycle.l0_2 that
// app.di.DaggerComponents uses for the view-model component's one builder input. AndroidX's
// SavedStateHandle (lifecycle-viewmodel-savedstate) is served but final, and Java code cannot
// see a Kotlin typealias, so this small class carries the served handle.
package androidx.lifecycle

/**
 * The saved state of the view model a view-model component is built for.
 */
class l0_2(val handle: SavedStateHandle)
