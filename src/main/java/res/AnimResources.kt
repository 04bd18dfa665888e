package res

/** The app's anim by name (each field is the R value of the same name). */
object AnimResources {
    @JvmField val enter_transition = R.anim.enter_transition
    @JvmField val exit_transition = R.anim.exit_transition
}
