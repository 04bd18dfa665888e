package strings

import res.R

/** The app's strings by name (each field is the R value of the same name). */
object StringResources {
    @JvmField val like_feedback_message = R.string.like_feedback_message
    @JvmField val toxic_warning_message = R.string.toxic_warning_message
}
