package app.cache

/** The logger of video playback ("video", off unless turned on in the logs settings). */
object VideoLogging {
    val log: Logger = Logger.create("video")
}
