package events

import io.reactivex.rxjava3.subjects.PublishSubject
import wn.m_2

/** Hands the events posted to it on to every current subscriber. */
class EventBus<T : Any> {
    private val subject = PublishSubject.create<T>().toSerialized()

    fun post(event: T) {
        subject.onNext(event)
    }

    /** The same as [post]. */
    fun publish(event: T) = post(event)

    /** The events posted from now on. */
    fun events(): m_2<T> = m_2(subject)

    fun asObservable(): m_2<T> = events()
}
