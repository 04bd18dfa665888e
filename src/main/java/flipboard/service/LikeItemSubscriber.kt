package flipboard.service

import flipboard.activities.FlipboardActivity

/**
 * Hears how a like or unlike went: a success with the server's answer, a failure with its
 * message, or a refusal because the user's account on the service is no longer signed in (told as
 * a failure unless overridden).
 */
abstract class LikeItemSubscriber : FlapClient.FlipboardCallback<Map<String, Any>> {
    abstract fun notifySuccess(obj: Map<String, Any>)

    abstract fun notifyFailure(msg: String)

    open fun notifyUnauthorized(service: String, errorMessage: String) = notifyFailure(errorMessage)

    /** The screen the like was made on. */
    abstract fun hostActivity(): FlipboardActivity

    override fun onSuccess(result: Map<String, Any>) = notifySuccess(result)

    override fun onError(message: String) = notifyFailure(message)
}
