/*
 * Backs a magazine picker that posts a caption, link and mentions into a chosen magazine.
 * setupMagazines loads both magazine lists from the lambdas off the main thread, keeps the current
 * magazine out of them, and preselects it. updateMagazineSelection then toggles a single selected
 * id, and flipIntoMagazine posts to each selected magazine through the service and reports back on
 * the main thread. setPostDetails should run before flipIntoMagazine, because compose sends the
 * caption, url and mention links that it stores.
 */
package com.flipboard.flip_compose.viewmodels

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.commentary.MagazineModel as Magazine
import model.MentionLink
import app.network.SocialService
import de.ApiResponse as ServiceResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import json.FlipJson

class FlipComposeMagazinePickerViewModel(
    private val flapService: SocialService,
    private val myMagazinesLambda: () -> List<Magazine>,
    private val contributorMagazinesLambda: () -> List<Magazine>,
) : ViewModel() {
    /**
     * Holds the current magazine, which the two filtered lists leave out.
     */
    val selectedMagazine = MutableStateFlow<Magazine?>(null)
    val filteredMyMagazines = MutableStateFlow(emptyList<Magazine>())
    val filteredContributorMagazines = MutableStateFlow(emptyList<Magazine>())
    /**
     * A list, but updateMagazineSelection keeps at most one id in it.
     */
    val selectedMagazineIds = MutableStateFlow(emptyList<String>())

    /**
     * Compose state, so the UI recomposes when a flip starts or ends, even though it is written
     * from a background dispatcher.
     */
    var isFlipping: Boolean by mutableStateOf(false)

    var isSelectionValid: Boolean by mutableStateOf(false)

    var caption: String = ""
        private set
    var mentionLinks: List<MentionLink> = emptyList()
        private set
    private var url: String = ""

    fun setPostDetails(caption: String, mentionLinks: List<MentionLink>, url: String) {
        this.caption = caption
        this.mentionLinks = mentionLinks
        this.url = url
    }

    var currentMagazineKey: String? = null
        private set(value) {
            field = value
            // Depends only on the current key and not on the selected ids: null gives false, "abc"
            // gives true.
            isSelectionValid = true.takeIf { value.isNullOrEmpty().not() } ?: false
        }

    fun setupMagazines(magazineKey: String?) {
        this.currentMagazineKey = magazineKey

        viewModelScope.launch(Dispatchers.Default) {
            val myMagazines = myMagazinesLambda()
            val contributorMagazines = contributorMagazinesLambda()

            // Own magazines are searched first, so a key found in both lists resolves to the own
            // entry. If nothing matches, the filters below keep every magazine with a non-null
            // key.
            val magazine =
                myMagazines.firstOrNull { it.key == magazineKey } ?: contributorMagazines.firstOrNull { it.key == magazineKey }

            // The current magazine is shown separately, so it is left out of both lists
            filteredMyMagazines.emit(myMagazines.filter { it.key != magazine?.key })
            filteredContributorMagazines.emit(contributorMagazines.filter { it.key != magazine?.key })
            selectedMagazine.emit(magazine)
            // Preselects the current magazine through the toggle in updateMagazineSelection.
            magazine?.let { this@FlipComposeMagazinePickerViewModel.updateMagazineSelection(magazine.key) }
        }
    }

    // Only one magazine can be selected at a time; selecting it again deselects it
    fun updateMagazineSelection(magazineKey: String?) {
        // Null or empty keys are ignored, so they never reach the selection.
        if (magazineKey.isNullOrEmpty()) return

        viewModelScope.launch(Dispatchers.Default) {
            // update may rerun this block if another update lands first, so it only derives the
            // result from current. For example, [a] and key a gives [], while [a] and key b gives
            // [b].
            selectedMagazineIds.update { current ->
                val ids = current.toMutableList()
                if (ids.contains(magazineKey)) {
                    ids.remove(magazineKey)
                } else {
                    ids.clear()
                    ids.add(magazineKey)
                }
                ids
            }
        }
    }

    fun updateMagazineLists(magazineKey: String?) {
        viewModelScope.launch(Dispatchers.Default) {
            val myMagazines = myMagazinesLambda()
            val contributorMagazines = contributorMagazinesLambda()

            // The lists still exclude currentMagazineKey, not the argument; the argument only goes
            // to the selection toggle.
            val magazine =
                myMagazines.firstOrNull { it.key == currentMagazineKey } ?: contributorMagazines.firstOrNull { it.key == currentMagazineKey }

            filteredMyMagazines.emit(myMagazines.filter { it.key != magazine?.key })
            filteredContributorMagazines.emit(contributorMagazines.filter { it.key != magazine?.key })
            this@FlipComposeMagazinePickerViewModel.updateMagazineSelection(magazineKey)
        }
    }

    fun flipIntoMagazine(onComplete: (error: Throwable?, results: List<Magazine>) -> Unit) {
        viewModelScope.launch(Dispatchers.Default) {
            var error: Throwable? = null

            // Each mention is encoded to a JSON string once, before any magazine is posted.
            val mentions = mentionLinks.map { link -> FlipJson.json.encodeToString(MentionLink.serializer(), link) }

            isFlipping = true

            val successfulFlips = mutableListOf<Magazine>()

            // Magazines are posted one after another. error keeps only the last failure, and the
            // successful ones are still reported.
            selectedMagazineIds.value.forEach { magId ->
                val currentMagazine = selectedMagazine.value
                // An id is resolved against the current magazine first, then the filtered lists;
                // ids that match nothing are skipped.
                val magazine = if (currentMagazine?.key == magId) {
                    selectedMagazine.value
                } else {
                    filteredMyMagazines.value.firstOrNull { it.key == magId } ?: filteredContributorMagazines.value.firstOrNull { it.key == magId }
                }
                magazine?.let {
                    val result = flapService.compose(
                        message = caption,
                        service = magazine.service,
                        url = url,
                        sectionId = magazine.key,
                        targets = listOf(magazine.feedId),
                        link = mentions,
                    )

                    when (result) {
                        is ServiceResult.Error -> error = result.error

                        is ServiceResult.Success -> {
                            val flapResult = result.value
                            if (flapResult.success) {
                                successfulFlips += magazine
                            } else {
                                // A response that arrives but reports no success is also treated
                                // as an error.
                                error = RuntimeException("Flap returned false")
                            }
                        }

                        else -> Unit
                    }
                }
            }

            isFlipping = false

            // A child coroutine on Main runs the callback, so the caller can touch the UI.
            launch(Dispatchers.Main) {
                onComplete(error, successfulFlips)
            }
        }
    }

    /** The magazines whose ids are selected, the current one included. */
    val selectedMagazines: List<Magazine>
        get() = selectedMagazineIds.value.mapNotNull { id ->
            selectedMagazine.value?.takeIf { it.key == id }
                ?: filteredMyMagazines.value.firstOrNull { it.key == id }
                ?: filteredContributorMagazines.value.firstOrNull { it.key == id }
        }
}
