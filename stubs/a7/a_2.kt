// Stand-in for the design library's obfuscated colour resource class (its R.color), which is not
// served: only the default text colour that the typography code reads, defined in
// src/main/res/values/commentary.xml.
package a7

/** Colour resource ids of the design library, under their obfuscated names. */
object a_2 {
    /** The default text colour of styled text views. */
    @JvmField val m = designsystem.R.color.typography_default_text
}
