package flipboard.toolbox

import io.reactivex.rxjava3.core.Observable
import wn.m_2

/** Not null and with at least one element. */
fun <T> Collection<T>?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/** Maps each value, dropping those that map to null. */
fun <T : Any, R : Any> Observable<T>.mapNotNull(mapper: (T) -> R?): m_2<R> =
    m_2(concatMap { value -> mapper(value)?.let { Observable.just(it) } ?: Observable.empty() })
