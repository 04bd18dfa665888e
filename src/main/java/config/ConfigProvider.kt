package config

import flipboard.model.ConfigFirstLaunch
import flipboard.service.FlipboardManager
import json.JsonUtil

/** The app's data files that are read whole, each as its model. */
object ConfigProvider {
    /**
     * The first-launch config: the local copy of firstLaunch.json (shipped in res/raw, kept up to
     * date from the API server), or null when it can't be read.
     */
    fun firstLaunchConfig(): ConfigFirstLaunch? =
        JsonUtil.parseBytes(FlipboardManager.instance.watchFile("firstLaunch.json").readBytes(), ConfigFirstLaunch::class.java)
}
