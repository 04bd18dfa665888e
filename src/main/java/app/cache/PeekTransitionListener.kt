package app.cache

import android.animation.ArgbEvaluator
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout
import sheet.SheetTransformer

/**
 * Upper bound of the dim alpha, reached only when the sheet is dragged to the full parent height.
 */
private const val MAX_DIM = 0.7f

/**
 * Will scale the background view and translate when the bottom sheet starts
 * being dragged to peek.
 */
internal class PeekTransitionListener(
        /**
         * Scale of the animated view when the sheet is fully peeked
         */
        private val startScale: Float,
        private val animatedView: View,
        /**
         * Translated x for the animated view when the sheet is fully peeked
         */
        private val startTranslationX: Float,
        /**
         * Translated y for the animated view when the sheet is fully peeked
         */
        private val startTranslationY: Float,
        private val views: List<View>,
        /**
         * Drawable whose color is moved from [startColor] to [endColor]
         * as the sheet peeks.
         */
        private val background: ColorDrawable,
        private val evaluator: ArgbEvaluator,
        private val startColor: Int,
        private val endColor: Int) : SheetTransformer {

    override fun getDimAlpha(translation: Float, maxTranslation: Float,
                             peekedTranslation: Float, parent: BottomSheetLayout,
                             view: View): Float {
        // Dim stays 0 until the sheet passes the peek point, then grows linearly: height 800,
        // peeked 400, translation 600 gives 200 / 400 * 0.7 = 0.35.
        return Math.max(translation - peekedTranslation, 0f) /
                (parent.height - peekedTranslation) *
                MAX_DIM
    }

    /**
     * Ratio is translation over peeked translation, capped at 1. At ratio 0 the view is untouched;
     * at 1 it reaches the start scale and translation.
     */
    override fun transformView(translation: Float, maxTranslation: Float, peekedTranslation: Float, parent: BottomSheetLayout, view: View) {
        // Ratio from [0..1], this will be used to map [max...min]
        val ratio = Math.min(translation / peekedTranslation, 1f)

        // Map to scale, falling back to 1 when the result is not finite.
        var scale = 1 - (1 - startScale) * ratio
        // Example: startScale 0.9 at ratio 0.5 gives 0.95.
        if (scale.isNaN() || scale.isInfinite()) {
            scale = 1f
        }

        // Translate
        animatedView.translationX = startTranslationX * ratio
        animatedView.translationY = startTranslationY * ratio
        animatedView.scaleX = scale
        animatedView.scaleY = scale

        // Change alpha to unhide behind content
        for (currentView in views) {
            // Views fade as the sheet peeks: alpha 1 at ratio 0, 0 at ratio 1.
            currentView.alpha = (1 - ratio)
        }

        // Evaluate dim background color
        background.color = evaluator.evaluate(ratio, startColor, endColor) as Int
    }
}
