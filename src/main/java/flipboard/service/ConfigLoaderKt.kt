package flipboard.service

import app.cache.logNonFatal
import com.google.gson.reflect.TypeToken
import events.EventBus
import flipboard.model.ConfigSetting
import java.io.File
import json.JsonUtil
import rx.DefaultSubscriber
import util.MapUtils
import util.subscribeOnBackground
import wn.m_2

/**
 * Stays null until a config loads successfully, so the getter keeps retrying until then.
 */
private var loadedConfig: ConfigSetting? = null

val configSubject = EventBus<ConfigSetting>()

private val configLock = Any()

/** The config file whose changes are followed, so each watched file is subscribed to once. */
private var watchedConfigFile: WatchedFile? = null

/** The app's remote settings (config.json); also reached as [config], getConfig() and ConfigLoader. */
val configSetting: ConfigSetting
    get() = synchronized(configLock) {
        // The lock makes the null check and the load one step, so two callers can't both load at
        // once.
        loadedConfig ?: FlipboardManager.instance.watchFile("config.json").run {
            if (watchedConfigFile !== this) {
                watchedConfigFile = this
                changes().E { onConfigFileChanged(it) }.r0()
            }
            // A fallback config is handed out but not kept, so the next call tries to load again.
            loadConfig(this)?.also { setConfig(it) } ?: ConfigSetting().also {
                logNonFatal(IllegalStateException("Didn't have a valid config.json at launch"))
            }
        }
    }

private fun loadConfig(watchedFile: WatchedFile): ConfigSetting? {
    val cachedConfig = File(watchedFile.file().absolutePath + "_processed")
    val lastModefied = watchedFile.lastModifiedInfo().second
    val sharedPreferences = FlipboardManager.instance.sharedPreferences
    // The processed copy is read only if the saved timestamp matches the file's current one and
    // the copy exists. Otherwise the JSON is parsed again.
    if (lastModefied == sharedPreferences.getString("pref_key_config_json_last_modified_timestamp", null) && cachedConfig.exists()) {
        // The file hasn't changed since it was last parsed and cached,
        // so the processed copy can be read instead of parsing the JSON again.
        JsonUtil.readFile(cachedConfig, ConfigSetting::class.java)?.let { return it }
    }
    val data = watchedFile.readBytes()
    val type = object : TypeToken<MutableMap<String, Any>>() {}.type
    val json = try {
        // Empty or malformed JSON returns null, and callers then keep whatever config they already
        // had.
        JsonUtil.parseBytesWithType<MutableMap<String, Any>>(data, type) ?: return null
    } catch (e: Exception) {
        return null
    }
    val idiom = FlipboardManager.instance.idiom()
    // Merge the overrides for the current idiom into the top-level config.
    if (json.containsKey("idioms")) {
        val idioms = MapUtils.getMap(json, "idioms")
        if (idioms.containsKey(idiom)) {
            val idiomMap = MapUtils.getMap(idioms, idiom)
            // Idiom keys overwrite top-level keys with the same name. If top-level has "a": 1 and
            // the idiom has "a": 2, the result has "a": 2. "idioms" is removed only when the
            // current idiom has an entry.
            json.putAll(idiomMap)
            json.remove("idioms")
        }
    }

    return JsonUtil.convertValue(
        JsonUtil.toJsonTree(json),
        ConfigSetting::class.java
    )?.also { setting ->
        // Cache the processed config and remember which version of the file it came from.
        m_2.d0(cachedConfig).subscribeOnBackground().E {
            JsonUtil.writeFile(setting, cachedConfig)
            // The timestamp is saved only after the write succeeds, so a failed write never marks
            // the cache as current.
            FlipboardManager.instance.sharedPreferences.edit()
                .putString("pref_key_config_json_last_modified_timestamp", watchedFile.lastModifiedInfo().second)
                .apply()
        }
                .C {
                    it.printStackTrace()
                }.d(DefaultSubscriber())
    }
}

private fun setConfig(value: ConfigSetting?) {
    loadedConfig = value
    value?.let { configSubject.post(it) }
}

private fun onConfigFileChanged(it: WatchedFile) {
    // A reload that fails leaves the previous config and its observers untouched.
    loadConfig(it)?.let { setConfig(it) }
}

/** The config under the name most callers import. */
val config: ConfigSetting
    get() = configSetting

/**
 * Reads config.json again (e.g. after the idiom changed or a new copy was fetched) and publishes it;
 * a file that can't be read leaves the current config in place. Returns the config now in use.
 */
fun reloadConfig(): ConfigSetting {
    onConfigFileChanged(FlipboardManager.instance.watchFile("config.json"))
    return configSetting
}
