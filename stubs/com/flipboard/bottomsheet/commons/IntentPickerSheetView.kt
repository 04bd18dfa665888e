// Stand-in for the bottom-sheet library's intent picker (com.flipboard:bottomsheet-commons), which
// Maven Central does not serve. A real view written from the project's callers: it lists the
// activities that can take an intent (from the package manager), plus any mixins, filtered and
// sorted as asked, under a title, and tells the listener which one was tapped.
package com.flipboard.bottomsheet.commons

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** A sheet that lists the targets of [intent] and reports the one the user picks. */
open class IntentPickerSheetView(
    context: Context,
    private val intent: Intent,
    titleRes: Int,
    private val listener: OnIntentPickedListener
) : LinearLayout(context) {

    /** One target: its label, icon and component; [tag] carries the caller's own data (mixins). */
    open class ActivityInfo(val icon: Drawable?, val label: String, val componentName: ComponentName) {
        var tag: Any? = null

        /** [intent] sent to this target only. */
        fun getConcreteIntent(intent: Intent): Intent = Intent(intent).setComponent(componentName)
    }

    fun interface OnIntentPickedListener {
        fun onIntentPicked(activityInfo: ActivityInfo)
    }

    /** Says whether a target is listed. */
    fun interface Filter {
        fun include(info: ActivityInfo): Boolean
    }

    private var filter: Filter = Filter { true }
    private var mixins: List<ActivityInfo> = emptyList()
    private var sortMethod: Comparator<ActivityInfo> = compareBy { it.label }
    private val list = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        addView(TextView(context).apply {
            setText(titleRes)
            setPadding(PADDING, PADDING, PADDING, PADDING)
        })
        addView(ScrollView(context).apply { addView(list) })
    }

    fun setFilter(filter: Filter) {
        this.filter = filter
    }

    /** Targets listed besides the activities that take the intent. */
    fun setMixins(mixins: List<ActivityInfo>) {
        this.mixins = mixins
    }

    fun setSortMethod(sortMethod: Comparator<ActivityInfo>) {
        this.sortMethod = sortMethod
    }

    /** The listed targets, filtered and sorted. */
    fun targets(): List<ActivityInfo> {
        val pm = context.packageManager
        val found = pm.queryIntentActivities(intent, 0).map {
            ActivityInfo(it.loadIcon(pm), it.loadLabel(pm).toString(),
                ComponentName(it.activityInfo.packageName, it.activityInfo.name))
        }
        return (found + mixins).filter { filter.include(it) }.sortedWith(sortMethod)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        list.removeAllViews()
        for (target in targets()) {
            list.addView(TextView(context).apply {
                text = target.label
                gravity = Gravity.CENTER_VERTICAL
                setCompoundDrawablesRelativeWithIntrinsicBounds(target.icon, null, null, null)
                compoundDrawablePadding = PADDING
                setPadding(PADDING, PADDING, PADDING, PADDING)
                setOnClickListener { listener.onIntentPicked(target) }
            })
        }
    }

    private companion object {
        const val PADDING = 24
    }
}
