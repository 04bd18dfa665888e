package flipboard.service

import flipboard.model.ConfigSetting

/** The config accessor ([configSetting]) under the object name some callers use. */
object ConfigLoader {
    @JvmStatic
    fun getConfigSetting(): ConfigSetting = configSetting

    @JvmStatic
    fun getConfig(): ConfigSetting = configSetting
}

/** The config accessor as a function. */
fun getConfig(): ConfigSetting = configSetting

/** The config accessor as a function, under its other name. */
fun getConfigSetting(): ConfigSetting = configSetting
