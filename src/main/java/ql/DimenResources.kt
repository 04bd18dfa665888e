package ql

/** Resource ids by name (each field is the R value of the same name). */
object DimenResources {
}
