package core

import android.os.Handler
import android.os.Looper

/** The chat's main-thread side: work handed to [dispatch] runs on the main thread. */
class LifecycleOwner {
    private val handler = Handler(Looper.getMainLooper())

    /** Runs [block] now when on the main thread, else posts it there. */
    fun dispatch(block: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) block.run() else handler.post(block)
    }
}
