package flipboard.gui

import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import res.Id
import res.Layout

/** The first-launch cover: the app's welcome and a button to go on. */
class CoverLayout(context: Context) : FrameLayout(context) {
    val continueButton: Button

    init {
        LayoutInflater.from(context).inflate(Layout.cover_layout, this, true)
        continueButton = findViewById(Id.cover_continue_button)
    }
}
