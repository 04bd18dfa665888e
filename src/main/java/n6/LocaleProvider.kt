package n6

/** The language (`lang`) and content-guide locale (`locale_cg`) sent with each API request. */
interface LocaleProvider {
    val language: String
    val localeCg: String
}
