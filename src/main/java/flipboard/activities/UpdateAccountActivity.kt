/*
 * Lets the user edit their name, username, bio, avatar and private-account setting, and saves the
 * profile. onCreate fills the fields from the stored "flipboard" account and attaches the text
 * listeners only after filling them. From then on every edit reruns updateSaveButton, which
 * enables the save button only when all three inputs pass their checks. Saving sends the trimmed
 * values through updateUserProfile, then either copies them into the stored account and closes the
 * screen, or dismisses the progress dialog and shows an error toast. The private toggle works
 * separately: each change goes straight to SocialCardTracker.setPrivateAccount and does not wait
 * for save.
 */
package flipboard.activities

import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import app.dialog.ProgressDialog
import com.google.android.material.textfield.TextInputLayout
import util.applySchedulers
import flipboard.gui.Toaster
import hn.ActivityTransformers
import rx.DefaultSubscriber
import util.getColorCompat
import util.resolveThemeColor
import flipboard.gui.AvatarChooserComponent
import flipboard.gui.UsernameTextInput
import flipboard.gui.SimpleTextWatcher
import flipboard.gui.bind
import flipboard.gui.bindInteger
import flipboard.service.FlipboardManager
import flipboard.service.SocialCardTracker
import flipboard.service.configSetting
import flipboard.util.ActivityLauncher
import ql.ColorResources
import ql.Color2
import ql.Id
import ql.IntegerResources
import ql.Layout
import ql.StringResources

class UpdateAccountActivity : FlipboardActivity() {
    /**
     * lateinit: it is set in onCreate only after the stored account is found, and saveAccount
     * reads it.
     */
    private lateinit var avatarChooserComponent: AvatarChooserComponent

    private val nameEditText by bind<EditText>(Id.update_account_name)
    private val usernameEditText by bind<EditText>(Id.update_account_username)
    private val bioEditText by bind<EditText>(Id.update_account_bio)
    private val nameTextInput by bind<TextInputLayout>(Id.update_account_name_input)
    private val usernameTextInput by bind<UsernameTextInput>(Id.update_account_username_input)
    private val bioTextInput by bind<TextInputLayout>(Id.update_account_bio_input)
    private val privateToggleContainer by bind<View>(Id.update_account_private_container)
    private val privateToggleSwitch by bind<CompoundButton>(Id.update_account_private_switch)
    private val actionBarButton by bind<TextView>(Id.update_account_action_bar_button)

    /**
     * Length limits read from integer resources by the validators; a length equal to the limit is
     * still valid.
     */
    private val nameMaxLength by bindInteger(IntegerResources.full_name_max_length)
    private val bioMaxLength by bindInteger(IntegerResources.bio_max_length)

    override fun getPageId(): String = "account_update"

    /**
     * && stops at the first failing check, so when the name is invalid validateBio does not run
     * and the bio's error text stays as it was.
     */
    fun updateSaveButton() {
        val areValidInputs = validateName() && validateBio() && usernameTextInput.hasValidInput
        actionBarButton.isEnabled = areValidInputs
        actionBarButton.setTextColor(if (areValidInputs) {
            this.resolveThemeColor(Color2.enabled_action_color)
        } else {
            this.getColorCompat(ColorResources.disabled_action_color)
        })
    }

    /**
     * Sets or clears the name field's error as a side effect. Empty text fails as required. With a
     * limit of 50, a 51-character name fails as too long and a 50-character name passes. The
     * length counts untrimmed text.
     */
    private fun validateName(): Boolean = when {
        nameEditText.text.isEmpty() -> {
            val errorString = getString(StringResources.error_field_required)
            nameTextInput.error = errorString
            false
        }
        nameEditText.text.length > nameMaxLength -> {
            val errorString = getString(StringResources.error_text_too_long)
            nameTextInput.error = errorString
            false
        }
        else -> {
            nameTextInput.error = null
            true
        }
    }

    /**
     * An empty bio is allowed; only a length over bioMaxLength fails, and it shows the too-long
     * error.
     */
    private fun validateBio(): Boolean =
            if (bioEditText.text.length > bioMaxLength) {
                val errorString = getString(StringResources.error_text_too_long)
                bioTextInput.error = errorString
                false
            } else {
                bioTextInput.error = null
                true
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before the layout is inflated when the activity is already finishing, so none of
        // the bound views is touched.
        if (isFinishing) return
        setContentView(Layout.activity_update_account)

        // The initial state is set before the change listener is attached, so it is not sent.
        privateToggleSwitch.isChecked = FlipboardManager.instance.user.isPrivate

        // Each change, whether from a tap or from toggle(), is sent on its own through
        // setPrivateAccount. The callbacks disable the switch and its container, re-enable both,
        // or flip the switch back with toggle().
        privateToggleSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            SocialCardTracker.setPrivateAccount(
                    context = this,
                    isChecked = isChecked,
                    beforeStateChange = {
                        privateToggleContainer.isEnabled = false
                        privateToggleSwitch.isEnabled = false
                    },
                    restoreAfterError = {
                        privateToggleContainer.isEnabled = true
                        privateToggleSwitch.isEnabled = true
                    },
                    restoreOnRevert = { privateToggleSwitch.toggle() }
            )
        }

        actionBarButton.setOnClickListener {
            saveAccount()
        }

        // Tapping anywhere in the row flips the switch, which fires the checked-change listener
        // above.
        privateToggleContainer.setOnClickListener {
            privateToggleSwitch.toggle()
        }

        FlipboardManager.instance.let {
            // Without a stored "flipboard" account the screen closes before any field is filled or
            // avatarChooserComponent is set.
            val account = it.user.findAccount("flipboard")
            if (account == null) {
                finish()
                return
            }

            val helpTextView = findViewById<TextView>(Id.update_account_avatar_subtitle)
            // Underlines the subtitle text by setting a flag on its Paint.
            helpTextView.paint?.isUnderlineText = true

            avatarChooserComponent = AvatarChooserComponent(this, findViewById(Id.update_account_avatar), helpTextView)

            // Each field is filled before its watcher is attached, so the initial text does not
            // run updateSaveButton.
            nameEditText.setText(account.getName())
            nameEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    updateSaveButton()
                }
            })
            usernameEditText.setText(account.getUsername())
            // updateSaveButton also reads usernameTextInput.hasValidInput, so this callback reruns
            // it whenever the username input invokes it.
            usernameTextInput.onStateChanged = {
                updateSaveButton()
            }
            bioEditText.setText(account.getProfile().description)
            bioEditText.addTextChangedListener(object : SimpleTextWatcher() {
                override fun afterTextChanged(s: Editable) {
                    updateSaveButton()
                }
            })

            findViewById<View>(Id.update_account_help).setOnClickListener {
                // Opens the account-help URL from config, with parameters added by
                // getUrlWithParams.
                ActivityLauncher.openUrl(
                        this,
                        null,
                        FlipboardManager.instance.getUrlWithParams(configSetting.accountHelpURLString),
                        "profile"
                )
            }
        }
    }

    private fun saveAccount() {
        val socialNetwork = FlipboardManager.instance
        // In read-only mode the save click does nothing and shows no message.
        if (socialNetwork.isReadOnly()) return

        // Inputs are trimmed before sending, so "  Ann " is saved as "Ann". The same trimmed
        // values go into the stored account below.
        val displayNameInput = nameEditText.text.toString().trim()
        val bio = bioEditText.text.toString().trim()
        val username = usernameEditText.text.toString().trim()
        val profileImage = avatarChooserComponent.getImageUrl()

        // Cancelling the dialog only dismisses it here.
        val progressDialog = ProgressDialog(this, StringResources.progress_saving).apply {
            setOnCancelListener {
                dismissDialogSafely(it)
            }
        }
        showDialogSafely(progressDialog)

        socialNetwork.updateUserProfile(
                name = displayNameInput,
                imageUrl = profileImage,
                bio = bio,
                username = username
        ).applySchedulers().z {
            // update stored service's account
            val account = socialNetwork.user.findAccount("flipboard")
            // The stored account is updated only if it can still be found, but the dialog is
            // dismissed and the screen finished either way.
            if (account != null) {
                account.setUsername(username)
                account.setName(displayNameInput)
                account.getProfile().description = bio
                account.setProfileImageUrl(profileImage)
            }
            dismissDialogSafely(progressDialog)
            finish()
            animateExit()
        }.C {
            dismissDialogSafely(progressDialog)
            // Picks the message by connectivity at the time of failure: no connection gives the
            // network error, and anything else gives the generic save failure.
            val errorMessage = if (!socialNetwork.hasNetworkConnection()) {
                getString(StringResources.error_no_network)
            } else {
                getString(StringResources.error_save_failed)
            }
            Toaster.showError(this, errorMessage)
        }.compose(ActivityTransformers.from(this)).subscribe(DefaultSubscriber())
    }
}
