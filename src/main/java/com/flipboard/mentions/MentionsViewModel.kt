package com.flipboard.mentions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.commentary.MentionsString
import app.mentions.MentionsRepository
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import model.Mention
import model.MentionLink

/**
 * The comment draft with its mentions, and the profiles suggested for the '@' query being typed.
 */
class MentionsViewModel(private val repository: MentionsRepository) : ViewModel() {

    private val suggestions = MutableStateFlow<List<Mention>>(emptyList())
    private var query = ""

    /** The profiles suggested for the current query; empty when none is being typed. */
    val mentions: Flow<List<Mention>> get() = suggestions

    /** The draft; a new object after each change, so that compositions reading it update. */
    var currentEntry: MentionsString by mutableStateOf(MentionsString())
        private set

    /** The text field's text changed to [text]: the draft follows, keeping its mentions. */
    fun updateEntry(text: String): MentionsString {
        val entry = currentEntry
        if (entry.text == text && !entry.editedOutsideField) return entry
        currentEntry = MentionsString(text, entry.mentions, entry.isMentioning)
        return currentEntry
    }

    /**
     * Looks up profiles for [partialMention] (the typed "@..." query). An empty query, or one that
     * is only a chosen mention, clears the suggestions.
     */
    suspend fun searchMentions(partialMention: String) {
        query = partialMention
        val name = partialMention.removePrefix("@").trim()
        val chosen = currentEntry.mentions.any { partialMention.startsWith(it.text, ignoreCase = true) }
        currentEntry.isMentioning = name.isNotEmpty() && !chosen
        suggestions.value = if (currentEntry.isMentioning) repository.searchMentions(name) else emptyList()
    }

    /** [mention] was picked from the suggestions: it replaces the typed query in the draft. */
    fun setSending(mention: Mention) {
        val entry = currentEntry
        val at = if (query.isEmpty()) -1 else entry.text.lastIndexOf(query, ignoreCase = true)
        val text = if (at >= 0) {
            entry.text.substring(0, at) + mention.text + " " + entry.text.substring(at + query.length)
        } else {
            entry.text + mention.text + " "
        }
        entry.mentions.add(mention)
        currentEntry = MentionsString(text, entry.mentions, isMentioning = false, editedOutsideField = true)
        query = ""
        suggestions.value = emptyList()
    }

    /** Empties the draft and the suggestions (after the comment was posted). */
    fun clear() {
        currentEntry = MentionsString(editedOutsideField = true)
        query = ""
        suggestions.value = emptyList()
    }

    /** The people mentioned in the draft, as links that go with a post; follows the draft. */
    fun getMentionLinks(): Flow<List<MentionLink>> = snapshotFlow {
        currentEntry.mentions.map { MentionLink(userid = it.userId, username = it.username) }
    }
}
