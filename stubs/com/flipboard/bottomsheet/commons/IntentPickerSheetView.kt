// Stand-in for the bottom-sheet library's intent picker (com.flipboard:bottomsheet-commons), which
// is not served. It does the same work plainly: it lists the activities that can take the intent
// (less those the filter drops, plus the mixins), in the given order, as rows of labels under a
// title, and tells the listener which one was picked.
package com.flipboard.bottomsheet.commons

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

/** A sheet that lists the activities able to handle an intent. */
class IntentPickerSheetView(
    context: Context,
    private val intent: Intent,
    titleRes: Int,
    private val listener: OnIntentPickedListener,
) : LinearLayout(context) {

    /** One activity (or mixin) the user can pick. */
    class ActivityInfo(val icon: Drawable?, val label: String, val componentName: ComponentName) {
        /** Anything the app keeps with a mixin (e.g. an account). */
        var tag: Any? = null

        /** The intent aimed at this activity. */
        fun getConcreteIntent(intent: Intent): Intent = Intent(intent).setComponent(componentName)
    }

    fun interface OnIntentPickedListener {
        fun onIntentPicked(activityInfo: ActivityInfo)
    }

    fun interface Filter {
        fun include(info: ActivityInfo): Boolean
    }

    private var filter: Filter = Filter { true }
    private var mixins: List<ActivityInfo> = emptyList()
    private var sortMethod: Comparator<ActivityInfo> = Comparator { left, right -> left.label.compareTo(right.label) }

    init {
        orientation = VERTICAL
        addView(TextView(context).apply {
            if (titleRes != 0) setText(titleRes)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        })
    }

    fun setFilter(filter: Filter) {
        this.filter = filter
    }

    fun setMixins(mixins: List<ActivityInfo>) {
        this.mixins = mixins
    }

    fun setSortMethod(sortMethod: Comparator<ActivityInfo>) {
        this.sortMethod = sortMethod
    }

    /** The rows in the order shown. */
    fun items(): List<ActivityInfo> {
        val pm = context.packageManager
        val found = pm.queryIntentActivities(intent, 0).map {
            ActivityInfo(it.loadIcon(pm), it.loadLabel(pm).toString(), ComponentName(it.activityInfo.packageName, it.activityInfo.name))
        }
        return (mixins + found).filter { filter.include(it) }.sortedWith(sortMethod)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        while (childCount > 1) removeViewAt(1)
        for (info in items()) {
            addView(TextView(context).apply {
                text = info.label
                setPadding(0, 24, 0, 24)
                setOnClickListener { listener.onIntentPicked(info) }
            })
        }
    }
}
