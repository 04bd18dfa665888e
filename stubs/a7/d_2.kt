// Stand-in for the design library's obfuscated font resource class (its R.font), which is not
// served. The library's own typefaces are not to be had, so every entry names one of two
// placeholder fonts in src/main/res/font: a Latin subset of DejaVu Sans (Debian's
// fonts-dejavu-core, free licence) in regular and bold, the weight of each entry picking one.
package a7

/** Font resource ids of the typography styles, under their obfuscated names. */
object d_2 {
    /** Bold titles and headlines. */
    @JvmField val a = designsystem.R.font.placeholder_sans_bold

    /** Medium overline. */
    @JvmField val b = designsystem.R.font.placeholder_sans

    /** Light body text. */
    @JvmField val c = designsystem.R.font.placeholder_sans

    /** Extra-bold headline. */
    @JvmField val d = designsystem.R.font.placeholder_sans_bold

    /** Regular text. */
    @JvmField val e = designsystem.R.font.placeholder_sans

    /** Semi-bold labels and captions. */
    @JvmField val f = designsystem.R.font.placeholder_sans_bold

    /** Black. */
    @JvmField val g = designsystem.R.font.placeholder_sans_bold

    /** Emphasized extra-bold headline. */
    @JvmField val h = designsystem.R.font.placeholder_sans_bold

    /** Emphasized semi-bold headline. */
    @JvmField val i = designsystem.R.font.placeholder_sans_bold
}
