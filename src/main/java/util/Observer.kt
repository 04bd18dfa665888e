package util

/** Hears the messages an object sends (e.g. a Section about its fetches): who sent it, what, and its data. */
interface Observer<T, M, A> {
    fun onMessage(observable: T, msg: M, arg: A)
}
