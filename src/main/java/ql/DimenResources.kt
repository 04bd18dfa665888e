package ql

/** Resource ids by name (each field is the R value of the same name). */
object DimenResources {
    @JvmField val flip_config_dimension = R.dimen.flip_config_dimension
}
