package helpers

import android.view.View
import app.cache.getActivityFromView
import flipboard.activities.FlipboardActivity

/** The screen [view] is shown in (the same as View.getActivityFromView of app.cache). */
fun getActivityFromView(view: View): FlipboardActivity = view.getActivityFromView()
