// Stand-in for Coil's obfuscated singleton holder (coil.Coil, served as io.coil-kt:coil): hands out
// the app-wide image loader.
package k4

import android.content.Context
import coil.Coil
import coil.ImageLoader

/** Coil's [Coil] singleton under its obfuscated name. */
object g_2 {
    /** The app's shared image loader ([Coil.imageLoader]). */
    fun a(context: Context): ImageLoader = Coil.imageLoader(context)
}
