// Stand-in for AppCompat's obfuscated AppCompatTextView: the same class under the short name
// (the read-only mention text is built from it).
package androidx.appcompat.widget

/** AppCompat's [AppCompatTextView] under its obfuscated name. */
typealias c0_2 = AppCompatTextView
