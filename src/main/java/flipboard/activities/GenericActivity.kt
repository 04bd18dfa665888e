/*
 * Hosts a screen whose content comes from a Presenter chosen by an integer type in the launch
 * intent. onCreate maps the type to a presenter and picks a layout with or without a toolbar. It
 * then applies the presenter's title and fullscreen setting and adds the presenter's view to the
 * content container. Activity results and the page id are handed to the presenter after that.
 */
package flipboard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import flipboard.gui.actionbar.FLToolbar
import app.cache.logNonFatal
import ql.Id
import ql.Layout

class GenericActivity : FlipboardActivity() {

    private var presenter: Presenter? = null

    interface Presenter {
        val pageName: String

        val title: String

        /**
         * Unless a presenter overrides them, screens are fullscreen and have a toolbar.
         */
        val isFullscreen: Boolean
            get() = true

        val hasToolbar: Boolean
            get() = true

        fun createContentView(): View

        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter?.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Type 0 gives ContentPresenter and type 1 gives ListPresenter. A missing extra reads as
        // -1 and, like any other value, is logged as non-fatal, after which the activity finishes
        // with presenter left null.
        val presenter = when (intent.getIntExtra(EXTRA_TYPE, -1)) {
            0 -> ContentPresenter(this)
            1 -> ListPresenter(this)
            else -> {
                logNonFatal(IllegalArgumentException("Invalid presenter type for GenericActivity"))
                finish()
                return
            }
        }
        this.presenter = presenter
        if (presenter.hasToolbar) {
            setContentView(Layout.activity_generic_toolbar)
            val toolbarView = findViewById<FLToolbar>(Id.toolbar)
            setSupportActionBar(toolbarView)
            val title = presenter.title
            // A blank title leaves the toolbar's existing title in place.
            if (!title.isBlank()) {
                toolbarView.title = title
            }
        } else {
            setContentView(Layout.activity_generic)
        }

        isContentViewFullscreen = presenter.isFullscreen

        val container = findViewById<ViewGroup>(Id.flipboard_content)
        container.addView(presenter.createContentView())
    }

    override fun getPageId(): String {
        // Used when no presenter was set, such as after an invalid type.
        return presenter?.pageName ?: "unknown_generic"
    }

    companion object Launcher {

        private const val EXTRA_TYPE = "extra_type"

        /** The same as [start]. */
        fun openPage(context: Context, type: Int) = start(context, type)

        fun start(context: Context, type: Int) {
            context.startActivity(createIntent(context, type))
        }

        fun createIntent(context: Context, type: Int): Intent {
            return Intent(context, GenericActivity::class.java)
                    .putExtra(EXTRA_TYPE, type)
        }
    }

}
