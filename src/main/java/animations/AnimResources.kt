package animations

import res.R

/** Animations by name (each field is the R value of the same name, in resource-file form). */
object AnimResources {
    @JvmField val enterAnimation = R.anim.enter_animation
}
