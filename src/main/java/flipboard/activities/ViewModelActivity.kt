package flipboard.activities

import android.os.Bundle
import androidx.core.view.WindowInsetsControllerCompat

/** A screen whose state lives in a view model ([provideViewModel]). */
abstract class ViewModelActivity : FlipboardActivity() {
    /** The screen's view model. */
    abstract fun provideViewModel(): BaseViewModel

    /** Whether the status bar shows dark icons (for a light background). */
    var isLightStatusBar: Boolean = true
        set(value) {
            field = value
            if (window != null) applyStatusBar()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        provideViewModel()
        applyStatusBar()
    }

    private fun applyStatusBar() {
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = isLightStatusBar
    }
}
