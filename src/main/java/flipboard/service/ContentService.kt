package flipboard.service

import flipboard.model.ConfigEdition
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import json.JsonUtil
import wn.m_2

/**
 * The content guide's editions (the "editions" of contentGuide.json) and the one the user reads:
 * its language and locale are kept in the settings ("use_system_default" for the system's).
 */
object ContentService {
    const val USE_SYSTEM_DEFAULT = "use_system_default"
    private const val KEY_LANGUAGE = "pref_key_content_guide_language"
    private const val KEY_LOCALE = "pref_key_content_guide_locale"
    private const val FILE_NAME = "contentGuide.json"

    private val editionChangeSubject = BehaviorSubject.createDefault<Any>(Unit)

    /** This service, for the callers that reach it as `ContentService.instance`. */
    val instance: ContentService
        get() = this

    private class ContentGuideFile {
        var editions: List<ConfigEdition>? = null
    }

    /** The editions on offer, the current one marked; empty when the content guide has none. */
    fun getEditions(): List<ConfigEdition> {
        val bytes = FlipboardManager.instance.watchFile(FILE_NAME).readBytes()
        val editions = JsonUtil.parseBytes(bytes, ContentGuideFile::class.java)?.editions.orEmpty()
        val current = currentLocale()
        editions.forEach { it.currentEdition = current != null && it.locale == current }
        return editions
    }

    /** The edition the user reads, or null when the system's language is followed. */
    fun getCurrentEdition(): ConfigEdition? = getEditions().firstOrNull { it.currentEdition }

    fun setLanguage(language: String?) {
        AppPreferences.getPreferences().edit().putString(KEY_LANGUAGE, language ?: USE_SYSTEM_DEFAULT).apply()
    }

    fun setLocale(locale: String?) {
        AppPreferences.getPreferences().edit().putString(KEY_LOCALE, locale ?: USE_SYSTEM_DEFAULT).apply()
    }

    /** The content guide's language ("use_system_default" or none: the system's). */
    fun getLanguage(): String? = AppPreferences.getPreferences().getString(KEY_LANGUAGE, null)?.takeIf { it != USE_SYSTEM_DEFAULT }

    /** Makes [edition] the one the user reads and tells [editionChanges]. */
    fun setCurrentEdition(edition: ConfigEdition) {
        setLocale(edition.locale)
        editionChangeSubject.onNext(Unit)
    }

    /** Emits at once and after each change of edition. */
    fun editionChanges(): m_2<Any> = m_2(editionChangeSubject)

    /**
     * Fetches the content guide again (for the new edition) on the io threads; emits whether a
     * newer copy came.
     */
    fun updateEdition(): m_2<Boolean> = m_2(
        Observable.fromCallable { FlipboardManager.instance.watchFile(FILE_NAME).refresh() }.subscribeOn(Schedulers.io())
    )

    /** The chosen edition's locale, or null when the system's is followed. */
    fun currentLocale(): String? =
        AppPreferences.getPreferences().getString(KEY_LOCALE, null)?.takeIf { it != USE_SYSTEM_DEFAULT }

    /** The guides read: the last one (to a late subscriber) and then each new one. */
    val eventBus = LatestEvents<ContentGuideEvent>()

    /** Events that a subscriber gets from the latest one on (so one read before it subscribed is not lost). */
    class LatestEvents<T : Any> {
        private val subject = BehaviorSubject.create<T>().toSerialized()

        fun post(event: T) = subject.onNext(event)

        fun events(): m_2<T> = m_2(subject)
    }

    /**
     * Reads the content guide's sections when subscribed, on the io threads: the server's copy when
     * it can be had, else the local one; posts them on [eventBus] and emits them.
     */
    fun fetchContentGuide(): Observable<ContentGuide> = Observable.fromCallable {
        val file = FlipboardManager.instance.watchFile(FILE_NAME)
        file.refresh()
        val guide = JsonUtil.parseBytes(file.readBytes(), ContentGuide::class.java) ?: throw java.io.IOException("no readable content guide")
        eventBus.post(ContentGuideEvent(guide))
        guide
    }.subscribeOn(Schedulers.io())
}
