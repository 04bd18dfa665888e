package gallenex

/** Lets the DI graph inject the magazine editor dialog. */
interface GalleNexInjector {
    fun injectGalleNex(dialog: GalleNexDialog)
}

/** The class-name key of the magazine editor's view model in the DI graph. */
object GalleNexClassNames {
    @JvmStatic
    fun names(): String = "flipboard.galleNex.GalleNexViewModel"
}
