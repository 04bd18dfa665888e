package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object DrawableResources {
    @JvmField val tile_rounded_background = R.drawable.tile_rounded_background
}
