package res

/** The app's anim by name (each field is the R value of the same name). */
object AnimResources {
    @JvmField val open_enter = R.anim.open_enter
    @JvmField val open_exit = R.anim.open_exit
    @JvmField val close_enter = R.anim.close_enter
    @JvmField val close_exit = R.anim.close_exit
    @JvmField val enter_transition = R.anim.enter_transition
    @JvmField val exit_transition = R.anim.exit_transition
}
