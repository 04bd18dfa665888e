package app.cache

import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import android.util.Log
import androidx.collection.ArrayMap
import crash.CrashReporter
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.min
import util.FormatUtils
import util.subscribeOnBackground
import wn.m_2
import io.reactivex.rxjava3.disposables.Disposable

class Logger
/**
 * @param name logger name
 * @param isEnabledDefault initial enabled state
 */
internal constructor(val name: String, isEnabledDefault: Boolean) {
    // Persisted only on a real change. Enabled stores name=true and disabled removes the key, so
    // the stored keys are exactly the enabled loggers. init must have run first or logPrefs
    // throws.
    var isEnabled: Boolean = isEnabledDefault
        set(enabled) {
            if (this.isEnabled != enabled) {
                field = enabled
                val loggerPrefs = logPrefs.edit()
                if (field) {
                    loggerPrefs.putBoolean(name, true)
                } else {
                    loggerPrefs.remove(name)
                }
                loggerPrefs.apply()

                val message = FormatUtils.format("%s: logging %s", this.name, if (field) "on" else "off")
                logChunks(LogLevel.DEBUG, message)
            }
        }

    /**
     * Log levels
     */
    enum class LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR
    }

    fun debug(format: String, vararg args: Any) {
        log(Logger.LogLevel.DEBUG, format, *args)
    }

    fun info(format: String, vararg args: Any) {
        log(Logger.LogLevel.INFO, format, *args)
    }

    fun warn(format: String, vararg args: Any) {
        log(Logger.LogLevel.WARN, format, *args)
    }

    fun error(format: String, vararg args: Any) {
        log(Logger.LogLevel.ERROR, format, *args)
    }

    fun debugThrowable(t: Throwable) {
        debug("%-E", t)
    }

    fun warnThrowable(t: Throwable) {
        warn("%-e", t)
    }

    fun errorThrowable(t: Throwable) {
        error("%-E", t)
    }

    /**
     * Write out a prefixed log message.
     * @param level log level
     * @param format format message (see [FormatUtils.format])
     * @param args message arguments
     */
    @Synchronized
    private fun log(level: Logger.LogLevel, format: String, vararg args: Any) {
        // A disabled logger skips formatting entirely. Loggers other than "main" get a "name: "
        // prefix.
        if (this.isEnabled) {
            var formatted = FormatUtils.format(format, *args)
            if (this.name != "main") {
                formatted = FormatUtils.format("%s: %s", this.name, formatted)
            }

            logChunks(level, formatted)
        }
    }

    companion object {
        private val INTERNAL = Logger("internal", false)
        private val LOG_TAG: String = "flip"

        lateinit var logPrefs: SharedPreferences

        /**
         * Captures the previous handler before installing the new one, so crashes still reach it.
         * Each earlier step swallows its own failure, so the previous handler always runs.
         */
        private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

        init {
            Thread.setDefaultUncaughtExceptionHandler { thread, ex ->
                try {
                    CrashReporter.Companion.onUncaughtException(thread, ex)
                } catch (ignore: Throwable) {
                }

                try {
                    RateHelper.onCrash()
                } catch (ignore: Throwable) {
                }

                defaultHandler?.uncaughtException(thread, ex)
            }
        }

        val internal: Logger
            get() = INTERNAL

        /**
         * Lazy init of all known loggers.
         */
        private val loggers by lazy {
            ArrayMap<String, Logger>().apply {
                for (key in logPrefs.all.keys) {
                    Logger(key, true).apply {
                        put(name, this)
                    }
                }
            }
        }

        /**
         * Return a new or existing [Logger] given a logger name, disabled by default.
         *
         * @param name logger name
         * @return the logger
         */
        @JvmStatic
        @Synchronized
        fun getLogger(name: String): Logger {
            return getOrCreate(name, false)
        }

        /**
         * Return a new or existing [Logger] given a logger name and possible initial state.
         *
         * @param name the logger name
         * @param enabled the logger's initial state
         * @return the logger
         */
        @Synchronized
        fun getOrCreate(name: String, enabled: Boolean = false): Logger {
            var logger = loggers[name]

            if (logger == null) {
                logger = Logger(name, enabled)
                loggers.put(name, logger)
            }

            return logger
        }

        /**
         * Touching size only forces the lazy load of loggers, so prefs are read off the caller's
         * thread.
         */
        private fun warmUp() {
            loggers.size
        }

        /**
         * Each read of this property starts a new subscription.
         */
        val warmUpSubscription: Disposable
            get() = m_2.I<Any>().subscribeOnBackground()
                .z { warmUp() }
                .r0()

        /**
         * @return A collection of all current registered logger names
         */
        @get:Synchronized
        val loggerNames: kotlin.collections.Collection<String>
            get() {
                // Returns a sorted copy, so callers never hold the map's live key set.
                val names = ArrayList(loggers.keys)
                names.sort()
                return names
            }

        /**
         * Returns the latest logcat logs for this process ID.
         */
        fun readLogcat(): String? {
            return try {
                // Prints the last 500 lines for this process only in threadtime format, then
                // exits. Returns null if logcat cannot be started.
                val process = Runtime.getRuntime().exec("logcat -d -v threadtime -t 500 --pid=" + Process.myPid())
                try {
                    InputStreamReader(process.inputStream, Charsets.UTF_8).use { it.readText() }
                } finally {
                    process.destroy()
                }
            } catch (ignore: IOException) {
                null
            }

        }

        /**
         * Saves the log preferences.
         * @param context the app context
         */
        @JvmStatic
        @Synchronized
        fun init(context: Context) {
            logPrefs = context.getSharedPreferences("logs", Context.MODE_PRIVATE)
        }

        @JvmField
        val MAIN = Logger("main", true)

        /** The names callers use for the companion, MAIN, getOrCreate and tag. */
        val factory: Companion
            get() = this

        @JvmField
        val main = MAIN

        @JvmField
        val startActivityLog = Logger("start_activity", false)

        fun create(name: String): Logger = getOrCreate(name)

        fun baseTag(): String = tag

        /**
         * Keeps the last [startFrom] characters of [mask] behind an asterisk prefix, or returns "n/a" for null.
         */
        @JvmStatic
        fun mask(startFrom: Int, mask: String?): String {
            return if (mask == null)
                "n/a"
            else {
                val m = if (mask.length > startFrom) mask.substring(mask.length - startFrom, mask.length) else mask
                if (mask.length <= startFrom)
                    "*" + m
                else
                    "****" + m
            }
        }

        val tag: String
            get() {
                return LOG_TAG
            }

        /**
         * Writes at most 2048 chars per entry so logcat does not truncate long messages. For
         * example, 5000 chars become 2048 + 2048 + 904. An empty message writes nothing.
         */
        fun logChunks(level: LogLevel, message: String) {
            val len = message.length
            var i = 0

            while (i < len) {
                val out = message.substring(i, i + min(len - i, 2048))
                when (level) {
                    Logger.LogLevel.DEBUG -> Log.d(Logger.tag, out)
                    Logger.LogLevel.INFO -> Log.i(Logger.tag, out)
                    Logger.LogLevel.WARN -> Log.w(Logger.tag, out)
                    Logger.LogLevel.ERROR -> Log.e(Logger.tag, out)
                }
                i += 2048
            }
        }

        /**
         * Writes a formatted message under the "flipapi" tag, chunking the message if necessary.
         *
         * @param level log level
         * @param format format message (see [FormatUtils.format])
         * @param args message arguments
         */
        @JvmStatic
        fun logStatic(level: LogLevel, format: String, vararg args: Any) {
            // Ignores any logger's enabled state and always writes under "flipapi", using the same
            // 2048-char chunking.
            val formatted = FormatUtils.format(format, *args)
            val len = formatted.length
            var i = 0
            while (i < len) {
                val out = formatted.substring(i, i + min(len - i, 2048))
                when (level) {
                    Logger.LogLevel.DEBUG -> Log.d("flipapi", out)
                    Logger.LogLevel.INFO -> Log.i("flipapi", out)
                    Logger.LogLevel.WARN -> Log.w("flipapi", out)
                    Logger.LogLevel.ERROR -> Log.e("flipapi", out)
                }
                i += 2048
            }
        }

        /** The app's own recent log lines (those under its "flip..." tags) from [readLogcat]; null when logcat can't be read. */
        @JvmStatic
        fun recentLogs(): String? {
            val appLine = Regex("\\s[VDIWEF]\\s+" + tag + "\\w*\\s*:")
            return readLogcat()?.lineSequence()?.filter { appLine.containsMatchIn(it) }?.joinToString("\n")
        }
    }

    /** [debug] under its short name. */
    fun d(format: String, vararg args: Any) = debug(format, *args)

    /** [debug] with a message that is built only when this logger is on. */
    fun debug(message: () -> String) = if (isEnabled) debug("%s", message()) else Unit

    /** Logs [message] as it is, at info level (see [info]). */
    fun log(message: String) = info("%s", message)

    /** [debug] of a plain message. */
    fun d(message: String) = debug("%s", message)

    /** [info] of a plain message. */
    fun i(message: String) = info("%s", message)

    /** [warn] of a plain message. */
    fun w(message: String) = warn("%s", message)
}
