package ql

import res.R

/** Resource ids by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val username_current = R.string.username_current
    @JvmField val username_optional = R.string.username_optional
    @JvmField val username_required = R.string.username_required
    @JvmField val username_too_short = R.string.username_too_short
    @JvmField val username_too_long = R.string.username_too_long
    @JvmField val username_invalid = R.string.username_invalid
    @JvmField val username_checking = R.string.username_checking
    @JvmField val username_taken = R.string.username_taken
    @JvmField val username_available = R.string.username_available
}
