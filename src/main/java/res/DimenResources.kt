package res

/** The app's dimen by name (each field is the R value of the same name). */
object DimenResources {
    @JvmField val floaterElevation = R.dimen.floaterElevation
}
