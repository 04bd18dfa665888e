package resources

/** Resource ids by name (each field is the R value of the same name). */
object Layout {
}
