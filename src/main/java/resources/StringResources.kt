package resources

/** Resource ids by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val login_error = R.string.login_error
    @JvmField val generic_error = R.string.generic_error
    @JvmField val network_error = R.string.network_error
}
