package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object Layout {
    @JvmField val topic_tag = R.layout.topic_tag
}
