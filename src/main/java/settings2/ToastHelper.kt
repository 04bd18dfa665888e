package settings2

/** The app's toast helper, under the name the settings screens use without an import. */
typealias ToastHelper = flipboard.gui.ToastHelper
