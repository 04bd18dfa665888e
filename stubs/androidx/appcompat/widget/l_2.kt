// Stand-in for AppCompat's obfuscated AppCompatEditText: the same class under the short name
// (the mention field is built from it).
package androidx.appcompat.widget

/** AppCompat's [AppCompatEditText] under its obfuscated name. */
typealias l_2 = AppCompatEditText
