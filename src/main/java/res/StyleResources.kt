package res

/** The app's styles by name (each field is the R value of the same name). */
object StyleResources {
    @JvmField val bottomSheetDialogTheme = R.style.bottomSheetDialogTheme
}
