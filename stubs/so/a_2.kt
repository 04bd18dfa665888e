// Stand-in for RxJava 3's obfuscated Schedulers (io.reactivex.rxjava3.schedulers.Schedulers), which
// is not served under this name. Only the member the project's code calls is here, handed on to
// the real Schedulers.
package so

import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers

/** RxJava 3's [Schedulers] under its obfuscated name. */
object a_2 {
    /** [Schedulers.io]: the callers subscribe network requests on it. */
    @JvmStatic
    fun b(): Scheduler = Schedulers.io()
}
