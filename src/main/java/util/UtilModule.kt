package util

import android.content.Context
import coil.Coil
import coil.ImageLoader
import helpers.UtilHelper

/** The app's shared image loader for the screens the DI graph injects. */
object UtilModule {
    @JvmStatic
    fun provideUtil(context: Context): UtilHelper = object : UtilHelper, ImageLoader by Coil.imageLoader(context) {}
}
