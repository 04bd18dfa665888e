package ql

import res.R

/** Theme attribute ids by name (each field is the R value of the same name). */
object AttrResources {
    @JvmField val light_background_color = R.attr.light_background_color
}
