// Stand-in for Compose's obfuscated AnnotatedString: the same class under the short name.
package w1

/** Compose's [androidx.compose.ui.text.AnnotatedString] under its obfuscated name. */
typealias b_2 = androidx.compose.ui.text.AnnotatedString
