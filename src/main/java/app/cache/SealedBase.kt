/*
 * Declares an empty sealed class with no members or state.
 */
package app.cache

sealed class SealedBase
