package app.cache

/**
 * The install's ad attribution (tracker, campaign, ad group). The attribution SDK is not part of
 * this build, so no attribution is known and each value is null.
 */
object AdTracking {
    @JvmStatic
    fun trackerToken(): String? = null

    @JvmStatic
    fun adCampaign(): String? = null

    @JvmStatic
    fun adGroup(): String? = null
}
