// Stand-in for RxAndroid 3's obfuscated AndroidSchedulers
// (io.reactivex.rxjava3.android.schedulers.AndroidSchedulers), which is not served under this name.
// Only the member the project's code calls is here, handed on to the real AndroidSchedulers.
package vn

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler

/** RxAndroid 3's [AndroidSchedulers] under its obfuscated name. */
object b_2 {
    /** [AndroidSchedulers.mainThread]: the callers observe results on it to touch views. */
    @JvmStatic
    fun c(): Scheduler = AndroidSchedulers.mainThread()
}
