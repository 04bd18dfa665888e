package app.cache

import android.content.Context
import android.util.Log
import android.util.Pair
import common.Optional
import flipboard.service.FlipboardManager
import java.io.File
import java.io.IOException
import qs.b0_2
import qs.c_2
import qs.d0_2
import qs.d_2
import qs.e0_2
import qs.w_2
import qs.x_2
import qs.z_2
import settings2.StorageSettings
import util.FileUtils
import util.subscribeOnBackground
import wn.m_2
import wn.p_2

/**
 * Shared entry point for image and response downloads; the default client and its disk cache are
 * created lazily on first use.
 */
object ResourceCache {
    /**
     * Built on first access, which also forces diskCache to resolve its directory at that moment.
     */
    private val client by lazy { FlipboardManager.Companion.getInstance().getNetworkManager().getHttpClient().E().apply {
        J().add(NetworkInterceptor())
        // Rebuilds each request with the string form of its own URL.
        a(object : w_2 {
            override fun a(chain: w_2.a_2): d0_2 {
                val request = chain.l()
                val urlString = request.k().toString()
                return chain.a(request.i().q(urlString).b())
            }
        })
        c(diskCache)
    }.b() }
    /**
     * The directory is resolved with deleteOldCache = true, so whichever storage location is not
     * chosen gets removed in the background.
     */
    private val diskCache by lazy {
        val context = FlipboardManager.Companion.getInstance().getAppContext()

        val cacheDirectory = resolveCacheDir(context, "download-cache", true)
        // 32 * 1024 * 1024 = 33,554,432 bytes (32 MiB).
        val cacheSize = 32 * 1024 * 1024
        c_2(cacheDirectory, cacheSize.toLong())
    }

    @JvmStatic
    fun fetchImage(url: String): m_2<Optional<Pair<ByteArray?, String?>?>> {
        return m_2.d0(url).subscribeOnBackground().O(::fetchWithDefaultClient)
    }

    private fun fetchWithDefaultClient(url: String): p_2<Optional<Pair<ByteArray?, String?>?>> {
        return fetchImageWithClient(url, client)
    }

    private fun getBytesFor(client: z_2, url: String): Optional<Pair<ByteArray?, String?>?> {
        return Optional(downloadBytes(url, client))
    }

    /**
     * Returns null on a non-success response, a missing body or an IOException, and never throws
     * IOException to the caller.
     */
    private fun downloadBytes(url: String, client: z_2): Pair<ByteArray?, String?>? {
        return try {
            val call = client.a(b0_2.a_2().q(url).b())
            val response = call.k()
            if (!response.n()) return null
            val body = response.a() ?: return null
            val bytes = body.b()
            // The string template turns a null content type into the text "null", so the second
            // element is never null here.
            val contentType = "${body.i()}"
            body.close()
            Pair(bytes, contentType)
        } catch (e: IOException) {
            val log = Logger.internal
            if (log.isEnabled) {
                // The tag is "flip" only for MAIN; the internal logger is a different instance, so
                // this logs as "flip: internal", and only when that logger is enabled.
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "getBytes failed for url: $url", e)
            }
            null
        }
    }

    fun fetchImageWithClient(url: String, client: z_2): m_2<Optional<Pair<ByteArray?, String?>?>> {
        return m_2.d0(url).subscribeOnBackground().e0 { getBytesFor(client, it) }
    }

    fun fetchResponse(url: String, client: z_2): m_2<e0_2> {
        return m_2.d0(url).subscribeOnBackground().e0 { fetchResponseBody(client, it) }
    }

    /**
     * The body is returned unread and unclosed; whoever receives it must close it. Any IOException
     * becomes null.
     */
    private fun fetchResponseBody(client: z_2, url: String): e0_2? {
        return try {
            client.a(b0_2.a_2().q(url).b()).k().a()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun getFromDefaultCache(url: String): Pair<ByteArray?, x_2?>? {
        return getFromCache(url, client)
    }

    fun getFromCache(url: String, client: z_2): Pair<ByteArray?, x_2?>? {
        return try {
            val call = client.a(b0_2.a_2().c(d_2.p).q(url).b())
            val body = call.k().a() ?: return null
            val bytes = body.b()
            body.close()
            // A body with zero bytes counts as a miss and yields null, the same as having no body.
            if (bytes.isNotEmpty()) Pair(bytes, body.i()) else null
        } catch (e: IOException) {
            val log = Logger.internal
            if (log.isEnabled) {
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "getFromCache failed for url: $url", e)
            }
            null
        }
    }

    @JvmStatic
    fun clearCache() {
        diskCache.b()
    }

    /**
     * Returns the response's own success flag. The response is closed by use before returning.
     */
    fun hasInCache(url: String, client: z_2): Boolean {
        return try {
            client.a(b0_2.a_2().c(d_2.p).q(url).b()).k().use {
                return it.n()
            }
        } catch (e: IOException) {
            val log = Logger.internal
            if (log.isEnabled) {
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "hasInCache failed for url: $url", e)
            }
            false
        } catch (e: IllegalArgumentException) {
            val log = Logger.internal
            if (log.isEnabled) {
                Log.d(if (log === Logger.MAIN) Logger.tag else Logger.tag + ": " + log.name, "hasInCache failed for url: $url", e)
            }
            false
        }
    }

    /**
     * get a directory where we can store persistent content.
     * the external files dir is preferred when it exists, is readable and internal storage is not
     * selected; otherwise the internal dir is used. if the passed in deleteOldCache flag is true,
     * the directory that is not returned is deleted, in case someone disabled external storage.
     *
     * @param cacheDirName   passed to getDir and getExternalFilesDir
     * @param deleteOldCache delete the other dir (internal if ext returned and vice versa).
     * @return the cache directory.
     */
    fun resolveCacheDir(context: Context, cacheDirName: String, deleteOldCache: Boolean): File {
        val downloadStrategy = StorageSettings.Companion.getStorageType()
        val internalCacheDir = context.getDir(cacheDirName, Context.MODE_PRIVATE)
        var toBeDeleted: File? = internalCacheDir
        var cdir = context.getExternalFilesDir(cacheDirName)
        if (cdir != null) {
            // An external directory that exists but cannot be read is treated as absent.
            if (!cdir.canRead()) {
                cdir = null
            }
        }
        // prefer external if possible and available, otherwise use internal and delete any old external.
        if (cdir == null || downloadStrategy == StorageSettings.StorageType.INTERNAL_STORAGE) {
            toBeDeleted = cdir
            cdir = internalCacheDir
        }

        if (deleteOldCache) {
            // Deletion runs in the background, so the returned directory is usable before the old
            // one is gone.
            FlipboardManager.Companion.getInstance().runInBackground { FileUtils.delete(toBeDeleted) }
        }

        return cdir
    }
}
