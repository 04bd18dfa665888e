// Stand-in for Google Play services tasks (com.google.android.gms:play-services-tasks), which Maven
// Central serves only as an AAR. The stand-in clients only ever return tasks that are already done.
package com.google.android.gms.tasks

import android.os.Handler
import android.os.Looper

/**
 * The result of a Play services call: a finished task that either succeeded with a result (which
 * may be null, e.g. when no location is known) or failed with an exception. Listeners run on the
 * main thread, as in Play services.
 */
class Task<T> private constructor(private val value: T?, private val failure: Exception?) {

    /** The result of a successful task; throws when the task failed. */
    val result: T?
        get() {
            if (failure != null) throw IllegalStateException("The task failed", failure)
            return value
        }

    /** True when the task finished with a result rather than an exception. */
    val isSuccessful: Boolean
        get() = failure == null

    /** Calls [listener] with the result if the task succeeded. */
    fun addOnSuccessListener(listener: (result: T?) -> Unit): Task<T> {
        if (failure == null) post { listener(value) }
        return this
    }

    /** Calls [listener] with the exception if the task failed. */
    fun addOnFailureListener(listener: (exception: Exception) -> Unit): Task<T> {
        if (failure != null) post { listener(failure) }
        return this
    }

    /** Calls [listener] with this task once it is done, whether it succeeded or failed. */
    fun addOnCompleteListener(listener: (task: Task<T>) -> Unit): Task<T> {
        post { listener(this) }
        return this
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    internal companion object {
        /** A task that succeeded with [value]. */
        fun <T> forResult(value: T?): Task<T> = Task(value, null)

        /** A task that failed with [exception]. */
        fun <T> forException(exception: Exception): Task<T> = Task(null, exception)
    }
}
