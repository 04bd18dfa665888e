package ql

/** Resource ids by name (each field is the R value of the same name). */
object ColorResources {
    @JvmField val headerAttributionColor = R.color.headerAttributionColor
}
