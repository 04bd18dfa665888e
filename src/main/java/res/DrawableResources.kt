package res

/** The app's drawable by name (each field is the R value of the same name). */
object DrawableResources {
}
