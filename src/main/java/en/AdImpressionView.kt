package en

/** A view that shows an ad and counts its impression when it is seen. */
interface AdImpressionView {
    /** Called when the ad has been seen. */
    fun logImpression()
}
