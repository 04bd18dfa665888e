package app.cache

/** Reports [throwable] to the crash reports as a non-fatal, with [message] saying what failed. */
fun logToServer(throwable: Throwable, message: String?) = logNonFatal(throwable, message)
