package urlpicker

import flip.urlpicker.FlipComposeDialog
import flip.urlpicker.FlipComposeMagazinePickerDialog
import flip.urlpicker.UrlPickerDialog

/* The fragment-level entry points of the DI graph for the flip compose dialogs. */

interface UrlPickerInjector {
    fun injectUrlPicker(urlPickerDialog: UrlPickerDialog)
}

interface UrlSearchInjector {
    fun injectMagazinePicker(dialog: FlipComposeMagazinePickerDialog)
}

interface UrlPreviewInjector {
    fun injectFlipComposeDialog(dialog: FlipComposeDialog)
}
