package flipboard.activities

import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.browser.customtabs.CustomTabsSession
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.di.graphViewModelFactory
import flipboard.service.AppPreferences
import android.view.ViewGroup
import com.flipboard.bottomsheet.BottomSheetLayout
import android.os.Bundle
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.subjects.PublishSubject
import wn.m_2
import flipboard.app.flipping.FlippingBitmap
import flipboard.gui.AlertBar
import flipboard.gui.ProgressDialogBuilder
import flipboard.gui.Toaster

/**
 * The base of the app's screens: knows whether it is in front, keeps its content full screen when
 * the user asks for it, and hands activity results to the callback given with the request.
 */
open class FlipboardActivity : AppCompatActivity() {
    /** Resumed and not finishing: safe to show dialogs. */
    var isActive = false
        private set

    /** Whether this screen follows the "fullscreen" setting; a screen may opt out in onCreate. */
    var isContentViewFullscreen = true

    private val resultCallbacks = HashMap<Int, (Int, Int, Intent?) -> Unit>()

    /** View models with constructor arguments come from the app's DI graph. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory by lazy {
        graphViewModelFactory(super.defaultViewModelProviderFactory)
    }

    /** The screen's name in usage events. */
    open fun getPageId(): String? = null

    /** The root of the content, below any decoration. */
    val rootView: View
        get() = findViewById(android.R.id.content)

    override fun onResume() {
        super.onResume()
        applyFullscreenSetting()
        isActive = true
    }

    override fun onPause() {
        isActive = false
        super.onPause()
    }

    /** Hides the status bar when the "fullscreen" setting is on and this screen follows it. */
    fun applyFullscreenSetting() {
        val fullscreen = isContentViewFullscreen && AppPreferences.getPreferences().getBoolean("fullscreen", false)
        if (fullscreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Starts an activity for a result; the callback gets (requestCode, resultCode, data). */
    fun launchForResult(intent: Intent, requestCode: Int, callback: (Int, Int, Intent?) -> Unit) {
        resultCallbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        resultCallbacks.remove(requestCode)?.invoke(requestCode, resultCode, data)
    }

    /** The screen's toolbar: the view with the id "toolbar" in its layout. */
    fun toolbar(): androidx.appcompat.widget.Toolbar = findViewById(res.R.id.toolbar)

    /** Sets up the screen's toolbar (its up button). */
    val actionBarHelper: ActionBarHelper by lazy { ActionBarHelper(this) }

    /** Shows [dialog] unless the screen is finishing. */
    fun showDialogSafely(dialog: android.app.Dialog) {
        if (!isFinishing && !isDestroyed) dialog.show()
    }

    /** Closes [dialog] if it is showing and the screen is still there. */
    fun dismissDialogSafely(dialog: android.content.DialogInterface?) {
        if (dialog is android.app.Dialog && dialog.isShowing && !isDestroyed) dialog.dismiss()
    }

    /** Lets the screen leave with a slide to the side (after finish()). */
    fun animateExit() {
        @Suppress("DEPRECATION")
        overridePendingTransition(0, android.R.anim.slide_out_right)
    }

    /** Started from another of the app's screens (not from a link or another app). */
    val launchedByFlipboard: Boolean
        get() = intent?.getBooleanExtra("launched_by_flipboard_activity", true) ?: true

    /** A warmed-up browser session for custom tabs; the app keeps none, so tabs open without one. */
    open fun customTabsSession(): CustomTabsSession? = null

    /** Runs once, the next time this screen comes back to the front. */
    var onResumeAction: (() -> Unit)? = null

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                onResumeAction?.also { onResumeAction = null }?.invoke()
            }
        })
    }

    /** Gets the back press first; returns true when it has used it. */
    fun interface OnBackPressedListener {
        fun onBackPressed(): Boolean
    }

    private val backPressedListeners = ArrayList<OnBackPressedListener>()

    private val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (backPressedListeners.toList().none { it.onBackPressed() }) {
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = backPressedListeners.isNotEmpty()
            }
        }
    }.also { onBackPressedDispatcher.addCallback(this, it) }

    fun addOnBackPressedListener(listener: OnBackPressedListener) {
        backPressedListeners.add(listener)
        backPressedCallback.isEnabled = true
    }

    fun removeOnBackPressedListener(listener: OnBackPressedListener) {
        backPressedListeners.remove(listener)
        backPressedCallback.isEnabled = backPressedListeners.isNotEmpty()
    }

    /** The view given to setContentView (the root when none was given). */
    val contentView: View
        get() = (rootView as ViewGroup).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.firstOrNull { it !is BottomSheetLayout } ?: root
        }

    private var sheetLayout: BottomSheetLayout? = null

    /** The layout that shows bottom sheets over this screen's content; laid over it on first use. */
    val bottomSheetLayout: BottomSheetLayout
        get() {
            val layout = sheetLayout ?: BottomSheetLayout(this).also { sheetLayout = it }
            if (layout.parent == null) {
                (rootView as ViewGroup).addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            return layout
        }

    /** [launchForResult] with activity options (e.g. a start animation). */
    fun startActivityForCallback(intent: Intent, requestCode: Int, callback: (Int, Int, Intent?) -> Unit, options: Bundle? = null) {
        resultCallbacks[requestCode] = callback
        @Suppress("DEPRECATION")
        startActivityForResult(intent, requestCode, options)
    }

    private val permissionResults = HashMap<Int, PublishSubject<Boolean>>()
    private var nextPermissionRequest = 0

    /** Permission requests use codes from here on (lower 16 bits, clear of other requests). */
    private val permissionRequestBase = 0x7000

    /**
     * Asks for [permission], with the system dialog unless it is already granted; emits once
     * whether it is granted, when subscribed.
     */
    fun requestPermission(permission: String): m_2<Boolean> {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) return m_2.d0(true)
        val result = PublishSubject.create<Boolean>()
        return m_2(result.doOnSubscribe {
            val requestCode = permissionRequestBase + nextPermissionRequest++ % 256
            permissionResults[requestCode] = result
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionResults.remove(requestCode)?.let { result ->
            result.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            result.onComplete()
        }
    }

    private var shownLoadingDialog: android.app.Dialog? = null

    /** Starts this screen's loading dialog: set its message, then show it (it replaces an earlier one). */
    fun loadingDialog(): LoadingDialogRequest = LoadingDialogRequest()

    /** Closes the loading dialog, if one is shown. */
    fun dismissLoadingDialog() {
        shownLoadingDialog?.takeIf { it.isShowing && !isDestroyed }?.dismiss()
        shownLoadingDialog = null
    }

    /** The screen's loading indicator (its loading dialog): set whether it shows, then commit. */
    fun getLoadingState(): LoadingState = LoadingState()

    /** Hides the loading indicator. */
    fun hideLoading() = dismissLoadingDialog()

    /** A loading dialog to show: a spinner with a message ("Loading…" unless set). */
    inner class LoadingDialogRequest {
        private var messageResId = res.StringResources.loading_message
        private var cancelable = true

        fun setMessage(messageResId: Int): LoadingDialogRequest = apply { this.messageResId = messageResId }

        fun setCancelable(cancelable: Boolean): LoadingDialogRequest = apply { this.cancelable = cancelable }

        fun show() {
            dismissLoadingDialog()
            if (isFinishing || isDestroyed) return
            shownLoadingDialog = app.dialog.ProgressDialog(this@FlipboardActivity, messageResId).also {
                it.setCancelable(cancelable)
                it.show()
            }
        }
    
        /** The dialog always shows an indeterminate spinner, so this only keeps the call chain. */
        fun setIndeterminate(indeterminate: Boolean): LoadingDialogRequest = this
    }

    /** A change of the loading indicator, applied by [commit]. */
    inner class LoadingState {
        private var visible = false

        fun setVisible(visible: Boolean): LoadingState = apply { this.visible = visible }

        /** Shows the loading dialog (unless one is up already) or closes it. */
        fun commit() {
            if (!visible) dismissLoadingDialog()
            else if (shownLoadingDialog?.isShowing != true) loadingDialog().show()
        }
    }

    /** Receives an activity result (requestCode, resultCode, data) for a screen or dialog. */
    fun interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    /** The bar that tells the user what just happened. */
    val alertBar: AlertBar by lazy { AlertBar(this) }

    /** Whether a bottom sheet can be shown now. */
    val canShowBottomSheet: Boolean
        get() = isActive && !isFinishing

    /** The view a share was started from, if any. */
    var shareSourceView: View? = null

    /** Short messages over this screen. */
    val toast: Toaster by lazy { Toaster(this) }

    /** A progress dialog for a request of this screen. */
    fun progressDialogBuilder(): ProgressDialogBuilder = ProgressDialogBuilder(this)

    /** A picture of the screen's content as shown now, or null when it has no size yet. */
    fun takeScreenshot(): FlippingBitmap? {
        val view = contentView
        if (view.width <= 0 || view.height <= 0) return null
        val bitmap = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
        view.draw(android.graphics.Canvas(bitmap))
        return FlippingBitmap(bitmap)
    }


    /** Whether the base screen's default behaviour (back animation, theme) applies; screens turn it off in onCreate. */
    var defaultBehaviorEnabled: Boolean = true

    /** Tells the screen which section and items its current page shows; screens that keep them override it. */
    open fun onPageItemsChanged(section: flipboard.service.Section?, items: List<flipboard.model.FeedItem>?) {}

    /** Set (before onCreate) by a screen that should finish at once rather than set itself up. */
    var skipCreate = false

    /** Opened from outside the app (a link or another app), not from one of its screens. */
    val launchedExternally: Boolean
        get() = !launchedByFlipboard

    /** Opened the usual way: an explicit intent with no action, or the launcher's. */
    val isStandardLaunch: Boolean
        get() = intent?.action.let { it == null || it == Intent.ACTION_MAIN }

    /** Hides the action bar ([hide]) or shows it again. */
    fun hideActionBar(hide: Boolean) {
        if (hide) supportActionBar?.hide() else supportActionBar?.show()
    }

    /** Paints the window behind the content with [color]. */
    fun setSystemBackground(color: Int) {
        window.decorView.setBackgroundColor(color)
    }

    /** Lets the content draw behind a see-through status bar ([transparent]), or not. */
    fun setStatusBarTransparent(transparent: Boolean) {
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, !transparent)
        if (transparent) window.statusBarColor = android.graphics.Color.TRANSPARENT
    }

    /** The items the screen shows now, for reports about it; null when it shows none. */
    open fun currentItems(): List<flipboard.model.FeedItem>? = null

    /** The section the screen shows, if it shows one. */
    open fun currentSection(): flipboard.service.Section? = null

    init {
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                synchronized(liveActivities) { liveActivities.add(this@FlipboardActivity) }
            }

            override fun onDestroy(owner: LifecycleOwner) {
                synchronized(liveActivities) { liveActivities.remove(this@FlipboardActivity) }
            }
        })
    }

    companion object {
        private val liveActivities = ArrayList<FlipboardActivity>()

        /** Runs [action] on each live (created, not yet destroyed) screen of [type]. */
        @JvmStatic
        fun <T : FlipboardActivity> forEachActivity(type: Class<T>, action: (T) -> Unit) {
            synchronized(liveActivities) { liveActivities.filter(type::isInstance).map(type::cast) }.forEach(action)
        }
    }
}
