/*
 * Lets the user name a magazine, describe it, choose whether it is private and submit it through
 * GalleNexViewModel; a hosting activity shows the same dialog as a full screen. onCreate fills the
 * view model from the argument bundle that the companion factories write, but only when the view
 * model is new. The composables then read and write the view model's state, and the done button
 * calls submit and dismisses once a magazine comes back. The activity shows the dialog on first
 * creation and reattaches the result callback to the dialog's view model after re-creation. It
 * forwards results through setResult and finishes once the dialog is destroyed outside a
 * configuration change.
 */
package gallenex

import android.os.Bundle
import android.view.KeyEvent
import android.widget.Toast

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider

import app.R

import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter

import components.ToolbarIconButton

import flipboard.activities.FlipboardActivity
import flipboard.galleNex.GalleNexViewModel
import flipboard.gui.board.GalleNexNavigator
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

import util2.KeyboardState as Keyboard
import util2.keyboardAsState

import theme.R as ThemeR

import app.typography.TextStyles

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.flipboard.flip_compose.viewmodels.ComposeViewModelFactory

/**
 * Compose dialog for creating a magazine.
 */
class GalleNexDialog(
    private val activityResultListener: FlipboardActivity.ActivityResultListener?
) : ComposeDialogFragment() {
    /**
     * The framework re-creates a restored fragment through this no-argument form, so the listener
     * is null then; the hosting activity reattaches the callback on the view model instead.
     */
    constructor() : this(null)

    /**
     * Assigned in onCreate before any composition, and read by every composable and by
     * onCloseRequested, so none of them may run before onCreate.
     */
    private lateinit var viewModel: GalleNexViewModel

    /** The dialog's view models are made with the app's services. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ComposeViewModelFactory(super.defaultViewModelProviderFactory)

    // Top bar, scrollable content and bottom bar stacked vertically
    override val dialogContent: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(ThemeR.color.background)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TopBar()
            // weight(1f) gives the content every bit of height the two bars leave, which keeps the
            // bottom bar pinned to the bottom edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                Content()
            }
            BottomBar()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance survives configuration changes and is the
        // one the activity fetches with ViewModelProvider(it) after re-creation.
        viewModel = ViewModelProvider(this).get(GalleNexViewModel::class.java)

        // Initialize data from arguments
        val args = arguments
        // Without arguments the form keeps the view model's defaults and only the result callback
        // is wired.
        if (args != null) {
            // A view model kept over a re-creation already holds the form (both newInstance forms
            // put a navFrom); only a new one, also after process death, is filled from the arguments.
            val fresh = viewModel.draftName == null
            // Written on every onCreate after fresh has been read, so this assignment is what
            // marks the view model as filled for the next re-creation.
            viewModel.draftName = args.getString(EXTRA_NAV_FROM)

            if (fresh) {
                // A missing title becomes empty, and the cursor goes to the end, e.g. "TRAVEL"
                // gives selection 6..6.
                val prefill = args.getString(EXTRA_PREFILL_TITLE, "")
                viewModel.titleState = TextFieldValue(prefill, TextRange(prefill.length))
                // A missing key is read as the public key, so the form starts private only when
                // the private key was passed explicitly.
                viewModel.isPrivate = (args.getString(EXTRA_PREFILL_MAGAZINE_VISIBILITY, MagazineVisibility.publicMagazine.key)
                        == MagazineVisibility.privateMagazine.key)
            }
            // Editing an existing magazine: the id is looked up among the user's magazines. When
            // the id is not found, the magazine stays null, the fields become empty and, since
            // null != true, the form starts private. When fresh, this overrides the prefill above.
            args.getString(MAGAZINE_ID)?.also {
                val magazine = FlipboardManager.instance.user.magazines.firstOrNull { m -> m.remoteid == it }
                viewModel.magazine = magazine
                if (fresh) {
                    val title = magazine?.title ?: ""
                    viewModel.titleState = TextFieldValue(title, TextRange(title.length))
                    val description = magazine?.description ?: ""
                    viewModel.descriptionState = TextFieldValue(description, TextRange(description.length))
                    viewModel.isPrivate = magazine?.isMagazineVisible() != true
                }
            }
            // Runs after the magazine lookup because the section title comes from
            // viewModel.magazine; the URL and section are set on every onCreate, not only when
            // fresh.
            args.getString(SECTION_ID)?.let {
                viewModel.draftUrl = it
                // The user's own magazine is often not among the followed sections: its section is made from the id.
                viewModel.section = FlipboardManager.instance.user.findOrCreateSection(it, "magazine", viewModel.magazine?.title, "flipboard", null, false)
            }
            // The stored value is cast with as, so anything other than MethodEventData under this
            // key throws ClassCastException.
            args.getSerializable(NAV_METHOD)?.apply {
                viewModel.eventData = this as UsageEvent.MethodEventData
            }

            // newInstanceFromSection writes no such key, so that flow always reads false here.
            viewModel.addToHome = args.getBoolean(ADD_TO_HOME, false)

            // The root topic id and board title go into draftDescription and draftExtra as they
            // stand; a null argument yields null.
            viewModel.draftDescription = args.getString(RootTopicId)

            viewModel.draftExtra = args.getString(Title)

            // getInt yields 0 for a missing key; the elvis only applies when arguments itself is
            // null.
            viewModel.resultCode = arguments?.getInt(REQUEST_CODE) ?: 0

            // Tracked only on first creation, so restores after rotation or process death do not
            // count the tap again.
            if (savedInstanceState == null) {
                GalleNexNavigator.trackCreateTap(viewModel.draftUrl, viewModel.draftDescription, viewModel.draftName)
            }
        }

        // When the listener is null, as after re-creation through the no-argument constructor,
        // resultCallback keeps whatever the view model already holds.
        activityResultListener?.apply { viewModel.resultCallback = this }
    }

    /**
     * Top bar with the close button and the done button.
     */
    @Composable
    private fun TopBar() {
        val context = LocalContext.current
        // Any non-empty text counts, including spaces only; this flag alone enables the done
        // button.
        val nameEntered = viewModel.titleState.text.isNotEmpty()
        // While a submit runs, both buttons are disabled, so the user can neither close nor submit
        // twice.
        val isLoading = viewModel.isLoading

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Close goes through onCloseRequested so that typed text triggers the confirmation
            // dialog.
            ToolbarIconButton(
                imageVector = Icons.Outlined.Close,
                onClick = {
                    onCloseRequested()
                },
                enabled = !isLoading,
                tint = colorResource(ThemeR.color.primary)
            )
            ToolbarIconButton(
                imageVector = Icons.Filled.Check,
                onClick = {
                    // Done click listener
                    viewModel.submit { magazine, exception ->
                        if (exception != null) {
                            Toast.makeText(
                                context,
                                R.string.create_magazine_toast_error,
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (magazine != null) {
                            dismiss()
                        }
                    }
                },
                // Name must be entered and nothing may be loading
                enabled = nameEntered && !isLoading,
                tint = colorResource(ThemeR.color.primary)
            )
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    private fun Content() {
        // Display name for the by-line; the avatar row asks for it separately with false.
        val summary = viewModel.getAuthorDisplayName()
        val keyboard by keyboardAsState()
        // Focus requesters for name and description
        val nameFocusRequester = remember { FocusRequester() }
        val descriptionFocusRequester = remember { FocusRequester() }
        val keyboardController = LocalSoftwareKeyboardController.current

        // The dp size is converted to whole pixels for the generated avatar drawable, e.g. 32dp at
        // density 2.625 is 84.0px and toInt gives 84.
        val avatarSizePx = LocalDensity.current.run { avatarSize.toPx() }.toInt()
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Text field for title
            item(key = "nameInput") {
                TextField(
                    value = viewModel.titleState,
                    onValueChange = {
                        viewModel.titleState = it.copy(text = it.text.uppercase())
                    },
                    modifier = Modifier
                        .focusRequester(nameFocusRequester)
                        .onKeyEvent { event ->
                            // Enter moves the focus to the description
                            if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Same step as the IME Next action, so hardware and soft keyboards
                                // behave alike.
                                descriptionFocusRequester.requestFocus()
                                true
                            } else {
                                false
                            }
                        },
                    textStyle = TextStyles.HeadingStyles.headline4,
                    placeholder = {
                        Text(text = stringResource(R.string.create_magazine_name_hint))
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        autoCorrect = false,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next
                    ),
                    keyboardActions = KeyboardActions(
                        onNext = { descriptionFocusRequester.requestFocus() }
                    ),
                    singleLine = true,
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = colorResource(ThemeR.color.input_text),
                        backgroundColor = MaterialTheme.colors.surface,
                        focusedIndicatorColor = MaterialTheme.colors.surface,
                        unfocusedIndicatorColor = MaterialTheme.colors.surface
                    )
                )
            }

            // Text field for description
            item(key = "descriptionInput") {
                TextField(
                    value = viewModel.descriptionState,
                    onValueChange = {
                        viewModel.descriptionState = it
                    },
                    modifier = Modifier
                        .focusRequester(descriptionFocusRequester)
                        .onKeyEvent { event ->
                            // Enter hides the keyboard
                            if (event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Consuming Enter here means a hardware Enter hides the keyboard
                                // instead of adding a line break to the description.
                                keyboardController?.hide()
                                true
                            } else {
                                false
                            }
                        },
                    textStyle = TextStyles.ParagraphStyles.body2,
                    placeholder = {
                        Text(text = stringResource(R.string.create_magazine_description_hint))
                    },
                    keyboardOptions = KeyboardOptions(
                        autoCorrect = false,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = { keyboardController?.hide() }
                    ),
                    maxLines = 20,
                    colors = TextFieldDefaults.textFieldColors(
                        textColor = colorResource(ThemeR.color.input_text),
                        backgroundColor = MaterialTheme.colors.surface,
                        focusedIndicatorColor = MaterialTheme.colors.surface,
                        unfocusedIndicatorColor = MaterialTheme.colors.surface
                    )
                )
            }

            // Shows the remote avatar when the view model has a URL, else the generated drawable;
            // the same drawable serves as the placeholder while the URL loads.
            item(key = "userAvatar") {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp)
                ) {
                    // Fetched inside the item so the avatar uses the name without the extra form
                    // used in the by-line.
                    val name = viewModel.getAuthorDisplayName(false)
                    AsyncImage(
                        model = viewModel.getAvatarUrl() ?: viewModel.getAvatarDrawable(avatarSizePx, name),
                        contentDescription = "",
                        modifier = Modifier
                            .size(avatarSize)
                            .clip(CircleShape),
                        placeholder = rememberAsyncImagePainter(viewModel.getAvatarDrawable(avatarSizePx, name)),
                        contentScale = ContentScale.FillBounds
                    )
                }
            }

            item(key = "byLine") {
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp)
                ) {
                    // Highlight the name inside the by-line
                    val by = stringResource(R.string.todo_by_x, summary)
                    val start = by.indexOf(summary)
                    Text(
                        text = AnnotatedString(
                            by,
                            listOf(
                                AnnotatedString.Range(
                                    SpanStyle(color = colorResource(ThemeR.color.primary)),
                                    start,
                                    start + summary.length
                                )
                            )
                        ),
                        color = colorResource(ThemeR.color.text_secondary),
                        style = TextStyles.LabelStyles.caption
                    )
                }
            }

            // Contributors
            if (keyboard == Keyboard.Closed) {
                item(key = "contributors") {
                    Spacer(modifier = Modifier.height(64.dp))

                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .wrapContentHeight(Alignment.CenterVertically)
                            .padding(horizontal = 8.dp),
                        shape = RoundedCornerShape(12.dp),
                        color = colorResource(ThemeR.color.surface_card)
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(24.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Overlapping contributor thumbs
                            Row(
                                modifier = Modifier.padding(bottom = 16.dp),
                                horizontalArrangement = Arrangement.spacedBy((-4).dp)
                            ) {
                                // Fixed placeholder images, not the magazine's real contributors.
                                ContributorThumb(R.drawable.placeholder_avatar_user)
                                ContributorThumb(R.drawable.placeholder_avatar_user_2)
                                ContributorThumb(R.drawable.placeholder_avatar_user_3)
                            }

                            Text(
                                text = stringResource(R.string.maker_permission_header),
                                color = colorResource(ThemeR.color.text_primary),
                                textAlign = TextAlign.Center,
                                style = TextStyles.ParagraphStyles.subtitle2
                            )
                            Text(
                                text = stringResource(R.string.maker_permission_contributors),
                                color = colorResource(ThemeR.color.text_secondary),
                                textAlign = TextAlign.Center,
                                style = TextStyles.SubtitleStyles.subtitle
                            )
                        }
                    }
                }
            }
        }

        // Keyed on Unit, so it runs once when Content enters composition and opens the form with
        // the name field focused.
        LaunchedEffect(Unit) {
            nameFocusRequester.requestFocus()
        }
    }

    /**
     * Bottom bar at bottom of the dialog including privacy switch and a description.
     */
    @Composable
    private fun BottomBar() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        ) {
            // The whole row is clickable, so tapping the label toggles privacy as well as the
            // switch.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        viewModel.isPrivate = !viewModel.isPrivate
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(R.string.private_magazine_toggle_description),
                    color = colorResource(ThemeR.color.primary),
                    style = TextStyles.ParagraphStyles.body1
                )

                // The switch and the row both write isPrivate, which is what submit reads.
                Switch(
                    checked = viewModel.isPrivate,
                    onCheckedChange = {
                        viewModel.isPrivate = it
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colorResource(ThemeR.color.accent)
                    )
                )
            }
            Spacer(modifier = Modifier.height(4.dp))
            Divider(
                modifier = Modifier.fillMaxWidth(),
                thickness = 1.dp
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = stringResource(R.string.private_magazine_no_vote),
                color = colorResource(ThemeR.color.text_secondary),
                style = TextStyles.SubtitleStyles.subtitle
            )
        }
    }

    /**
     * Create a contributor thumb for the placeholder contributor list.
     */
    @Composable
    private fun ContributorThumb(resId: Int, modifier: Modifier = Modifier) {
        // Fixed 40dp circle; callers may add modifiers in front of the size and clip.
        Image(
            painter = painterResource(resId),
            contentDescription = "",
            modifier = modifier
                .size(40.dp)
                .clip(CircleShape),
            contentScale = ContentScale.FillBounds
        )
    }

    /**
     * Called by the close button. When both fields are empty nothing would be lost, so the dialog
     * closes without asking; text in either field triggers the confirmation.
     */
    override fun onCloseRequested() {
        // Check if unsaved data exists. Show alert
        if (viewModel.titleState.text.isEmpty() && viewModel.descriptionState.text.isEmpty()) {
            dismiss()
            return
        }

        // Yes dismisses and drops the typed text, while No only closes the alert and leaves the
        // form as it was.
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.create_magazine_exit_dialog_title)
            .setMessage(R.string.create_magazine_exit_dialog_description)
            .setPositiveButton(R.string.yes) { _, _ -> dismiss() }
            .setNegativeButton(R.string.no) { _, _ -> }
            .show()
    }

    companion object {
        /**
         * Creates the new-magazine form. Null strings are stored as null entries and read back as
         * null. The prefill title is written only when given. A null visibility writes no key,
         * which onCreate reads as public.
         */
        fun newInstance(
            addToHome: Boolean,
            navFrom: String,
            requestCode: Int,
            rootTopicId: String? = null,
            boardTitle: String? = null,
            sectionId: String? = null,
            prefillTitle: String? = null,
            prefillMagazineVisibility: MagazineVisibility? = MagazineVisibility.publicMagazine,
            activityResultListener: FlipboardActivity.ActivityResultListener? = null
        ): GalleNexDialog {
            // The listener lives only in the constructor field, not in the bundle, so a re-created
            // dialog starts without it.
            val fragment = GalleNexDialog(activityResultListener)

            val arguments = Bundle()
            arguments.putBoolean(ADD_TO_HOME, addToHome)
            arguments.putString(EXTRA_NAV_FROM, navFrom)
            arguments.putInt(REQUEST_CODE, requestCode)
            arguments.putString(RootTopicId, rootTopicId)
            arguments.putString(Title, boardTitle)
            arguments.putString(SECTION_ID, sectionId)
            prefillTitle?.let { arguments.putString(EXTRA_PREFILL_TITLE, it) }
            prefillMagazineVisibility?.let { arguments.putString(EXTRA_PREFILL_MAGAZINE_VISIBILITY, it.key) }
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Opens the form for an existing magazine: the magazine id fills the fields in onCreate,
         * and no request code, add-to-home flag or prefill keys are written, so those read as 0,
         * false and public.
         */
        fun newInstanceFromSection(section: Section, magazine: Magazine, navMethod: UsageEvent.MethodEventData,
                                   navFrom: String, activityResultListener: FlipboardActivity.ActivityResultListener? = null): GalleNexDialog {
            val fragment = GalleNexDialog(activityResultListener)

            val arguments = Bundle()
            arguments.putString(EXTRA_NAV_FROM, navFrom)
            arguments.putString(SECTION_ID, section.remoteId)
            arguments.putString(MAGAZINE_ID, magazine.remoteid)
            arguments.putSerializable(NAV_METHOD, navMethod)
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Used both as the drawn dp size and, converted to pixels, as the size of the generated
         * drawable.
         */
        private val avatarSize = 32.dp

        /**
         * Argument keys are written by the two factories and read only in onCreate, so each pair
         * must stay identical.
         */
        private const val ADD_TO_HOME = "add_to_home"
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val SECTION_ID = "section_id"
        private const val REQUEST_CODE = "request_code"
        private const val RootTopicId = "rootTopicId"
        private const val Title = "title"

        private const val EXTRA_PREFILL_TITLE = "extra_prefill_title"
        private const val EXTRA_PREFILL_MAGAZINE_VISIBILITY = "extra_prefill_magazine_visibility"
        private const val NAV_METHOD = "nav_method"
        private const val MAGAZINE_ID = "magazine_id"
    }
}

/**
 * The screen form of making a magazine: it shows the create-magazine dialog and finishes with the
 * dialog's result (the new magazine's id and the add-to-home choice) once the dialog goes away.
 */
class CreateCustomMagazineActivity : FlipboardActivity() {

    /** What kind of magazine to make; the form makes plain magazines. */
    enum class MagazineType { MAGAZINE }

    /**
     * Hosts the dialog as a full screen and finishes when the dialog is gone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With recursive set to false, only fragments directly in this manager are watched; the
        // dialog is added here under the tag "CreateMag".
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // A configuration change also destroys the dialog but re-creates it, so the
                // activity finishes only on a real dismissal.
                if (f is GalleNexDialog && !isChangingConfigurations) finish()
            }
        }, false)
        // On first creation the dialog is shown; after re-creation the fragment manager restores
        // it, and only the callback needs reattaching.
        if (savedInstanceState == null) {
            // An unknown or missing key matches no entry, gives null, and so the form starts
            // public.
            val visibilityKey = intent.getStringExtra(EXTRA_VISIBILITY)
            // No board title or prefill title comes from the intent, so those stay null.
            GalleNexDialog.newInstance(
                addToHome = intent.getBooleanExtra(EXTRA_PROMOTED, false),
                navFrom = intent.getStringExtra(EXTRA_NAV_FROM) ?: "",
                requestCode = REQUEST_CODE,
                rootTopicId = intent.getStringExtra(EXTRA_TARGET_ID),
                sectionId = intent.getStringExtra(EXTRA_SECTION_ID),
                prefillMagazineVisibility = MagazineVisibility.entries.firstOrNull { it.key == visibilityKey },
                activityResultListener = { _, resultCode, data -> setResult(resultCode, data) }
            ).show(supportFragmentManager, "CreateMag")
        } else {
            (supportFragmentManager.findFragmentByTag("CreateMag") as? GalleNexDialog)?.let {
                // ViewModelProvider on the restored fragment returns the same view model the
                // fragment fetches in its own onCreate, where a null listener does not overwrite
                // this callback. The result is then stored with setResult and reaches the caller
                // when the activity finishes.
                ViewModelProvider(it).get(GalleNexViewModel::class.java).resultCallback =
                    FlipboardActivity.ActivityResultListener { _, resultCode, data -> setResult(resultCode, data) }
            }
        }
    }

    companion object {
        /** The request code of the result; callers match it. */
        const val REQUEST_CODE = 1338

        private const val EXTRA_TYPE = "extra_magazine_type"
        /**
         * Intent keys are written by createIntent and read in onCreate, so both must use these
         * constants.
         */
        private const val EXTRA_PROMOTED = "extra_is_promoted"
        private const val EXTRA_NAV_FROM = "extra_nav_from"
        private const val EXTRA_SECTION_ID = "extra_section_id"
        private const val EXTRA_TARGET_ID = "extra_target_id"
        private const val EXTRA_VISIBILITY = "extra_visibility"

        /**
         * The intent that opens the form. The tap count, item id and source address of the
         * callers' form are not used by it.
         */
        private fun createIntent(
            activity: AppCompatActivity,
            type: MagazineType,
            isPromoted: Boolean,
            navFrom: String,
            sectionId: String?,
            targetId: String?,
            visibility: MagazineVisibility?
        ) = Intent(activity, CreateCustomMagazineActivity::class.java)
            .putExtra(EXTRA_TYPE, type.name)
            .putExtra(EXTRA_PROMOTED, isPromoted)
            .putExtra(EXTRA_NAV_FROM, navFrom)
            .putExtra(EXTRA_SECTION_ID, sectionId)
            .putExtra(EXTRA_TARGET_ID, targetId)
            .putExtra(EXTRA_VISIBILITY, visibility?.key)

        /** Opens the form. */
        @Suppress("UNUSED_PARAMETER")
        fun start(
            activity: AppCompatActivity, type: MagazineType, isPromoted: Boolean, navFrom: String, tapCount: Int,
            sectionId: String?, targetId: String?, feedItemId: String?, sourceUrl: String?, visibility: MagazineVisibility?
        ) {
            // Plain start: the dialog's setResult has no receiver here.
            activity.startActivity(createIntent(activity, type, isPromoted, navFrom, sectionId, targetId, visibility))
        }

        /** Opens the form; [listener] gets the result under [REQUEST_CODE]. */
        @Suppress("UNUSED_PARAMETER")
        fun startForResult(
            activity: FlipboardActivity, type: MagazineType, isPromoted: Boolean, navFrom: String, tapCount: Int,
            sectionId: String?, targetId: String?, feedItemId: String?, sourceUrl: String?, visibility: MagazineVisibility?,
            listener: FlipboardActivity.ActivityResultListener?
        ) {
            // Same intent as start, but launched for a result under REQUEST_CODE.
            val intent = createIntent(activity, type, isPromoted, navFrom, sectionId, targetId, visibility)
            // Each result is passed on to the listener with its request code; a null listener
            // drops it.
            activity.launchForResult(intent, REQUEST_CODE) { requestCode, resultCode, data ->
                listener?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
