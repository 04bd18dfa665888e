package flipboard.service

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import json.JsonUtil

/** The content guide (the explore tab's sections), from the server's contentGuide.json. */
object ContentService {
    /** The guides read: the last one (to a late subscriber) and then each new one. */
    val eventBus = LatestEvents<ContentGuideEvent>()

    /** Events that a subscriber gets from the latest one on (so one read before it subscribed is not lost). */
    class LatestEvents<T : Any> {
        private val subject = BehaviorSubject.create<T>().toSerialized()

        fun post(event: T) = subject.onNext(event)

        fun events(): wn.m_2<T> = wn.m_2(subject)
    }

    /**
     * Reads the content guide when subscribed, on the io threads: the server's copy when it can be
     * had, else the local one; posts it on [eventBus] and emits it.
     */
    fun fetchContentGuide(): Observable<ContentGuide> = Observable.fromCallable {
        val file = FlipboardManager.instance.watchFile(ContentGuideAsset.CONTENT_GUIDE.filename)
        file.refresh()
        val bytes = file.readBytes() ?: throw java.io.IOException("no content guide")
        val guide = JsonUtil.fromJson(String(bytes), ContentGuide::class.java) ?: throw java.io.IOException("unreadable content guide")
        eventBus.post(ContentGuideEvent(guide))
        guide
    }.subscribeOn(Schedulers.io())
}
