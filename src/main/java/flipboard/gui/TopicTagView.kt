package flipboard.gui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import util.dpToPx

/**
 * A selectable topic chip: one line of text on a rounded background that shows the selected
 * state; optionally shrinks a little while pressed.
 */
class TopicTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    private var touchScalingEnabled = false

    init {
        if (attrs == null) {
            val padding = context.dpToPx(12f)
            setPadding(padding, context.dpToPx(6f), padding, context.dpToPx(6f))
            setBackgroundResource(ql.DrawableResources.topic_tag_background)
        }
        gravity = Gravity.CENTER
        maxLines = 1
        isClickable = true
    }

    fun setTopicText(topicText: String?) {
        text = topicText
    }

    /** Turns on the press feedback: the chip shrinks to 95% while it is held. */
    fun setTouchScalingEnabled(enabled: Boolean) {
        touchScalingEnabled = enabled
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchScalingEnabled) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> animate().scaleX(0.95f).scaleY(0.95f).setDuration(100L)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> animate().scaleX(1f).scaleY(1f).setDuration(100L)
            }
        }
        return super.onTouchEvent(event)
    }
}
