package res

/** The app's id by name (each field is the R value of the same name). */
object Id {
}
