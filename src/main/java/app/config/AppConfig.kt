package app.config

import app.uiconfig.UiConfig

/** The chat's configuration; today only its [uiConfig]. */
class AppConfig(val uiConfig: UiConfig)
