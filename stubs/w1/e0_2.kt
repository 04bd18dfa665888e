// Stand-in for Compose's obfuscated TextStyle: the same class, so styles made under this name go
// wherever Compose takes a TextStyle.
package w1

/** Compose's [androidx.compose.ui.text.TextStyle] under its obfuscated name. */
typealias e0_2 = androidx.compose.ui.text.TextStyle
