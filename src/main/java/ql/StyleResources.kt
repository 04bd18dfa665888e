package ql

/** Style ids by name (each field is the R value of the same name). */
object StyleResources {
    @JvmField val ActionDialogContent = R.style.ActionDialogContent
}
