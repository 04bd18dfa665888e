package res

/** The app's string by name (each field is the R value of the same name). */
object StringResources {
}
