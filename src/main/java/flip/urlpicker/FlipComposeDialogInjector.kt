package flip.urlpicker

import helpers.UtilHelper

/** What the DI graph sets on the flip compose dialog. */
object FlipComposeDialogInjector {
    @JvmStatic
    fun injectUtilHelper(dialog: FlipComposeDialog, utilHelper: UtilHelper) {
        dialog.imageLoader = utilHelper
    }
}
