package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object IntegerResources {
    @JvmField val full_name_max_length = R.integer.full_name_max_length
    @JvmField val bio_max_length = R.integer.bio_max_length
}
