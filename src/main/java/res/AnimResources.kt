package res

/** The app's anim by name (each field is the R value of the same name). */
object AnimResources {
}
