// Stand-in for Sourcepoint's GDPR consent library, which Maven Central does not serve. The code
// never names this class, only its fields f and g, so the name is this stand-in's own.
package com.sourcepoint.gdpr_cmplibrary

/**
 * The consent held after a consent run: [f] is the IAB TCF consent string (null when none) and
 * [g] the IAB TCF data, keyed like the IABTCF_ preferences (e.g. "IABTCF_gdprApplies").
 */
class UserConsent(
    @JvmField val f: String?,
    @JvmField val g: Map<String, Any?>,
)
