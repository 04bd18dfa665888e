package ids

/** View ids by name (each field is the R value of the same name). */
object IdResources {
    /** The message view of a platform or AppCompat alert dialog. */
    @JvmField val message = android.R.id.message
}
