package common

/** Hears that stored settings (such as the device id) were loaded or saved. */
fun interface SettingsListener {
    fun onSettingsChanged()
}
