// Stand-in for Coil's obfuscated ImageLoader (coil.ImageLoader, served as io.coil-kt:coil-base):
// the same interface under the short name, used by the mention chips and the comment list.
package k4

/** Coil's [coil.ImageLoader] under its obfuscated name. */
typealias e_2 = coil.ImageLoader
