/*
 * Runs the account sign-in and sign-up screen. A ViewFlipper moves between login steps: buttons,
 * email input, login-link check and profile details. Inside the email step, an InputStep decides
 * whether only the username-or-email field is shown or a password field as well. Text watchers
 * validate fields as the user types and enable the next buttons. Submissions go to SignInApi, the
 * flap client or FlipboardManager, and their results come back through SignInListener callbacks.
 * Step state lives in AccountLoginViewModel so it outlasts recreation, and viewModel.init applies
 * the first setup only once. Success ends in finishLogin, which sets the result, posts a login
 * event and can start account setup or the main activity; the companion builds the intents whose
 * extras onCreate reads.
 */
package flipboard.activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.core.content.edit

import com.flipboard.branch.BranchRepository
import com.google.android.material.textfield.TextInputLayout

import util.ContextUtils
import util.FormatUtils.format as formatString
import util.observeOnMain
import util.subscribeOnIo

import flipboard.gui.AvatarChooserComponent
import flipboard.gui.FLTextInputEditText
import flipboard.gui.IconButton
import flipboard.gui.SimpleTextWatcher
import flipboard.gui.Toaster
import flipboard.gui.UsernameEditText
import flipboard.gui.UsernameTextInput
import flipboard.gui.ValidatedField
import flipboard.gui.bindColor
import flipboard.gui.bindInteger
import flipboard.gui.bindString
import flipboard.gui.bindView
import flipboard.gui.section.LegalTextHelper
import flipboard.model.UserInfo
import flipboard.service.ErrorDialog
import flipboard.service.FlipboardManager
import flipboard.service.configSetting
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.ActivityLauncher

import account.AccountEvents
import account.ExistingAccountLoginEvent
import account.LoginEvent
import account.LoginResult
import account.NewAccountLoginEvent

import login.CredentialRequester
import login.LoginHandler
import login.LoginHelper

import qa.b_2

import res.R

import rx.DefaultSubscriber

import app.cache.FirstLaunchHelper
import app.cache.SignInApi
import app.cache.SignInManager
import hn.ActivityTransformers

/**
 * Serves as its own SignInListener for SSO, Smart Lock credential and login-link sign-ins, and is
 * handed to LoginHelper as the LoginHandler; the email/password path in handlePasswordSubmit uses
 * a separate local listener instead.
 */
class AccountLoginActivity : LoginBaseActivity(), SignInApi.SignInListener, LoginHandler {
    /**
     * Created in onCreate, so onActivityResult and the SSO click handlers depend on onCreate
     * having run first.
     */
    private lateinit var loginHelper: LoginHelper

    private lateinit var avatarChooserComponent: AvatarChooserComponent
    /**
     * Set from extra_is_login_only. It picks INPUT_EMAIL_LOGIN_ONLY over INPUT_EMAIL and swaps the
     * header texts. In submitEmailOrUsername it also keeps a valid, unused email from opening the
     * sign-up password step.
     */
    private var allowEmptyInput = false
    /**
     * Set from in_first_launch; it decides whether completeFirstLaunch is called and, together
     * with a Branch session, which usage category events use.
     */
    private var inFirstLaunch = false
    /**
     * Combined with FlipboardManager.isRunningInBriefing when LoginHelper is constructed.
     */
    private var initializedFromBriefing = false

    // The content layout and the view flipper are bound to the same view id.
    private val contentLayout: View by bindView(R.id.account_login_view_flipper)
    /**
     * showLoginStep switches screens by setting displayedChild to LoginStep.index, so each index
     * must match a child of this flipper.
     */
    private val viewFlipper: ViewFlipper by bindView(R.id.account_login_view_flipper)
    private val skipButton: View by bindView(R.id.account_login_skip_button)
    private val buttonsHeaderTextView: TextView by bindView(R.id.account_login_buttons_header)
    private val buttonsSubheaderTextView: TextView by bindView(R.id.account_login_buttons_subheader)
    private val emailButton: IconButton by bindView(R.id.account_login_email_button)
    private val googleSsoButton: View by bindView(R.id.account_login_google_button)
    private val facebookSsoButton: View by bindView(R.id.account_login_facebook_button)
    private val twitterSsoButton: View by bindView(R.id.account_login_twitter_button)
    private val samsungSsoButton: View by bindView(R.id.account_login_samsung_button)
    private val tosAndPrivacyTextView: TextView by bindView(R.id.account_login_tos_and_privacy)
    private val emailButtonLoginLink: TextView by bindView(R.id.account_login_email_login_link)

    private val emailHeaderTextView: TextView by bindView(R.id.account_login_email_header)
    private val emailSubheaderTextView: TextView by bindView(R.id.account_login_email_subheader)
    private val usernameOrEmailInputLayout: TextInputLayout by bindView(R.id.account_login_username_or_email_layout)
    private val usernameOrEmailEditText: EditText by bindView(R.id.account_login_username_or_email)

    private val avatarImageView: ImageView by bindView(R.id.account_login_avatar)
    private val fullNameEditText: FLTextInputEditText by bindView(R.id.account_login_full_name)
    private val fullNameTextLayout: TextInputLayout by bindView(R.id.account_login_full_name_layout)
    private val usernameTextLayout: UsernameTextInput by bindView(R.id.account_login_username_layout)
    private val usernameEditText: FLTextInputEditText by bindView(R.id.account_login_username)
    private val userBioTextLayout: TextInputLayout by bindView(R.id.account_login_bio_layout)
    private val userBioEditText: FLTextInputEditText by bindView(R.id.account_login_bio)

    private val passwordInputLayout: TextInputLayout by bindView(R.id.account_login_password_layout)
    private val passwordEditText: EditText by bindView(R.id.account_login_password)

    private val helpLinkTextView: TextView by bindView(R.id.account_login_help_link)

    private val emailNextButton: IconButton by bindView(R.id.account_login_email_next_button)
    private val detailsNextButton: IconButton by bindView(R.id.account_login_details_next_button)

    /**
     * Inclusive upper bound checked by the full-name length validator built in onCreate.
     */
    private val maxFullNameLength: Int by bindInteger(R.integer.full_name_max_length)

    private val maxBioLength: Int by bindInteger(R.integer.bio_max_length)

    private val enabledButtonTextColor: Int by bindColor(R.color.button_text_enabled)

    private val disabledButtonTextColor: Int by bindColor(R.color.button_text_disabled)

    private val emptyFieldError: String by bindString(R.string.account_login_field_required)

    private val invalidFullNameError: String by bindString(R.string.account_login_full_name_invalid)

    private val invalidUsernameOrEmailError: String by bindString(R.string.account_login_username_or_email_invalid)

    /**
     * Formatted on first use with configSetting.passwordMinLength, so the number in the message is
     * fixed from then on.
     */
    private val passwordTooShortError: String by lazy {
        getString(R.string.account_login_password_too_short_format, configSetting.passwordMinLength)
    }

    private val textTooLongError: String by bindString(R.string.account_login_text_too_long)

    private val loggingInText: String by bindString(R.string.logging_in)

    private val creatingAccountText: String by bindString(R.string.creating_account)

    /**
     * Defaults to unknown when the intent has no extra_nav_from. The value login_link makes
     * onCreate show an invalid-link toast if the link email or token is missing.
     */
    private var navFrom: String = "unknown"
    /**
     * Entry step of the email screen for this mode, where only the username-or-email field shows;
     * whenever viewModel.inputStep differs from it, a password step is on screen.
     */
    private var currentInputStep: InputStep = InputStep.INPUT_EMAIL

    /**
     * Computed once, on first read, from inFirstLaunch and the view model's Branch flag; onCreate
     * assigns inFirstLaunch before trackLoginEnter first reads this.
     */
    private val eventCategory: UsageEvent.EventCategory by lazy {
        if (inFirstLaunch && viewModel.isBranchSession) {
            UsageEvent.EventCategory.branch_firstlaunch
        } else {
            UsageEvent.EventCategory.firstlaunch
        }
    }

    /**
     * The factory itself is the lazy initializer, so the view model is fetched from
     * ViewModelProvider on first access.
     */
    private val viewModel: AccountLoginViewModel by lazy(AccountLoginViewModelFactory(this))

    private val fullNameRequiredValidator: ValidatedField by lazy {
        ValidatedField(emptyFieldError, NonEmptyInputValidator)
    }

    /**
     * Used in submitEmailOrUsername to choose between the email check and the username lookup.
     */
    private val emailValidator: ValidatedField by lazy {
        ValidatedField(invalidUsernameOrEmailError, EmailAddressValidator)
    }

    /**
     * Rejects full names that are empty or contain '@'.
     */
    private val fullNameFormatValidator: ValidatedField by lazy {
        ValidatedField(invalidFullNameError, NonBlankUsernameValidator)
    }

    override fun usageScreenName(): String = "account_login"

    override fun provideViewModel(): AccountLoginViewModel = viewModel

    /**
     * Slides the content down by its own height over 300 ms and calls the real finish only when
     * the animation ends. So finish returns while the activity is still showing, and finishLogin
     * relies on the code after its finish call still running.
     */
    override fun finish() {
        contentLayout.animate().translationY(contentLayout.height.toFloat())
            .setInterpolator(DecelerateInterpolator())
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super@AccountLoginActivity.finish()
                }
            })
    }

    /**
     * Only records the cancellation with its sign-in method; the screen stays as it was.
     */
    override fun onSignInCancelled(signInMethod: SignInApi.SignInMethod) {
        SignInApi.trackSignInError(UsageEvent.EventDataType.user_cancelled.name, signInMethod, allowEmptyInput)
    }

    /**
     * tokenSecret and apiServer are not forwarded; nulls are passed in their places. The loading
     * dialog opened here is dismissed in onSuccess or onError.
     */
    override fun onServiceTokenReceived(serviceId: String, token: String, tokenSecret: String?, apiServer: String?) {
        showLoadingDialog(true)
        SignInApi.signInWithService(serviceId, token, null, null, allowEmptyInput, this)
    }

    /**
     * Handles SignInApi failures and is also reused by onServiceSignInFailed. A failed credential
     * marked fromSmartLock is removed through loginHelper; a null credential skips that step.
     */
    override fun onError(errorMessage: String?, credential: SignInApi.UserCredential?) {
        dismissProgressDialog()
        showLoginError(true, errorMessage)
        if (credential != null && credential.fromSmartLock) {
            loginHelper.deleteCredential(credential)
        }
    }

    /**
     * Maps the service id to a sign-in method for tracking, then reuses onError with no
     * credential, so nothing is deleted.
     */
    override fun onServiceSignInFailed(serviceId: String, errorMessage: String?, errorType: String?) {
        SignInApi.trackSignInError(errorType, SignInApi.parseSignInMethod(serviceId), allowEmptyInput)
        onError(errorMessage, null)
    }

    /**
     * An existing account ends the activity at once. A new account gets its full name pre-filled
     * from the flipboard service account and sets pref_pending_account_details, which
     * submitDetails clears again on success. It then moves to the details screen instead of
     * finishing.
     */
    override fun onSuccess(signInMethod: SignInApi.SignInMethod, loggedInExistingAccount: Boolean, smartLockCredential: SignInApi.UserCredential?) {
        // Set first, so onDestroy does not also record an unfinished exit.
        viewModel.isLoginCompleted = true
        SignInManager.trackLoginExit(inFirstLaunch, eventCategory, viewModel.loginStep.usageName, navFrom, signInMethod, loggedInExistingAccount, smartLockCredential, 1)
        FirstLaunchHelper.onAccountLogin(loggedInExistingAccount)
        dismissProgressDialog()
        if (loggedInExistingAccount) {
            finishLogin(true)
        } else {
            fullNameEditText.setText(FlipboardManager.instance.user.getAccount("flipboard")?.name)
            if (inFirstLaunch) {
                AccountEvents.completeFirstLaunch()
            }
            FlipboardManager.instance.sharedPreferences.edit {
                putBoolean("pref_pending_account_details", true)
            }
            showDetailsInput()
        }
    }

    /**
     * Forwards every result to loginHelper after the base class has handled it, so sign-in flows
     * the helper started can report back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Steps back one level at a time, with checks in order. The check-email screen returns to the
     * email entry step, and a password step returns to the email-only step. The email-only step
     * returns to the buttons with reversed slides. Any other step, such as buttons or details,
     * goes to the base class.
     */
    override fun onBackPressed() {
        when {
            viewModel.loginStep == LoginStep.LOGIN_LINK_CHECK_EMAIL -> {
                showLoginStep(LoginStep.EMAIL_INPUT)
                // Resetting to currentInputStep also clears and hides the password field; the
                // identifier text is then selected for retyping.
                showInputStep(currentInputStep)
                usernameOrEmailEditText.requestFocus()
                usernameOrEmailEditText.selectAll()
            }
            // Must come before the plain EMAIL_INPUT case, or a password step would jump straight
            // back to the buttons.
            viewModel.loginStep == LoginStep.EMAIL_INPUT && viewModel.inputStep != currentInputStep -> {
                showInputStep(currentInputStep)
                usernameOrEmailEditText.requestFocus()
                usernameOrEmailEditText.selectAll()
            }
            viewModel.loginStep == LoginStep.EMAIL_INPUT -> {
                // Slides toward the end, the opposite of the forward transitions used elsewhere.
                viewFlipper.setInAnimation(this, R.anim.slide_in_from_start)
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_end)
                showLoginStep(LoginStep.BUTTONS)
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Reads the launch extras and wires validators and listeners. It then restores the login and
     * input steps from the view model and starts a login-link sign-in when the intent carries one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultBehaviorEnabled = false
        setContentView(R.layout.activity_account_login)
        allowEmptyInput = intent.getBooleanExtra("extra_is_login_only", false)
        inFirstLaunch = intent.getBooleanExtra("in_first_launch", false)
        initializedFromBriefing = intent.getBooleanExtra("extra_initialized_from_briefing", false)
        navFrom = intent.getStringExtra("extra_nav_from") ?: navFrom
        // The skip button is wired only when extra_show_skip_button is true; otherwise it is
        // removed from the layout.
        val showSkipButton = intent.getBooleanExtra("extra_show_skip_button", false)
        if (showSkipButton) {
            skipButton.setOnClickListener { onSkipClicked() }
        } else {
            skipButton.visibility = View.GONE
        }
        LegalTextHelper.setupTermsAndPrivacy(tosAndPrivacyTextView, navFrom)

        // Briefing mode is on when either the intent flag or FlipboardManager says so. Each SSO
        // button below stays visible only if the helper reports that provider usable.
        loginHelper = LoginHelper(this, initializedFromBriefing || FlipboardManager.instance.isRunningInBriefing(), this)
        googleSsoButton.visibility = if (loginHelper.canSignInWithGoogle(131)) View.VISIBLE else View.GONE
        facebookSsoButton.visibility = if (loginHelper.canSignInWithFacebook()) View.VISIBLE else View.GONE
        twitterSsoButton.visibility = if (loginHelper.canSignInWithTwitter()) View.VISIBLE else View.GONE
        samsungSsoButton.visibility = if (loginHelper.canSignInWithSamsung(133, 134)) View.VISIBLE else View.GONE

        // Header choice: action type 1 with topic "Space" gives the follow-topic format filled
        // with Space, and type 2 gives the briefing-save text. The default -1 (no extra) gives the
        // login-only or regular header, depending on allowEmptyInput.
        val briefingActionType = intent.getIntExtra("briefing_action_type", -1)
        val briefingTopicName = intent.getStringExtra("briefing_topic_name")
        buttonsHeaderTextView.text = when (briefingActionType) {
            1 -> {
                if (briefingTopicName != null) {
                    formatString(getString(R.string.account_login_header_follow_topic_format), briefingTopicName)
                } else {
                    getString(R.string.account_login_header_follow)
                }
            }
            2 -> getString(R.string.account_login_header_briefing_save)
            else -> if (allowEmptyInput) {
                getString(R.string.account_login_header_login_only)
            } else {
                getString(R.string.account_login_header)
            }
        }

        // Unlike the header, types 1 and 2 share the follow subheader, filled with the topic name
        // when one was passed.
        buttonsSubheaderTextView.text = if (briefingActionType == 1 || briefingActionType == 2) {
            if (briefingTopicName != null) {
                formatString(getString(R.string.account_login_subheader_follow_topic_format), briefingTopicName)
            } else {
                getString(R.string.account_login_subheader_follow)
            }
        } else {
            if (allowEmptyInput) {
                getString(R.string.account_login_subheader_login_only)
            } else {
                getString(R.string.account_login_subheader)
            }
        }

        // Stays disabled until the watchers below find no field errors.
        emailNextButton.isEnabled = false

        // Added before checkSubmitButtonStateListener, and TextView calls watchers in the order
        // they were added, so the error is updated before the button state reads it.
        usernameOrEmailEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Trimmed, so adding only surrounding spaces is not a change. A real change stores
                // the text and drops back to currentInputStep, hiding and clearing any password
                // field, so a password step never stays open for a different identifier.
                val input = s.toString().trim()
                if (viewModel.usernameOrEmail != input) {
                    viewModel.usernameOrEmail = input
                    showInputStep(currentInputStep)
                }
                // Blank input gets the required-field error. Text matching neither the email
                // pattern nor UsernameEditText.usernamePattern gets the invalid error, and
                // anything else clears it.
                usernameOrEmailInputLayout.error = when {
                    input.isBlank() -> emptyFieldError
                    !Patterns.EMAIL_ADDRESS.matcher(input).matches() && !UsernameEditText.usernamePattern.matcher(input).matches() -> invalidUsernameOrEmailError
                    else -> null
                }
            }
        })

        val checkSubmitButtonStateListener = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // In the email-only step only the identifier error counts; once a password field
                // shows, both errors must be null.
                emailNextButton.isEnabled = if (viewModel.inputStep == currentInputStep) {
                    usernameOrEmailInputLayout.error == null
                } else {
                    usernameOrEmailInputLayout.error == null && passwordInputLayout.error == null
                }
                with(emailNextButton) {
                    setTextColor(if (isEnabled) enabledButtonTextColor else disabledButtonTextColor)
                }
            }
        }

        usernameOrEmailEditText.addTextChangedListener(checkSubmitButtonStateListener)
        passwordEditText.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The password is not trimmed. Blank input is an error. If the step's
                // enforcePasswordCharacterLimit is set, text shorter than passwordMinLength is
                // too: with a minimum of 6, abc fails but abcdef passes.
                val input = s.toString()
                passwordInputLayout.error = when {
                    input.isBlank() -> emptyFieldError
                    viewModel.inputStep.enforcePasswordCharacterLimit && input.length < configSetting.passwordMinLength -> passwordTooShortError
                    else -> null
                }
            }
        })
        // Added after the password error watcher, so the button check sees the fresh password
        // error.
        passwordEditText.addTextChangedListener(checkSubmitButtonStateListener)

        // Stays disabled until updateSubmitButtonState, run by each details field watcher, finds
        // every field valid.
        detailsNextButton.isEnabled = false
        val checkSubmitButtonStateListenerSubmitListener = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                updateSubmitButtonState()
            }
        }
        fullNameEditText.addTextChangedListener(checkSubmitButtonStateListenerSubmitListener)

        // A name exactly maxFullNameLength characters long passes; one character more fails with
        // textTooLongError.
        val fullNameLengthValidator = ValidatedField(textTooLongError) { inputText -> inputText.length <= maxFullNameLength }
        fullNameEditText.addValidator(fullNameRequiredValidator).addValidator(fullNameFormatValidator).addValidator(fullNameLengthValidator)
        // Losing focus shows the full-name errors in its layout; the clearFocus in
        // focusFirstEmptyField also triggers this.
        fullNameEditText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                fullNameEditText.validate(fullNameTextLayout)
            }
        }
        // An empty username is accepted, and each state change of the username input refreshes the
        // details button.
        usernameTextLayout.allowEmptyInput = true
        usernameTextLayout.onStateChanged = { updateSubmitButtonState() }
        usernameEditText.addTextChangedListener(checkSubmitButtonStateListenerSubmitListener)
        emailButton.setOnClickListener { startEmailLogin() }
        userBioEditText.addTextChangedListener(checkSubmitButtonStateListenerSubmitListener)
        userBioEditText.setupHint(userBioTextLayout, getString(R.string.account_setup_bio_field_title), getString(R.string.onboarding_profile_creation_bio_hint))
        val bioLengthValidator = ValidatedField(textTooLongError) { inputText -> inputText.length <= maxBioLength }
        userBioEditText.addValidator(bioLengthValidator)
        // After a picture is chosen, focus moves to the first details field that is still blank.
        avatarChooserComponent = AvatarChooserComponent(this, avatarImageView, onImageSelected = { focusFirstEmptyField() })

        // With profile details still pending, the details screen opens straight away and the login
        // counts as completed, so onDestroy does not log an abandoned exit. Only otherwise is a
        // login entry tracked.
        if (AccountEvents.hasPendingAccountDetails()) {
            viewModel.isLoginCompleted = true
            showDetailsInput()
        } else {
            SignInManager.trackLoginEnter(inFirstLaunch, viewModel.loginStep.usageName, navFrom, eventCategory)
        }

        currentInputStep = if (allowEmptyInput) InputStep.INPUT_EMAIL_LOGIN_ONLY else InputStep.INPUT_EMAIL
        // init runs its block only the first time for this view model, so after recreation the
        // stored inputStep, such as a password step, is kept rather than reset. The two show calls
        // then rebuild the screen from view-model state.
        viewModel.init { inputStep = currentInputStep }
        showLoginStep(viewModel.loginStep)
        showInputStep(viewModel.inputStep)

        // This link requests a login link by email; it does not submit details.
        emailButtonLoginLink.setOnClickListener { submitDetailsOrCheckEmail() }
        googleSsoButton.setOnClickListener {
            loginHelper.signIn(SignInApi.SignInMethod.google, inFirstLaunch, allowEmptyInput, navFrom)
        }
        facebookSsoButton.setOnClickListener {
            loginHelper.signIn(SignInApi.SignInMethod.facebook, inFirstLaunch, allowEmptyInput, navFrom)
        }
        twitterSsoButton.setOnClickListener {
            loginHelper.signIn(SignInApi.SignInMethod.twitter, inFirstLaunch, allowEmptyInput, navFrom)
        }
        samsungSsoButton.setOnClickListener {
            loginHelper.signIn(SignInApi.SignInMethod.samsung, inFirstLaunch, allowEmptyInput, navFrom)
        }
        helpLinkTextView.setOnClickListener { openHelpLink() }
        emailNextButton.setOnClickListener { handleNextSubmit() }
        detailsNextButton.setOnClickListener { submitDetails() }
        // Keyboard Next or Enter submits only when the identifier has no error. Returning false
        // otherwise leaves the action to default handling.
        usernameOrEmailEditText.setOnEditorActionListener { _, actionId, event ->
            val shouldSubmit = (actionId == EditorInfo.IME_ACTION_NEXT || event?.keyCode == KeyEvent.KEYCODE_ENTER) &&
                    usernameOrEmailInputLayout.error == null
            if (shouldSubmit) {
                handleNextSubmit()
            }
            shouldSubmit
        }
        // Keyboard Done or Enter submits the password only when both fields are free of errors.
        passwordEditText.setOnEditorActionListener { _, actionId, event ->
            val shouldSubmit = (actionId == EditorInfo.IME_ACTION_DONE || event?.keyCode == KeyEvent.KEYCODE_ENTER) &&
                    passwordInputLayout.error == null && usernameOrEmailInputLayout.error == null
            if (shouldSubmit) {
                handlePasswordSubmit()
            }
            shouldSubmit
        }
        // Slide the content up from the bottom once it has been laid out.
        contentLayout.post {
            // Starts one full height below and rises into place over 300 ms, the reverse of the
            // finish animation.
            contentLayout.translationY = contentLayout.height.toFloat()
            contentLayout.animate().translationY(0f).setInterpolator(DecelerateInterpolator()).setDuration(300L)
        }

        // Missing extras become empty strings. Both email and token are needed to sign in with the
        // link. If either is empty but the screen came from a login link, an invalid-link toast
        // appears instead.
        val email: String = intent.getStringExtra("login_link_email") ?: ""
        val token: String = intent.getStringExtra("login_link_token") ?: ""
        if (email.isNotEmpty() && token.isNotEmpty()) {
            showLoadingDialog(true)
            SignInApi.signInWithMagicLink(email, token, this)
        } else if (navFrom == "login_link") {
            Toaster.showError(this, getString(R.string.login_link_invalid))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Records an exit without success only when no path set isLoginCompleted, using the step
        // shown last.
        if (!viewModel.isLoginCompleted) {
            SignInManager.trackLoginExit(inFirstLaunch, eventCategory, viewModel.loginStep.usageName, navFrom, null, false, null, 0)
        }
    }

    /**
     * Decides whether the entered identifier leads to a login or a sign-up password step.
     */
    private fun submitEmailOrUsername() {
        // When offline, the attempt is tracked as a no-network error and nothing else happens, not
        // even the loading state.
        if (SignInManager.isOffline(this)) {
            SignInApi.trackSignInError(UsageEvent.EventDataType.no_network.name, SignInApi.SignInMethod.flipboard, allowEmptyInput)
            return
        }
        emailNextButton.showLoading(null)
        val input = usernameOrEmailEditText.text.toString()
        // Responses for input that has changed in the meantime are dropped.
        if (emailValidator.validate(input)) {
            // Email path: a valid response opens the sign-up step unless in login-only mode.
            // Otherwise error code 3109 opens the login step, and anything else marks the
            // identifier invalid. So in login-only mode a valid new email is not offered sign-up
            // and, without 3109, gets the invalid error.
            FlipboardManager.instance.flapClient.client.checkEmail(input)
                .subscribeOnIo()
                .L { usernameOrEmailEditText.text.toString() == input }
                .observeOnMain()
                .E { response ->
                    if (!allowEmptyInput && response.valid) {
                        showInputStep(InputStep.INPUT_PASSWORD_SIGNUP)
                    } else if (response.errorcode == 3109) {
                        showInputStep(InputStep.INPUT_PASSWORD_LOGIN)
                    } else {
                        usernameOrEmailInputLayout.error = invalidUsernameOrEmailError
                    }
                }
                .y { emailNextButton.hideLoading() }
                .d(DefaultSubscriber())
        } else {
            // Username path: an available username means no account has it, so it is marked
            // invalid; a taken one opens the login password step.
            FlipboardManager.instance.flapClient.client.checkUsernameAvailability(input)
                .subscribeOnIo()
                .L { usernameOrEmailEditText.text.toString() == input }
                .observeOnMain()
                .E { response ->
                    if (response.available) {
                        usernameOrEmailInputLayout.error = invalidUsernameOrEmailError
                    } else {
                        showInputStep(InputStep.INPUT_PASSWORD_LOGIN)
                    }
                }
                .y { emailNextButton.hideLoading() }
                .d(DefaultSubscriber())
        }
    }

    /**
     * Saves the details screen and ends the login as a new account, whether the update succeeds or
     * fails.
     */
    private fun submitDetails() {
        // Only the full name is trimmed; username and bio are sent as typed.
        val fullName = fullNameEditText.text.toString().trim()
        val profilePicURI = avatarChooserComponent.selectedImageUrl
        val username = usernameEditText.text.toString()
        val userBio = userBioEditText.text.toString()
        FlipboardManager.instance.updateUserProfile(fullName, profilePicURI, userBio, username)
            .observeOnMain()
            .compose(ActivityTransformers.from(this))
            .subscribe(object : DefaultSubscriber<UserInfo>() {
                override fun onComplete() {
                    UsageEvent.create(UsageEvent.EventAction.exit, eventCategory)
                        .set(UsageEvent.CommonEventData.type, LoginStep.DETAILS_INPUT.usageName)
                        .set(UsageEvent.CommonEventData.success, 1)
                        .submit()
                    // Cleared only on success; after a failed update the pending-details flag
                    // stays set.
                    FlipboardManager.instance.sharedPreferences.edit {
                        putBoolean("pref_pending_account_details", false)
                    }
                    finishLogin(false)
                }

                override fun onError(e: Throwable) {
                    finishLogin(false)
                }
            })
    }

    /**
     * Resets to the mode's entry step, then tries Smart Lock unless FlipboardManager.skipSmartLock
     * is set. When requestCredentials returns true, the callback takes over: a full credential
     * signs in directly, a hint pre-fills the email screen, and a cancel is only tracked, with no
     * email screen opened. Otherwise the email screen opens empty.
     */
    private fun startEmailLogin() {
        currentInputStep = if (allowEmptyInput) InputStep.INPUT_EMAIL_LOGIN_ONLY else InputStep.INPUT_EMAIL
        viewModel.inputStep = currentInputStep
        showInputStep(viewModel.inputStep)
        SignInManager.trackSignInStarted(inFirstLaunch, eventCategory, navFrom, SignInApi.SignInMethod.flipboard)
        val credentialCallback = object : CredentialRequester.Callback {
            override fun onCredentialRetrieved(userCredential: SignInApi.UserCredential) {
                showLoadingDialog(true)
                SignInApi.signInWithCredential(userCredential, true, this@AccountLoginActivity)
            }

            override fun onCredentialHintRetrieved(credential: SignInApi.UserCredential?) {
                showEmailInput(credential)
            }

            override fun onCancelled(signInMethod: SignInApi.SignInMethod) {
                SignInApi.trackSignInError(UsageEvent.EventDataType.user_cancelled_smartlock.name, signInMethod, true)
            }
        }
        if (!FlipboardManager.skipSmartLock) {
            if (loginHelper.requestCredentials(true, 128, 130, credentialCallback)) {
                return
            }
        }
        showEmailInput(null)
    }

    /**
     * Completes first launch when in it and returns RESULT_OK with no data, so launchForResult
     * reads logged_into_existing_account as false.
     */
    private fun onSkipClicked() {
        if (inFirstLaunch) {
            AccountEvents.completeFirstLaunch()
        }
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Picks full name first, then username, else bio. Clearing focus first makes an already
     * focused field lose and regain it, which for the full name also runs its validation on loss.
     */
    private fun focusFirstEmptyField() {
        when {
            fullNameEditText.text.isNullOrBlank() -> fullNameEditText
            usernameEditText.text.isNullOrBlank() -> usernameEditText
            else -> userBioEditText
        }.apply {
            clearFocus()
            requestFocus()
        }
    }

    /**
     * Despite its name, isFullNameValid covers all details fields. && stops at the first failure,
     * so later fields are not validated and keep their old layout errors until the earlier ones
     * pass.
     */
    private fun updateSubmitButtonState() {
        val isFullNameValid = fullNameEditText.validate(fullNameTextLayout) && usernameEditText.validate() &&
                userBioEditText.validate(userBioTextLayout) && usernameTextLayout.hasValidInput
        with(detailsNextButton) {
            isEnabled = isFullNameValid
            setTextColor(if (isEnabled) enabledButtonTextColor else disabledButtonTextColor)
        }
    }

    /**
     * In the entry step the identifier is checked; any other step has a password field showing, so
     * the password is submitted.
     */
    private fun handleNextSubmit() {
        if (viewModel.inputStep == currentInputStep) {
            submitEmailOrUsername()
        } else {
            handlePasswordSubmit()
        }
    }

    /**
     * Only INPUT_PASSWORD_LOGIN signs in; every other step signs up with the identifier and
     * password.
     */
    private fun handlePasswordSubmit() {
        val isPasswordLogin = viewModel.inputStep == InputStep.INPUT_PASSWORD_LOGIN
        if (SignInManager.isOffline(this)) {
            SignInApi.trackSignInError(UsageEvent.EventDataType.no_network.name, SignInApi.SignInMethod.flipboard, isPasswordLogin)
            return
        }
        // The keyboard Done path also reaches here, so a non-clickable button blocks that path
        // too.
        if (!emailNextButton.isClickable) {
            return
        }
        emailNextButton.showLoading(if (isPasswordLogin) loggingInText else creatingAccountText)
        val usernameOrEmail = usernameOrEmailEditText.text.toString().trim()
        val password = passwordEditText.text.toString()
        // Separate from the activity's own listener. Errors only clear the button loading state,
        // and showLoginError uses its dialog only for logins, with ErrorDialog for sign-ups.
        val signInListener = object : SignInApi.SignInListener {
            override fun onError(errorMessage: String?, credential: SignInApi.UserCredential?) {
                emailNextButton.hideLoading()
                showLoginError(isPasswordLogin, errorMessage)
            }

            override fun onSuccess(signInMethod: SignInApi.SignInMethod, loggedInExistingAccount: Boolean, smartLockCredential: SignInApi.UserCredential?) {
                // Logs the email step exit as a new or existing user, and calls FirstLaunchHelper
                // only for sign-ups.
                viewModel.isLoginCompleted = true
                UsageEvent.create(UsageEvent.EventAction.exit, eventCategory)
                    .set(UsageEvent.CommonEventData.type, LoginStep.EMAIL_INPUT.usageName)
                    .set(
                        UsageEvent.CommonEventData.method,
                        if (loggedInExistingAccount) UsageEvent.MethodEventData.existing_user else UsageEvent.MethodEventData.new_user
                    )
                    .set(UsageEvent.CommonEventData.success, 1)
                    .submit()
                SignInManager.trackLoginExit(inFirstLaunch, eventCategory, viewModel.loginStep.usageName, navFrom, signInMethod, loggedInExistingAccount, smartLockCredential, 1)
                if (!isPasswordLogin) {
                    FirstLaunchHelper.onAccountLogin(loggedInExistingAccount)
                }
                // The next step waits until the credential save completes. An existing account
                // finishes. A new one marks details pending and opens the details screen, and only
                // that branch clears the button loading state, since the other closes the
                // activity.
                loginHelper.saveCredential(smartLockCredential, 129) {
                    if (loggedInExistingAccount) {
                        finishLogin(true)
                    } else {
                        if (inFirstLaunch) {
                            AccountEvents.completeFirstLaunch()
                        }
                        FlipboardManager.instance.sharedPreferences.edit {
                            putBoolean("pref_pending_account_details", true)
                        }
                        showDetailsInput()
                        emailNextButton.hideLoading()
                    }
                }
            }
        }
        if (isPasswordLogin) {
            SignInApi.signInWithPassword(usernameOrEmail, password, null, null, signInListener)
        } else {
            SignInApi.signUpWithCredentials(usernameOrEmail, password, null, true, signInListener)
        }
    }

    /**
     * Requests a login link for the trimmed email. The link stays unclickable during the request;
     * on success the check-email screen slides in, and on error a dialog is shown.
     */
    private fun submitDetailsOrCheckEmail() {
        emailButtonLoginLink.isClickable = false
        emailNextButton.showLoading(loggingInText)
        ContextUtils.hideKeyboard(contentView)
        val email = usernameOrEmailEditText.text.toString().trim()
        SignInApi.requestMagicLink(email) { error ->
            emailButtonLoginLink.isClickable = true
            emailNextButton.hideLoading()
            if (error == null) {
                viewFlipper.setInAnimation(this, R.anim.slide_in_from_end)
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_start)
                showLoginStep(LoginStep.LOGIN_LINK_CHECK_EMAIL)
            } else {
                showLoginError(true, error)
            }
        }
    }

    /**
     * Sets viewModel.inputStep before touching any field, so the watchers fired by setText(null)
     * already see the new step.
     */
    private fun showInputStep(newStep: InputStep) {
        viewModel.inputStep = newStep

        emailHeaderTextView.setText(newStep.headerTextResId)
        emailSubheaderTextView.setText(newStep.subheaderTextResId)
        emailNextButton.setText(newStep.buttonTextResId)

        // Clearing the text makes the password watcher set the required error, and the button
        // check then runs with it. In a password step this leaves the next button disabled, and
        // the next line hides the error until the user types.
        passwordEditText.setText(null)
        passwordInputLayout.error = null

        // Entry step: no password field or link. Login: password, login-link button and help link.
        // Any other step: password field only.
        when {
            newStep == currentInputStep -> {
                passwordInputLayout.visibility = View.GONE
                emailButtonLoginLink.visibility = View.GONE
            }
            newStep == InputStep.INPUT_PASSWORD_LOGIN -> {
                passwordInputLayout.visibility = View.VISIBLE
                emailButtonLoginLink.visibility = View.VISIBLE
                passwordEditText.requestFocus()
            }
            else -> {
                passwordInputLayout.visibility = View.VISIBLE
                emailButtonLoginLink.visibility = View.GONE
                passwordEditText.requestFocus()
            }
        }

        helpLinkTextView.visibility = if (newStep == InputStep.INPUT_PASSWORD_LOGIN) View.VISIBLE else View.GONE
    }

    /**
     * Stored in the view model first, so back handling and tracking read the screen now shown.
     */
    private fun showLoginStep(newStep: LoginStep) {
        viewModel.loginStep = newStep
        viewFlipper.displayedChild = newStep.index
    }

    /**
     * Slides forward to the details screen, logs its enter event and focuses the first blank
     * field.
     */
    private fun showDetailsInput() {
        viewFlipper.setInAnimation(this, R.anim.slide_in_from_end)
        viewFlipper.setOutAnimation(this, R.anim.slide_out_to_start)
        LoginStep.DETAILS_INPUT.let { newStep ->
            showLoginStep(newStep)
            UsageEvent.create(UsageEvent.EventAction.enter, eventCategory)
                .set(UsageEvent.CommonEventData.type, newStep.usageName)
                .submit()
        }
        focusFirstEmptyField()
    }

    /**
     * A credential hint pre-fills email, password and full name; null clears them and the stored
     * token.
     */
    private fun showEmailInput(credential: SignInApi.UserCredential?) {
        if (credential != null) {
            viewModel.credentialToken = credential.idToken
            usernameOrEmailEditText.setText(credential.email)
            passwordEditText.setText(credential.password)
            fullNameEditText.setText(credential.fullName)
        } else {
            viewModel.credentialToken = null
            usernameOrEmailEditText.setText(null)
            passwordEditText.setText(null)
            fullNameEditText.setText(null)
        }

        // Setting the texts above runs the field watchers, which can leave errors; clearing them
        // here starts the screen without messages.
        usernameOrEmailInputLayout.error = null
        passwordInputLayout.error = null
        fullNameEditText.error = null

        // The enter event is logged only when the screen actually changes to EMAIL_INPUT, so
        // calling this while already there logs nothing.
        val savedLoginStep = viewModel.loginStep
        LoginStep.EMAIL_INPUT.let { loginStep ->
            if (savedLoginStep != loginStep) {
                viewFlipper.setInAnimation(this, R.anim.slide_in_from_end)
                viewFlipper.setOutAnimation(this, R.anim.slide_out_to_start)
                showLoginStep(loginStep)
                UsageEvent.create(UsageEvent.EventAction.enter, eventCategory)
                    .set(UsageEvent.CommonEventData.type, loginStep.usageName)
                    .set(UsageEvent.CommonEventData.method, if (inFirstLaunch) UsageEvent.MethodEventData.unknown else SignInManager.previousSignInMethod())
                    .submit()
            }
        }
        // An empty identifier gets focus; a pre-filled one is checked at once.
        if (usernameOrEmailEditText.text.isNullOrBlank()) {
            usernameOrEmailEditText.requestFocus()
        } else {
            submitEmailOrUsername()
        }
    }

    private fun showLoginError(useDialog: Boolean, errorMessage: String?) {
        // A null or blank message falls back to the try-again text. The dialog branch adds a help
        // button that opens the help link and is shown through a post on contentView. The other
        // branch uses ErrorDialog with the account-login title.
        val textOrDefault = if (errorMessage.isNullOrBlank()) getString(R.string.please_try_again_later) else errorMessage
        if (useDialog) {
            b_2(this).run {
                setTitle(getString(R.string.generic_login_err_title))
                setPositiveButton(R.string.ok_button, null)
                setNegativeButton(R.string.get_help_button) { _, _ ->
                    openHelpLink()
                }
                g(textOrDefault)
                contentView.post {
                    this@AccountLoginActivity.showDialog(this)
                }
            }
        } else {
            ErrorDialog.show(this, getString(R.string.account_login_error_title), textOrDefault, false)
        }
    }

    private fun showLoadingDialog(loggingIn: Boolean) {
        // Cannot be cancelled by the user; every caller in this class passes true.
        createLoadingDialog().setMessage(if (loggingIn) R.string.logging_in else R.string.creating_account).setCancelable(false).show()
    }

    private fun openHelpLink() {
        ActivityLauncher.openUrl(this, null, FlipboardManager.instance.getUrlWithParams(configSetting.accountHelpURLString), navFrom)
    }

    private fun finishLogin(loggedInExistingAccount: Boolean) {
        // Result and event are set before finish, and finish only starts the slide-out, so the
        // setup and main-activity launches below still run. The main activity starts in a new,
        // cleared task.
        ContextUtils.hideKeyboard(contentView)
        setResult(RESULT_OK, Intent().putExtra("logged_into_existing_account", loggedInExistingAccount))
        val loginEvent: LoginEvent = if (loggedInExistingAccount) ExistingAccountLoginEvent() else NewAccountLoginEvent()
        AccountEvents.eventBus.post(loginEvent)
        finish()
        if (intent.getBooleanExtra("extra_setup_account_after_login", false)) {
            SignInApi.setupAccount(loggedInExistingAccount, navFrom)
        }
        if (intent.getBooleanExtra("extra_launch_main_activity_after_login", false)) {
            val intent = LaunchActivity.buildIntent(this, "firstlaunch")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
    }

    companion object {
        /**
         * A null navFrom is stored as it is and read back as unknown in onCreate. The skip-button
         * and briefing extras are not set here.
         */
        fun createIntent(
            context: Context,
            isLoginOnly: Boolean,
            inFirstLaunch: Boolean,
            navFrom: String?,
            initializedFromBriefing: Boolean = false,
            setupAccountAfterLogin: Boolean = false
        ): Intent {
            val intent = Intent(context, AccountLoginActivity::class.java)
            intent.putExtra("extra_is_login_only", isLoginOnly)
            intent.putExtra("in_first_launch", inFirstLaunch)
            intent.putExtra("extra_initialized_from_briefing", initializedFromBriefing)
            intent.putExtra("extra_nav_from", navFrom)
            intent.putExtra("extra_setup_account_after_login", setupAccountAfterLogin)
            return intent
        }

        @JvmStatic
        fun launchForBriefingAction(context: Context, isLoginOnly: Boolean, inFirstLaunch: Boolean, navFrom: String, action: BriefingAction) {
            val intent = createIntent(context, isLoginOnly, inFirstLaunch, navFrom)
            intent.putExtra("extra_setup_account_after_login", true)
            intent.putExtra("extra_launch_main_activity_after_login", true)
            intent.putExtra("briefing_action_type", action.actionType)
            intent.putExtra("briefing_topic_name", action.topicName)
            context.startActivity(intent)
            (context as? Activity)?.overridePendingTransition(0, 0)
        }

        @JvmStatic
        fun launchWithLoginLink(context: Context, email: String?, token: String?) {
            val intent = Intent(context, AccountLoginActivity::class.java)
            intent.putExtra("extra_launch_main_activity_after_login", true)
            intent.putExtra("extra_nav_from", "login_link")
            intent.putExtra("login_link_email", email)
            intent.putExtra("login_link_token", token)
            context.startActivity(intent)
        }

        @JvmStatic
        fun launchForResult(
            activity: BaseActivity,
            navFrom: String?,
            action: BriefingAction? = null,
            isLoginOnly: Boolean = false,
            inFirstLaunch: Boolean = false,
            initializedFromBriefing: Boolean = false,
            showSkipButton: Boolean = false,
            setupAccountAfterLogin: Boolean = true,
            requestCode: Int = 2421,
            onResult: (LoginResult) -> Unit
        ) {
            val intent = createIntent(activity, isLoginOnly, inFirstLaunch, navFrom, initializedFromBriefing, setupAccountAfterLogin)
            if (action != null) {
                intent.putExtra("briefing_action_type", action.actionType)
                intent.putExtra("briefing_topic_name", action.topicName)
            }
            intent.putExtra("extra_show_skip_button", showSkipButton)
            activity.launchForResult(intent, requestCode) { _, resultCode, data ->
                val loginResult = LoginResult(
                    resultCode,
                    resultCode == Activity.RESULT_OK,
                    resultCode == Activity.RESULT_OK && !FlipboardManager.instance.user.isAnonymous(),
                    data != null && data.getBooleanExtra("logged_into_existing_account", false),
                    data
                )
                onResult(loginResult)
            }
            activity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Holds the screen state that must outlast activity recreation; isBranchSession asks the
     * repository on every read.
     */
    class AccountLoginViewModel(private val branchRepository: BranchRepository) : BaseViewModel() {
        /**
         * Set by the success paths and when details are pending; onDestroy reads it.
         */
        var isLoginCompleted: Boolean = false
        var credentialToken: String? = null
        private var initialized = false
        var loginStep: LoginStep = LoginStep.BUTTONS
        var inputStep: InputStep = InputStep.INPUT_EMAIL
        /**
         * Last trimmed identifier; the email watcher compares against it to detect real changes.
         */
        var usernameOrEmail: String = ""

        val isBranchSession: Boolean
            get() = branchRepository.isBranchSession()

        // Runs the initialization only once per view model instance.
        fun init(initialization: AccountLoginViewModel.() -> Unit) {
            if (!initialized) {
                // Set before the block runs, so a block that throws is not run again.
                initialized = true
                initialization()
            }
        }
    }
}
