package app.cache

/** The log of magazine changes (items removed, covers promoted). */
object MagazineLog {
    @JvmField
    val log: Logger = Logger.create("magazine")
}
