package app.cache

import android.content.ContextWrapper
import android.view.View
import flipboard.activities.FlipboardActivity

/** The screen this view is shown in; throws when it is not one of the app's screens. */
fun View.getActivityFromView(): FlipboardActivity {
    var context = context
    while (context !is FlipboardActivity) {
        context = (context as? ContextWrapper)?.baseContext ?: throw IllegalStateException("View is not in a FlipboardActivity")
    }
    return context
}
