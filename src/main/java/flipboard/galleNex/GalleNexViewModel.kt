/*
 * Backs a Compose form that either creates a new magazine or edits an existing one. The form
 * fields are Compose state, and submit picks the edit path only when both magazine and section are
 * set; otherwise it creates a magazine. Each path sets isLoading, sends one flap API request
 * subscribed on IO, records the outcome through BoardUsageTracker, and reports to the onComplete
 * callback once the chain is observed on main. Callers set magazine, section, addToHome,
 * resultCallback and resultCode before calling submit. The avatar helpers and the author name
 * depend on whether the magazine's author is the current user.
 */
package flipboard.galleNex

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import androidx.lifecycle.ViewModel
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import app.cache.RemoteIds
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.BoardUsageTracker
import flipboard.io.SectionRefresher
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.service.SectionFetcher
import flipboard.toolbox.usage.UsageEvent
import rx.DefaultSubscriber
import util.nullIfEmpty
import util.observeOnMain
import util.subscribeOnIo
import wn.m_2

class GalleNexViewModel(
    private val currentUserName: () -> String,
    private val getAvatarUrl: () -> String?,
    private val getAvatarDrawable: (String, Int) -> Drawable
) : ViewModel() {

    /**
     * Backed by mutableStateOf, so Compose redraws anything that reads these fields whenever they
     * change. The text fields start empty with the cursor at position 0.
     */
    var titleState: TextFieldValue by mutableStateOf(TextFieldValue("", TextRange(0)))
    var descriptionState: TextFieldValue by mutableStateOf(TextFieldValue("", TextRange(0)))
    var isPrivate: Boolean by mutableStateOf(false)
    var isLoading: Boolean by mutableStateOf(false)

    /**
     * The edit path runs only when both magazine and section are non-null.
     */
    var magazine: Magazine? = null
    var section: Section? = null
    /**
     * Read only on the create path, where it decides whether the new magazine is also added to
     * home and reported in the result intent.
     */
    var addToHome: Boolean = false

    // Used for analytics. Optional
    var eventData: UsageEvent.MethodEventData? = null

    /**
     * On success, resultCode goes back to this listener as the request code, along with
     * Activity.RESULT_OK.
     */
    var resultCallback: FlipboardActivity.ActivityResultListener? = null
    var resultCode: Int = 0

    /**
     * draftName is sent with the usage events and becomes "" in edit tracking when null.
     */
    var draftName: String? = null
    var draftDescription: String? = null
    var draftExtra: String? = null
    var draftUrl: String? = null

    /**
     * The first drawable built is kept for the life of the view model.
     */
    private var cachedDrawable: Drawable? = null
    /**
     * Captured once, at construction, from the constructor lambda of the same name.
     */
    private var avatarUrl: String? = getAvatarUrl.invoke()

    /**
     * Example: a first call with (48, "ann") builds and caches a drawable; a later call with (96,
     * "bob") returns that same 48-size drawable.
     */
    fun getAvatarDrawable(drawableSize: Int, username: String): Drawable? {
        val drawable = cachedDrawable ?: getAvatarDrawable.invoke(username, drawableSize)
        if (cachedDrawable == null) {
            cachedDrawable = drawable
        }
        return drawable
    }

    /**
     * If a magazine is set and its author is not the current user, the author's smallest image URL
     * is returned; otherwise the URL captured at construction is returned.
     */
    fun getAvatarUrl(): String? {
        magazine?.takeUnless {
            it.author?.userid == FlipboardManager.instance.user.uid
        }?.let {
            return it.author.authorImage.smallestAvailableUrl
        }
        return avatarUrl
    }

    /**
     * Example: with no magazine, or with one written by the current user, and currentUserName()
     * returning "Ann", the result is "Ann (You)", or "Ann" when withYouAppended is false. A
     * magazine by someone else gives its authorDisplayName.
     */
    fun getAuthorDisplayName(withYouAppended:Boolean = true): String = magazine?.let {
        when (it.author?.userid) {
            FlipboardManager.instance.user.uid -> if(withYouAppended)currentUserName()+" (You)" else currentUserName()
            else -> it.author.authorDisplayName
        }
    } ?: if (withYouAppended) currentUserName() + " (You)" else currentUserName()

    fun submit(onComplete: (Magazine?, Throwable?) -> Unit) {
        // Copying the mutable properties into locals lets the null checks smart-cast them.
        val mag = magazine
        val sec = section
        if (sec != null && mag != null) {
            updateMagazine(sec, mag, onComplete)
        } else {
            galleNex(onComplete)
        }
    }

    private fun galleNex(
        onComplete: (Magazine?, Throwable?) -> Unit
    ) {
        // Set before the request starts; the lambda passed to y sets it back to false.
        isLoading = true
        // The visibility chosen here is used both for its key in the request and for tracking.
        val magazineStatus = when (isPrivate) {
            true -> MagazineVisibility.privateMagazine
            else -> MagazineVisibility.publicMagazine
        }
        val api = FlipboardManager.instance.flapClient.api
        // The lambda after the request throws IllegalArgumentException when the response carries
        // no magazine, so later lambdas always receive a non-null one.
        api.galleNex(titleState.text, nullIfEmpty(descriptionState.text), magazineStatus.key)
            .subscribeOnIo()
            .e0 { flapResponse ->
                flapResponse.getMagazine()
                    ?: throw IllegalArgumentException("Server sent a null magazine")
            }
            .O { newMagazine ->
                val currentAccountName = FlipboardManager.instance.user
                // The magazine is added to the user before the optional home step.
                currentAccountName.addMagazine(newMagazine)
                // When requested, the new magazine is also added to home before it is emitted
                if (addToHome) {
                    // The home section is marked private when the new magazine's visibility is
                    // privateMagazine, and the lambda passed to e0 returns newMagazine, so both
                    // branches yield the created magazine.
                    SectionRefresher.addSectionToHome(
                        Section(
                            newMagazine.remoteid,
                            "magazine",
                            newMagazine.title,
                            "flipboard",
                            null,
                            newMagazine.magazineVisibility === MagazineVisibility.privateMagazine
                        ),
                        "magazine_creation"
                    )
                        .e0 { newMagazine }
                } else {
                    m_2.d0(newMagazine)
                }
            }
            .observeOnMain()
            .C { throwable ->
                onComplete(null, throwable)
                // This lambda reports the throwable with a null magazine and tracks the create
                // with status 0 and no description length.
                BoardUsageTracker.trackMagazineCreate(
                    magazineStatus,
                    0, draftName, null
                )
            }
            .E { newMagazine ->
                resultCallback?.let { listener ->
                    listener.onActivityResult(
                        resultCode,
                        Activity.RESULT_OK,
                        Intent().apply {
                            // The caller receives the new magazine's remote id and the addToHome
                            // choice as intent extras.
                            putExtra("magazine_id", newMagazine.remoteid)
                            putExtra(
                                "add_to_home",
                                addToHome
                            )
                        }
                    )
                }
                onComplete(newMagazine, null)
                // A successful create is tracked with status 1, the description length, the usage
                // id and the title.
                BoardUsageTracker.trackMagazineCreate(
                    magazineStatus,
                    1,
                    draftName,
                    newMagazine.description?.length,
                    RemoteIds.toUsageId(newMagazine.remoteid),
                    newMagazine.title
                )
            }
            .y { isLoading = false }
            .d(DefaultSubscriber())
    }

    private fun updateMagazine(
        currentSection: Section,
        currentMagazine: Magazine,
        onComplete: (Magazine?, Throwable?) -> Unit
    ) {
        isLoading = true
        val newTitle = titleState.text
        val newDescription = descriptionState.text
        // didEdit and privacyDidUpdate compare against the magazine before the request, because
        // the magazine is only changed after the server reports success.
        val didEdit = newTitle != currentMagazine.title
            || newDescription != currentMagazine.description
        val magazineStatus = when (isPrivate) {
            true -> MagazineVisibility.privateMagazine
            else -> MagazineVisibility.publicMagazine
        }
        // Compared by identity against the magazine's current visibility object.
        val privacyDidUpdate = magazineStatus !== currentMagazine.magazineVisibility
        val api = FlipboardManager.instance.flapClient.api
        api.updateMagazine(
            currentMagazine.magazineTarget,
            magazineStatus.key,
            newTitle,
            newDescription,
            currentMagazine.magazineContributorsCanInviteOthers
        )
            .subscribeOnIo()
            .observeOnMain()
            .E { successFlapResponse ->
                if (successFlapResponse.success) {
                    // The local magazine is changed only after success; the user's copy is then
                    // updated and the section fetched again.
                    currentMagazine.title= newTitle
                    currentMagazine.description = newDescription
                    currentMagazine.magazineVisibility = magazineStatus

                    FlipboardManager.instance.user.updateMagazine(currentMagazine)
                    SectionFetcher.fetch(
                        currentSection,
                        true,
                        false
                    )
                    trackEdit(
                        currentSection, 1,
                        didEdit, privacyDidUpdate
                    )
                    onComplete(currentMagazine, null)
                } else {
                    trackEdit(
                        currentSection, 0,
                        didEdit, privacyDidUpdate
                    )
                    onComplete(null, RuntimeException("Magazine Update Failed"))
                }
            }
            .C { throwable ->
                trackEdit(
                    currentSection, 0,
                    didEdit, privacyDidUpdate
                )
                // A thrown error is tracked with status 0 and passed to onComplete unchanged.
                onComplete(null, throwable)
            }
            .y { isLoading = false }
            .d(DefaultSubscriber())
    }

    /**
     * Sends one event for each kind of change. Example: a new title with the same privacy sends
     * only edit_title_description, and if nothing changed, no event is sent.
     */
    private fun trackEdit(
        currentSection: Section,
        status: Int,
        didEdit: Boolean,
        privacyDidUpdate: Boolean
    ) {
        if (didEdit) {
            BoardUsageTracker.trackMagazineEdit(
                currentSection,
                UsageEvent.EventDataType.edit_title_description,
                eventData,
                draftName ?: "",
                status
            )
        }
        if (privacyDidUpdate) {
            BoardUsageTracker.trackMagazineEdit(
                currentSection,
                UsageEvent.EventDataType.edit_privacy,
                eventData,
                draftName ?: "",
                status
            )
        }
    }

    /**
     * Clears the form fields and privacy; magazine, section and the callbacks keep their values.
     */
    override fun onCleared() {
        super.onCleared()
        titleState=TextFieldValue(
            "",
            TextRange(0)
        )
        descriptionState=TextFieldValue(
            "",
            TextRange(0)
        )
        isPrivate=false
    }
}
