package flipboard.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context

/**
 * Keeps the app's home-screen widgets: at start it looks up the widgets the user has placed.
 */
class FlipboardWidgetManager(context: Context) {
    private val appWidgetManager: AppWidgetManager? = AppWidgetManager.getInstance(context)

    /** The ids of the app's widgets on the home screen. */
    val widgetIds: List<Int> = appWidgetManager?.installedProviders.orEmpty()
        .filter { it.provider.packageName == context.packageName }
        .flatMap { appWidgetManager!!.getAppWidgetIds(ComponentName(context, it.provider.className)).toList() }
}
