package helpers

import coil.ImageLoader

/** The app's image loader (Coil), as the DI graph names it. */
interface UtilHelper : ImageLoader
