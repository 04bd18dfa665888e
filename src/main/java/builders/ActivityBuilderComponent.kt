package builders

import android.app.Activity

/**
 * Builds an activity component for one activity, which must be given before [build].
 */
interface ActivityBuilderComponent {
    fun activity(activity: Activity): ActivityBuilderComponent

    fun build(): bl.a_2
}
