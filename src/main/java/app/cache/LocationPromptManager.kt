/*
 * Runs the opt-in flow that leads from asking for location to following local topics, and keeps a
 * cached device location for the rest of the app. A caller starts with showLocationPromptIfNeeded
 * or promptForLocation. That path can go through a soft prompt dialog and then the system
 * permission request, and ends in fetchLocalTopics. fetchLocalTopics shows a loading picker and
 * chains getLocation into a nearby-topics request. getLocation tries the cached fix, then the
 * provider's last known location, then a location settings check and a fresh fix, all within ten
 * seconds. Preference flags decide which dialog appears next, and lastLocation is shared by the
 * periodic callback and every fetch. A settings resolution only continues if the host activity
 * forwards its result to onActivityResult.
 */
package app.cache

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper

import androidx.core.content.ContextCompat

import app.di.GdprManager
import app.di.LocaleOverride
import app.dialog.TopicPickerDialog

import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task

import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.io.SectionRefresher
import flipboard.model.TopicInfo
import flipboard.service.AppPreferences
import flipboard.service.FlipboardManager
import flipboard.service.config
import flipboard.toolbox.usage.UsageEvent

import rx.DefaultSubscriber

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import res.StringResources

import util.format
import util.observeOnMain
import util.subscribeOnIo
import util.subscribeOnMain

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

/**
 * Shows the location and local topic prompts and keeps track of the device location.
 */
object LocationPromptManager {
    /**
     * 60,000 ms, used as the fastest interval, so the periodic request accepts updates no more
     * often than once a minute even when another client makes fixes more often.
     */
    private val oneMinuteMillis = TimeUnit.MINUTES.toMillis(1)

    /**
     * Built once and reused in two places: by startLocationUpdates, and as the request that
     * handleLastLocation checks the device settings against. Changing its priority or interval
     * therefore also changes which settings the check demands.
     */
    private val periodicLocationUpdatesRequest = LocationRequest.create()
            .setInterval(config.locationIntervalMs)
            .setFastestInterval(oneMinuteMillis)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)

    /**
     * A single shared instance, because stopLocationUpdates can only remove the registration made
     * with this same callback object.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Each delivered batch replaces the cached value, so the next getLocation call emits
            // this fix at once without asking the provider again.
            lastLocation = locationResult.lastLocation
        }
    }

    /**
     * Null until the first fix arrives. It is written by the periodic callback, by the
     * last-location listener in startLocationUpdates (which can write null back), by
     * onCurrentLocation and by handleLastLocation. Once it is non-null, requestLastLocation
     * returns it straight away.
     */
    var lastLocation: Location? = null

    /**
     * Returns true if a location or local topic dialog was shown, false otherwise
     */
    fun showLocationPromptIfNeeded(activity: FlipboardActivity, navFrom: String): Boolean {
        // The location-dialog flag defaults to true, so the soft prompt appears the first time
        // prompting is allowed. It is cleared below after one showing, and promptForLocation or
        // showLocationErrorDialog turn it back on.
        if (shouldShowLocationDialog()) {
            // The enter event is submitted before the dialog is built, so it is counted even if
            // building or showing the dialog fails.
            val softLocationPromptUsage = UsageEvent.create(UsageEvent.EventAction.enter,
                    UsageEvent.EventCategory.alert, navFrom)
            softLocationPromptUsage.set(UsageEvent.CommonEventData.type,
                    UsageEvent.EventDataType.gps_prompt_soft)
            softLocationPromptUsage.submit(true)

            // Only the positive button moves the flow on, into requestLocationPermission. The
            // negative button does nothing beyond closing the dialog.
            val softLocationPromptDialog = TopicPickerDialog
                    .Builder(activity, showLoadingSpinner = false,
                            titleId = StringResources.location_soft_prompt_title,
                            messageId = StringResources.location_soft_prompt_message,
                            positiveButtonTextId = StringResources.location_soft_prompt_button,
                            negativeButtonTextId = StringResources.cancel_button,
                            positiveButtonClickListener = { _ -> requestLocationPermission(activity, navFrom) },
                            negativeButtonClickListener = { _ -> },
                            dismissListener = object : TopicPickerDialog.DismissListener {
                                override fun onDismiss(topicList: List<TopicInfo>, userChoices: Set<TopicInfo>?, accepted: Boolean, userDismissed: Boolean) {
                                    // The exit event is logged only when the dismissal came from
                                    // the user, with success 1 for an accept and 0 otherwise.
                                    if (userDismissed) {
                                        val softLocationPromptExitUsage = UsageEvent.create(UsageEvent.EventAction.exit,
                                                UsageEvent.EventCategory.alert, navFrom)
                                        softLocationPromptExitUsage.set(UsageEvent.CommonEventData.type,
                                                UsageEvent.EventDataType.gps_prompt_soft)
                                        softLocationPromptExitUsage.set(UsageEvent.CommonEventData.success, if (accepted) 1 else 0)
                                        softLocationPromptExitUsage.submit(true)
                                    }
                                }
                            })
                            .build()

            // Not cancelable, so the user can only leave through one of the two buttons.
            softLocationPromptDialog.setCancelable(false)
            softLocationPromptDialog.show()

            // The flag is cleared right after showing, which makes the soft prompt a one-time
            // display until something sets the flag again.
            val editor = AppPreferences.prefs().edit()
            editor.putBoolean("pref_key_should_show_location_dialog", false)
            editor.apply()

            return true
        }

        // This is reached only when the soft prompt did not show. The local-topic flag defaults to
        // false and is set true only by markLocalTopicDialogSeen, so this branch runs after the
        // user cancelled a reprompt, and only while permission is held.
        if (shouldShowLocalTopicDialog() && isLocationPermissionGranted(activity)) {
            fetchLocalTopics(activity, navFrom)

            // The flag is cleared again, so each cancelled reprompt leads to at most one automatic
            // retry of the fetch.
            val editor = AppPreferences.prefs().edit()
            editor.putBoolean("pref_key_should_show_local_topic_dialog", false)
            editor.apply()
            return true
        }

        // False means neither dialog was started, either because prompting is blocked or because
        // neither flag asked for one.
        return false
    }

    /**
     * Without permission this returns silently. With permission it registers periodic updates on
     * the main looper and seeds the cache from the provider's last known location.
     */
    fun startLocationUpdates(context: Context) {
        if (!isLocationPermissionGranted(context)) {
            return
        }

        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationClient.requestLocationUpdates(periodicLocationUpdatesRequest, locationCallback, Looper.getMainLooper())
        // The success listener may receive null, and in that case it clears any cached fix.
        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            lastLocation = location
        }
    }

    /**
     * There is no permission check here, because removing the callback needs no location access.
     */
    fun stopLocationUpdates(context: Context) {
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Returns true if location is available and the GDPR consent state doesn't block the prompt.
     */
    fun shouldPromptForLocation() = when {
        // Example: when the display locale is not in locationAvailableLocales, the result is false
        // whatever the consent state.
        !isLocationAvailable() -> false
        // True when GDPR does not apply, or when it applies but no consent prompt is pending. The
        // result is false only when GDPR applies and the consent prompt is still needed.
        !GdprManager.isGdprApplies() || !GdprManager.needsConsentPrompt() -> true
        else -> false
    }

    /**
     * Returns true if location monitoring is enabled and local topics are offered for the display locale.
     */
    fun isLocationAvailable(): Boolean =
            !config.disableLocationMonitoring && config.locationAvailableLocales.contains(LocaleOverride.displayLocale)

    /**
     * With permission already held, the soft prompt is skipped and the fetch starts at once.
     * Without it, the flag is forced on so the soft prompt shows even after an earlier display.
     * The prompt can still be blocked by shouldPromptForLocation.
     */
    fun promptForLocation(activity: FlipboardActivity, navFrom: String) {
        if (isLocationPermissionGranted(activity)) {
            fetchLocalTopics(activity, navFrom)
        } else {
            // Signal that the location dialog should be shown
            val editor = AppPreferences.prefs().edit()
            editor.putBoolean("pref_key_should_show_location_dialog", true)
            editor.apply()

            showLocationPromptIfNeeded(activity, navFrom)
        }
    }

    /**
     * Both flags are read at call time. This flag defaults to false, so the fallback branch never
     * runs on a fresh install.
     */
    private fun shouldShowLocalTopicDialog(): Boolean =
        shouldPromptForLocation() &&
                AppPreferences.prefs().getBoolean("pref_key_should_show_local_topic_dialog", false)

    /**
     * Defaults to true, which is what lets the very first call show the soft prompt.
     */
    private fun shouldShowLocationDialog(): Boolean =
            shouldPromptForLocation() &&
                    AppPreferences.prefs().getBoolean("pref_key_should_show_location_dialog", true)

    /**
     * Both conditions must hold. With disableLocationMonitoring set, this reports false even when
     * the system has granted coarse location, and every caller then behaves as if permission was
     * denied.
     */
    private fun isLocationPermissionGranted(context: Context) =
            !config.disableLocationMonitoring && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Starts updates, records that permission was granted, shows a loading picker, and then fills
     * the picker or replaces it once the location and nearby-topics request finishes. It is also
     * the retry path from the reprompt dialog and from a successful settings resolution.
     */
    private fun fetchLocalTopics(flipboardActivity: FlipboardActivity, navFrom: String) {
        LocationPromptManager.startLocationUpdates(flipboardActivity)
        // The stored flag is what onPermissionRevoked compares with the live permission state.
        markLocationPermissionGranted()

        // The dismiss listener captures this variable and reads it at dismiss time, so it reports
        // the count set by the response handler, or 0 if the dialog closes before a response
        // arrives.
        var numberOfChoicesFilteredOut = 0

        // The picker is shown with a spinner before any network work starts. The response handler
        // later sets its title, message and choices, or dismisses it.
        val followLocalFeedsDialog = TopicPickerDialog
                .Builder(flipboardActivity, showLoadingSpinner = true,
                        titleId = StringResources.local_prompt_title, messageId = StringResources.local_prompt_message,
                        positiveButtonTextId = StringResources.local_prompt_follow_button,
                        negativeButtonTextId = StringResources.cancel_button,
                        positiveButtonClickListener = { _ -> },
                        negativeButtonClickListener = { _ -> },
                        dismissListener = object : TopicPickerDialog.DismissListener {
                            override fun onDismiss(topicList: List<TopicInfo>, userChoices: Set<TopicInfo>?, accepted: Boolean, userDismissed: Boolean) {
                                // Usage is recorded only for dismissals made by the user.
                                // number_items is the full list size and page_num is the number of
                                // results hidden because they were already followed.
                                if (userDismissed) {
                                    val followLocalFeedsUsage = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general, navFrom)
                                    followLocalFeedsUsage.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.local_category_selector)
                                    followLocalFeedsUsage.set(UsageEvent.CommonEventData.number_items, topicList.size)
                                    followLocalFeedsUsage.set(UsageEvent.CommonEventData.page_num, numberOfChoicesFilteredOut)
                                    if (accepted) {
                                        // tap_count is the number of picks. view_count is the
                                        // position in topicList of the first pick in set iteration
                                        // order. Example: topics [A, B, C] with picks {C} gives
                                        // view_count 2, and indexOf gives -1 when a pick is not in
                                        // the list.
                                        followLocalFeedsUsage.set(UsageEvent.CommonEventData.tap_count, userChoices.orEmpty().size)
                                        userChoices.orEmpty().map { choice ->
                                            topicList.indexOf(choice)
                                        }.firstOrNull()?.let { index ->
                                            followLocalFeedsUsage.set(UsageEvent.CommonEventData.view_count, index)
                                        }
                                    }
                                    followLocalFeedsUsage.set(UsageEvent.CommonEventData.success, if (accepted) 1 else 0)
                                    followLocalFeedsUsage.submit(true)
                                }
                            }
                        })
                .build()

        // Not cancelable, so the spinner stays up until the response handler or the error handler
        // dismisses it.
        followLocalFeedsDialog.setCancelable(false)
        followLocalFeedsDialog.show()

        // The location observable feeds its single fix into the nearby-topics request, and the
        // results are handled after observeOnMain because both handlers touch dialogs. Failures
        // from either stage end up in doOnError.
        getLocation(flipboardActivity)
                .subscribeOnIo()
                .flatMap { location -> fetchLocalTopicsFor(location) }
                .observeOnMain()
                .doOnNext { response ->
                    val results = response.results

                    // An empty result replaces the loading picker with a single-button no-results
                    // dialog.
                    if (results.isEmpty()) {
                        followLocalFeedsDialog.dismiss()

                        val fallbackDialog = TopicPickerDialog
                                .Builder(flipboardActivity, showLoadingSpinner = false,
                                        titleId = StringResources.local_prompt_no_results_title, messageId = StringResources.local_prompt_no_results_message,
                                        positiveButtonTextId = StringResources.local_prompt_success_button, negativeButtonTextId = null,
                                        positiveButtonClickListener = { _ -> },
                                        negativeButtonClickListener = { _ -> },
                                        dismissListener = null)
                                .build()

                        fallbackDialog.setCancelable(false)
                        fallbackDialog.show()
                    } else {
                        val categorySelectorUsage = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general, navFrom)
                        categorySelectorUsage.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.local_category_selector)
                        categorySelectorUsage.submit(true)

                        // Remote ids of the sections the user already follows. They are used both
                        // for the message choice and for filtering the picker's choices.
                        val homeSections = FlipboardManager.instance.user.getSections().map { it.remoteId }
                        // True when at least one returned topic is already followed.
                        val local = results.map { it.remoteid }.any { id -> id in homeSections }

                        // defaultLocations takes priority over the followed check. Otherwise the
                        // message uses the first result's title, in the form for already-followed
                        // topics when local is true.
                        if (response.defaultLocations) {
                            followLocalFeedsDialog.setTitle(flipboardActivity.getString(StringResources.local_prompt_fallback_title))
                            followLocalFeedsDialog.setMessage(flipboardActivity.getString(StringResources.local_prompt_fallback_message))
                        } else if (local) {
                            followLocalFeedsDialog.setMessage(flipboardActivity.getString(StringResources.local_prompt_message_existing, results.first().title))
                        } else {
                            followLocalFeedsDialog.setMessage(flipboardActivity.getString(StringResources.local_prompt_message, results.first().title))
                        }

                        // Example: five results, two of them already followed, leave three
                        // choices. The two hidden results are stored for the dismiss event as
                        // page_num.
                        val filtered = results.filter { topic ->
                            topic.remoteid !in homeSections
                        }

                        numberOfChoicesFilteredOut = results.size - filtered.size
                        followLocalFeedsDialog.setChoices(filtered)
                        // The picks made in this picker go through addChoicesToFavorites, which
                        // follows them and may offer the add-to-home step.
                        followLocalFeedsDialog.setChoicesListener { choices ->
                            addChoicesToFavorites(flipboardActivity, choices, navFrom)
                        }

                        // When every result is already followed, the loading picker is closed and
                        // a single-button dialog says there is nothing new.
                        if (filtered.isEmpty()) {
                            followLocalFeedsDialog.dismiss()

                            val noMoreLocalTopicsDialog = TopicPickerDialog.Builder(flipboardActivity, showLoadingSpinner = false,
                                    titleId = StringResources.local_prompt_no_new_topics_title, messageId = StringResources.local_prompt_no_new_topics_message,
                                    positiveButtonTextId = StringResources.local_prompt_success_button, negativeButtonTextId = null,
                                    positiveButtonClickListener = { _ -> },
                                    negativeButtonClickListener = { _ -> },
                                    dismissListener = null)
                                    .build()

                            noMoreLocalTopicsDialog.setCancelable(false)
                            noMoreLocalTopicsDialog.show()
                        }
                    }
                }.doOnError { throwable ->
                    // Generate correct error type for error returned; and dismiss dialog
                    val localTopicException = when (throwable) {
                        is TimeoutException -> {
                            // A timeout while fetching the local topics arrives as a TimeoutException
                            LocalTopicException(LocalTopicException.ErrorType.LOCAL_TOPIC_TIMEOUT, throwable)
                        }
                        is LocalTopicException -> {
                            // Location retrieval errors from getLocation already arrive as LocalTopicException
                            throwable
                        }
                        else -> {
                            // This covers every other failure, including a settings
                            // ResolvableApiException that getLocation passes on unwrapped, which
                            // is why the check below looks at the wrapped throwable.
                            LocalTopicException(LocalTopicException.ErrorType.LOCAL_TOPIC_ERROR, throwable)
                        }
                    }

                    // The dialog may already be dismissed by the time an error arrives, so it is
                    // only dismissed when it is still showing.
                    if (followLocalFeedsDialog.isShowing) {
                        followLocalFeedsDialog.dismiss()
                    }

                    // there could be a resolvable exception related to location services
                    // that requires user to step in and resolve.
                    if (localTopicException.throwable is ResolvableApiException) {
                        // The location-services prompt is logged before the system resolution UI
                        // starts. The outcome comes back through onActivityResult with
                        // LOCATION_SETTINGS_REQUEST_CODE.
                        val locationServicesPromptUsage = UsageEvent.create(UsageEvent.EventAction.enter,
                                UsageEvent.EventCategory.alert, navFrom)
                        locationServicesPromptUsage.set(UsageEvent.CommonEventData.type,
                                UsageEvent.EventDataType.gps_prompt_location_services)
                        locationServicesPromptUsage.submit(true)

                        (localTopicException.throwable as ResolvableApiException).startResolutionForResult(flipboardActivity,
                                LOCATION_SETTINGS_REQUEST_CODE)
                    } else {
                        // Any failure that cannot be resolved goes to showLocationError, which
                        // chooses between the reprompt dialog and the error dialog.
                        showLocationError(flipboardActivity, localTopicException, navFrom)
                    }
                }
                .subscribeWith(DefaultSubscriber())
    }

    /**
     * Follows every chosen topic, and then either offers to add the choices to favorites or just
     * confirms them, depending on how much room the favorites list has left.
     */
    private fun addChoicesToFavorites(activity: FlipboardActivity, choices: Set<TopicInfo>, navFrom: String) {
        val user = FlipboardManager.instance.user
        // Each choice is found or created by its remote id, with an empty id used when remoteid is
        // null. Only the last choice passes true as the third addSection argument; for example,
        // three choices give false, false, true.
        FlipboardManager.instance.runTask {
            choices.forEachIndexed { index, choice ->
                val section = user.findOrCreateSection(choice.remoteid ?: "", null, choice.title, null, null, false)
                user.addSection(section, true, index == choices.size - 1, "local_prompt", null, null)
            }
        }

        // Example: maxFavoritesCount 10 and 8 favorites give 2, so the add-to-home picker allows 2
        // picks. Zero or a negative value shows only the followed confirmation.
        val remainingSpace = config.maxFavoritesCount - SectionRefresher.getFavoritesCount()
        if (remainingSpace > 0) {
            showAddToHomeDialog(activity, remainingSpace, choices, navFrom)
        } else {
            showAddedDialog(activity, choices, false)
        }
    }

    // Shows the reprompt or the error dialog for a failed local topic request and logs the error
    private fun showLocationError(activity: FlipboardActivity, localTopicException: LocalTopicException, navFrom: String) {
        // The reprompt is offered only for LOCATION_RETRIEVAL_TIMEOUT while permission is held.
        // That type comes from the ten-second timeout in getLocation or from a null fresh fix in
        // onCurrentLocation. Every other type gets the error dialog.
        val dialog = when {
            localTopicException.errorType == LocalTopicException.ErrorType.LOCATION_RETRIEVAL_TIMEOUT &&
                isLocationPermissionGranted(activity) -> showLocationRepromptDialog(activity, navFrom)

            else -> {
                showLocationErrorDialog(activity, localTopicException.errorType.errorString, navFrom)
            }
        }

        // Both helpers return a built dialog that is not yet shown. It is made non-cancelable and
        // shown here, and the error is logged after that.
        dialog.setCancelable(false)
        dialog.show()

        logNonFatal(localTopicException, localTopicException.errorType.errorString)
    }

    // Dialog for failed location services request, if user has already agreed to enable location services
    private fun showLocationRepromptDialog(flipboardActivity: FlipboardActivity, navFrom: String): TopicPickerDialog {
        // The enter event fires when the dialog is built, which is just before showLocationError
        // shows it.
        val repromptLocationPromptUsage = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert, navFrom)
        repromptLocationPromptUsage.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.gps_reprompt)
        repromptLocationPromptUsage.submit(true)

        // Retry runs the whole fetch again, with a new loading picker. Cancel sets the local-topic
        // flag, so the next showLocationPromptIfNeeded call with permission fetches again without
        // a prompt.
        return TopicPickerDialog.Builder(flipboardActivity, showLoadingSpinner = false,
                titleId = StringResources.location_reprompt_title, messageId = StringResources.location_reprompt_message,
                positiveButtonTextId = StringResources.location_reprompt_retry_button, negativeButtonTextId = StringResources.location_reprompt_cancel_button,
                positiveButtonClickListener = { _ ->  fetchLocalTopics(flipboardActivity, navFrom) },
                negativeButtonClickListener = { _ -> markLocalTopicDialogSeen() },
                dismissListener = object : TopicPickerDialog.DismissListener {
                    override fun onDismiss(topicList: List<TopicInfo>, userChoices: Set<TopicInfo>?, accepted: Boolean, userDismissed: Boolean) {
                        // The exit event, with its accepted result, is logged only for dismissals
                        // made by the user.
                        if (userDismissed) {
                            val locationServicesPromptUsage = UsageEvent.create(UsageEvent.EventAction.exit,
                                    UsageEvent.EventCategory.alert, navFrom)
                            locationServicesPromptUsage.set(UsageEvent.CommonEventData.type,
                                    UsageEvent.EventDataType.gps_reprompt)
                            locationServicesPromptUsage.set(UsageEvent.CommonEventData.success, if (accepted) 1 else 0)
                            locationServicesPromptUsage.submit(true)
                        }
                    }
                })
                .build()
    }

    // Dialog for more severe error and reason for error
    private fun showLocationErrorDialog(context: Context, errorString: String, navFrom: String): TopicPickerDialog {
        // The soft prompt flag is turned back on, so the next showLocationPromptIfNeeded shows the
        // soft prompt again after a failed fetch.
        val editor = AppPreferences.prefs().edit()
        editor.putBoolean("pref_key_should_show_location_dialog", true)
        editor.apply()

        // The error string is recorded as target_id, so each error type can be told apart in usage
        // data.
        val failedLocationDialogUsage = UsageEvent.create(UsageEvent.EventAction.display_error,
                UsageEvent.EventCategory.general, navFrom)
        failedLocationDialogUsage.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.local_category_selector)
        failedLocationDialogUsage.set(UsageEvent.CommonEventData.method, UsageEvent.MethodEventData.fetch_topics)
        failedLocationDialogUsage.set(UsageEvent.CommonEventData.target_id, errorString)
        failedLocationDialogUsage.submit(true)

        // A single acknowledgement button with no-op listeners. The caller makes it non-cancelable
        // and shows it.
        return TopicPickerDialog
                .Builder(context, showLoadingSpinner = false,
                        titleId = StringResources.location_error_title,
                        messageId = StringResources.location_error_message,
                        positiveButtonTextId = StringResources.location_error_button,
                        negativeButtonTextId = null,
                        positiveButtonClickListener = {  },
                        negativeButtonClickListener = {},
                        dismissListener = null)
                .build()
    }

    /**
     * Shows a picker of the just-followed topics, limited to the remaining favorites space. The
     * first choice is pre-selected, and the picked topics are added to favorites.
     */
    private fun showAddToHomeDialog(flipboardActivity: FlipboardActivity, remainingSpace: Int, choices: Set<TopicInfo>, navFrom: String) {
        val user = FlipboardManager.instance.user

        // The exit event is created up front. The limit alert and the dismiss listener fill it in,
        // and it is submitted on dismiss.
        val addToHomeUsage = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.general, navFrom)
        addToHomeUsage.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.local_add_to_home_selector)

        val addToHomeSelector = TopicPickerDialog
                .Builder(flipboardActivity, false,
                        flipboardActivity.getString(StringResources.local_prompt_add_to_home_title),
                        flipboardActivity.getString(StringResources.local_prompt_add_to_home_description),
                        flipboardActivity.getString(StringResources.add_button),
                        flipboardActivity.getString(StringResources.cancel_button),
                        {  },
                        {},
                        object : TopicPickerDialog.DismissListener {
                            override fun onDismiss(topicList: List<TopicInfo>, userChoices: Set<TopicInfo>?, accepted: Boolean, userDismissed: Boolean) {
                                // number_items counts the picks at dismiss time, and 0 when there
                                // are no picks.
                                addToHomeUsage.set(UsageEvent.CommonEventData.number_items, userChoices.orEmpty().size)

                                // Only an accept leads on to the added-to-home confirmation, which
                                // lists the picks rather than the original choices.
                                if (accepted) {
                                    addToHomeUsage.set(UsageEvent.CommonEventData.success, 1)
                                    showAddedDialog(flipboardActivity, userChoices.orEmpty(), true)
                                } else {
                                    addToHomeUsage.set(UsageEvent.CommonEventData.success, 0)
                                }
                                addToHomeUsage.submit(false)
                            }
                        })
                .setChoiceLimit(remainingSpace)
                .setChoices(choices.toList())
                .setLimitReachedListener { title ->
                    buildFavoritesFullAlert(flipboardActivity, title)
                    // The method field is set when the favorites-full alert appears, so a later
                    // dismiss records that the limit was reached.
                    addToHomeUsage.set(UsageEvent.CommonEventData.method,
                            UsageEvent.MethodEventData.displayed_favorites_full_alert)
                }
                .setAutoSelectFirstChoice(true)
                .setChoicesListener { addToHomeChoices ->
                    val sections = addToHomeChoices.map { user.findOrCreateSection(it.remoteid ?: "", null, it.title, null, null, false) }
                    // Picks are turned into sections by remote id, with an empty id for a null
                    // remoteid, and added to favorites with the same "local_prompt" source used
                    // for following.
                    SectionRefresher.addSectionsToFavorites(sections, "local_prompt")
                            .subscribeOnIo()
                            .observeOnMain()
                            .subscribeWith(DefaultSubscriber())
                }
                .show()

        // The enter event is submitted after the picker is shown, using the default submit.
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general, navFrom).apply {
            set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.local_add_to_home_selector)
        }.submit()
    }

    /**
     * The alert message is formatted with the title passed by the limit listener, and the alert
     * has a single acknowledgement button.
     */
    private fun buildFavoritesFullAlert(activity: FlipboardActivity, selectedResults: String) {
        val title = activity.getString(StringResources.favorites_full_alert_title)
        val description = format(activity.getString(StringResources.favorites_full_alert_message), selectedResults)
        val dialog = ActionDialog.create(activity, title, description)
        dialog.setPrimaryActionRes(StringResources.local_prompt_success_button)
        dialog.show()
    }

    /**
     * Example: addToHome with 3 choices gives the multiple added-to-home title with "3". One
     * followed choice gives the single followed title. Zero choices fall through to the multiple
     * form with "0".
     */
    private fun showAddedDialog(flipboardActivity: FlipboardActivity, choices: Set<TopicInfo>, addToHome: Boolean) {
        val title = when {
            addToHome && choices.size == 1 -> flipboardActivity.getString(StringResources.local_prompt_added_to_home_single)
            addToHome -> flipboardActivity.getString(StringResources.local_prompt_added_to_home_multiple, choices.size.toString())
            choices.size == 1 -> flipboardActivity.getString(StringResources.local_prompt_followed_single)
            else -> flipboardActivity.getString(StringResources.local_prompt_followed_multiple, choices.size.toString())
        }

        val alertDialog = TopicPickerDialog
                .Builder(flipboardActivity, false,
                        title,
                        flipboardActivity.getString(StringResources.local_prompt_success_message),
                        flipboardActivity.getString(StringResources.local_prompt_success_button),
                        null,
                        {},
                        {},
                        null)
                .build()
        // Not cancelable, so the confirmation stays up until its only button is tapped.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Acts only when the stored granted flag is set and the coarse permission is now missing. This
     * raw check ignores disableLocationMonitoring.
     */
    fun onPermissionRevoked(context: Context) {
        when {
            AppPreferences.prefs().getBoolean("pref_key_location_permission_granted", false) &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED -> {
                // Removing the flag before logging means a revocation is reported once. It is
                // reported again only after fetchLocalTopics marks the permission as granted
                // again.
                AppPreferences.prefs().edit().remove("pref_key_location_permission_granted").apply()
                UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.general).apply {
                    set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.gps_prompt_system)
                }.submit(true)
            }
            else -> {
            }
        }
    }

    //used to record first time location services permission has been granted
    private fun markLocationPermissionGranted() {
        // This runs on every fetchLocalTopics call, not only the first one.
        val editor = AppPreferences.prefs().edit()
        editor.putBoolean("pref_key_location_permission_granted", true)
        editor.apply()
    }

    /**
     * Setting this flag to true makes shouldShowLocalTopicDialog eligible on the next prompt
     * check, which then fetches local topics directly.
     */
    private fun markLocalTopicDialogSeen() {
        val editor = AppPreferences.prefs().edit()
        editor.putBoolean("pref_key_should_show_local_topic_dialog", true)
        editor.apply()
    }

    /**
     * Emits exactly one location or one error. Disposing the subscription cancels the token, which
     * stops a pending fresh-fix request.
     */
    private fun getLocation(activity: Activity): Observable<Location> {
        val fusedLocationProvider = LocationServices.getFusedLocationProviderClient(activity)
        // The token source is created once per getLocation call. setCancellable ties its cancel to
        // disposal, including the disposal caused by the timeout.
        val cancelTokenSource = CancellationTokenSource()
        val cancelToken = cancelTokenSource.token

        // If no fix is emitted within 10 seconds, the stream switches to an error of type
        // LOCATION_RETRIEVAL_TIMEOUT, and that type is what allows the reprompt dialog.
        return Observable.create<Location> { emitter ->
            emitter.setCancellable { cancelTokenSource.cancel() }
            requestLastLocation(fusedLocationProvider, activity, cancelToken, emitter)
        }.timeout(10, TimeUnit.SECONDS,
                Observable.error(LocalTopicException(LocalTopicException.ErrorType.LOCATION_RETRIEVAL_TIMEOUT,
                        TimeoutException()))
        )
    }

    /**
     * Sends the fix's latitude and longitude to the nearby-locations call. Its response supplies
     * results and defaultLocations to fetchLocalTopics.
     */
    private fun fetchLocalTopicsFor(location: Location) = FlipboardManager.instance.flapClient.getService().getNearbyLocations(location.latitude, location.longitude)

    /**
     * tryOnError does not deliver the error when the emitter has already been disposed, for
     * example after the timeout fired.
     */
    private fun onLocationFailure(emitter: ObservableEmitter<Location>, it: java.lang.Exception) {
        emitter.tryOnError(LocalTopicException(LocalTopicException.ErrorType.LOCATION_RETRIEVAL_ERROR, it))
    }

    /**
     * A null fresh fix is reported as LOCATION_RETRIEVAL_TIMEOUT with a NullPointerException
     * cause, so it gets the retry dialog rather than the error dialog.
     */
    private fun onCurrentLocation(emitter: ObservableEmitter<Location>, location: Location?) {
        when (location) {
            null -> {
                LocalTopicException(LocalTopicException.ErrorType.LOCATION_RETRIEVAL_TIMEOUT,
                        NullPointerException()).run {
                    emitter.tryOnError(this)
                }
            }
            else -> {
                // A non-null fix is cached before it is emitted, so later calls return it
                // immediately.
                this.lastLocation = location
                emitter.onNext(location)
                emitter.onComplete()
            }
        }
    }

    /**
     * Uses the provider's last known location when the task succeeded with a non-null result.
     * Otherwise it checks location settings against the periodic request and, if they pass, asks
     * for a fresh balanced-power fix that the token can cancel.
     */
    private fun handleLastLocation(
        emitter: ObservableEmitter<Location>,
        activity: Activity,
        fusedLocationProvider: FusedLocationProviderClient,
        cancelToken: CancellationToken,
        lastLocationTask: Task<Location>) {
            // isSuccessful is checked first because reading result from a failed task throws.
            lastLocationTask.takeIf { it.isSuccessful }?.result?.let { location ->
                lastLocation = location
                emitter.onNext(location)
                emitter.onComplete()
                // This is a return from handleLastLocation itself, so the settings check below is
                // skipped once a fix has been emitted.
                return
            }

            LocationSettingsRequest.Builder()
                    .addLocationRequest(periodicLocationUpdatesRequest)
                    .build()
                    .run {
                        LocationServices.getSettingsClient(activity)
                                .checkLocationSettings(this)
                                .addOnSuccessListener { _ ->
                                    fusedLocationProvider.getCurrentLocation(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, cancelToken)
                                            .addOnSuccessListener { location -> onCurrentLocation(emitter, location) }
                                            .addOnFailureListener { exception -> onLocationFailure(emitter, exception) }
                                }
                                .addOnFailureListener { exception ->
                                    when {
                                        // A settings failure that the user cannot resolve is
                                        // wrapped as LOCATION_RETRIEVAL_ERROR.
                                        exception !is ResolvableApiException -> {
                                            onLocationFailure(emitter, exception)
                                        }
                                        else ->  {
                                            // A resolvable failure is passed on unwrapped. It then
                                            // becomes a LOCAL_TOPIC_ERROR whose throwable
                                            // fetchLocalTopics recognises, so it can start the
                                            // system resolution.
                                            emitter.tryOnError(exception)
                                        }
                                    }
                                }
                    }
    }

    /**
     * A cached fix wins over any provider call. Only when the cache is null does it ask for the
     * provider's last location and hand the completed task to handleLastLocation.
     */
    private fun requestLastLocation(fusedLocationProvider: FusedLocationProviderClient, activity: Activity, cancelToken: CancellationToken, emitter: ObservableEmitter<Location>) {
        lastLocation?.let { lastLocation ->
            emitter.onNext(lastLocation)
            emitter.onComplete()
            // This returns from the function, so the run block after the elvis operator executes
            // only when lastLocation is null.
            return
        } ?: kotlin.run {
            fusedLocationProvider.lastLocation.addOnCompleteListener { lastLocationTask ->
                handleLastLocation(emitter, activity, fusedLocationProvider, cancelToken, lastLocationTask)
            }
        }
    }

    // System prompt handler. Set navfrom to track where system permission request was initiated
    private fun requestLocationPermission(activity: FlipboardActivity, navFrom: String) {
        // Uses the combined check, so with location monitoring disabled the system request is
        // attempted even if the permission is already held.
        if (!isLocationPermissionGranted(activity)) {
            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert, navFrom).apply {
                set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.gps_prompt_system)
            }.submit(true)

            // The emitted boolean is the grant result. It is logged as success 1 or 0 before it is
            // acted on.
            activity.requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION).subscribeOnMain().doOnNext {
                UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert, navFrom).apply {
                    set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.gps_prompt_system)
                    set(UsageEvent.CommonEventData.success, if (it) 1 else 0)
                }.submit(true)

                // A denial ends the flow here. The soft prompt flag was already cleared, so no
                // prompt returns until promptForLocation or a later error sets the flag again.
                if (it) {
                    fetchLocalTopics(activity, navFrom)
                }
            }.subscribe()
        }
        else {
            // With permission already held, the system dialog is skipped and the fetch starts
            // directly.
            fetchLocalTopics(activity, navFrom)
        }
    }

    // Result handler for the location settings resolution
    fun onActivityResult(flipboardActivity: FlipboardActivity, requestCode: Int, resultCode: Int, navFrom: String) {
        // Results for any other request code are ignored here.
        when (requestCode) {
            LOCATION_SETTINGS_REQUEST_CODE -> {
                // On RESULT_OK the success is logged and the fetch is retried, but only while
                // permission is still held. Any other result code is logged as a failure and
                // nothing more happens.
                if (resultCode == Activity.RESULT_OK) {
                    UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert,
                            navFrom).apply {
                        set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.gps_prompt_location_services)
                        set(UsageEvent.CommonEventData.success, 1)
                    }.submit(true)

                    if (isLocationPermissionGranted(flipboardActivity)) {
                        fetchLocalTopics(flipboardActivity, navFrom)
                    }
                }
                else {
                    UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert,
                            navFrom).apply {
                        set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.gps_prompt_location_services)
                        set(UsageEvent.CommonEventData.success, 0)
                    }.submit(true)
                }
            }
        }
    }

    /**
     * The request code passed to startResolutionForResult. onActivityResult only reacts to this
     * value.
     */
    private const val LOCATION_SETTINGS_REQUEST_CODE = 120

    /** The app went to the background: stops the location updates. */
    fun release(context: Context) = stopLocationUpdates(context)

    /** The app came to the front: starts the location updates (when permitted). */
    fun bind(context: Context) = startLocationUpdates(context)

    /** Notices a permission revoked while the app was away. */
    fun refresh(context: Context) = onPermissionRevoked(context)

    /** The settings entry's form of [promptForLocation]. */
    fun showLocationPrompt(activity: FlipboardActivity, navFrom: String) = promptForLocation(activity, navFrom)
}
