// Stand-in for Sourcepoint's GDPR consent library, which Maven Central does not serve. The code
// never names this class (it only hands the error on as a Throwable), so the name is this
// stand-in's own.
package com.sourcepoint.gdpr_cmplibrary

/** Why a consent run failed. */
class ConsentLibException(message: String) : RuntimeException(message)
