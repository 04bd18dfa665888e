// Stand-in for OkHttp's obfuscated HttpUrl (okhttp3.HttpUrl, served; final, so it is wrapped). Only
// the members the project's code calls are here: parse (companion `k`, `f`), newBuilder (`k`),
// addQueryParameter on the builder (`K`) and the top private domain (`y`), each handed on to
// okhttp3.HttpUrl.
package qs

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** OkHttp's [HttpUrl] under its obfuscated name. */
class v_2(val url: HttpUrl) {
    /** [HttpUrl.newBuilder]. */
    fun k(): Builder = Builder(url.newBuilder())

    /** [HttpUrl.topPrivateDomain], or the host when the host has none (an IP address, localhost). */
    fun y(): String = url.topPrivateDomain() ?: url.host

    override fun toString(): String = url.toString()

    /** [HttpUrl.Builder] under its obfuscated name. */
    class Builder(private val builder: HttpUrl.Builder) {
        /** [HttpUrl.Builder.addQueryParameter]. */
        fun K(name: String, value: String?): Builder = apply { builder.addQueryParameter(name, value) }

        override fun toString(): String = builder.build().toString()
    }

    companion object k {
        /** The URL parsed, or null when [url] is not a well-formed http(s) URL. */
        @JvmStatic
        fun f(url: String): v_2? = url.toHttpUrlOrNull()?.let { v_2(it) }
    }
}
