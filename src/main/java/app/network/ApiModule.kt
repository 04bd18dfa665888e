/*
 * Wires the social API service and a network data source for the DI graph. The service is built by
 * the factory from the item repository's client, the preferences, both data sources and the
 * converter factories of the interceptors; a null result becomes an IllegalStateException that
 * names the base URL.
 */
package app.network

import client.Client
import data.DataSource
import data.ItemRepository
import http.Interceptors
import store.ConfigHelper
import store.PreferenceStore
import store.Source
import store.StoreHelper

/** Builds the social API service of the DI graph. */
object ApiModule {
    /**
     * The converter factories are collected into a set, so an interceptor repeating a factory
     * another one gave adds nothing.
     */
    @JvmStatic
    fun provideSocialService(
        factory: ApiServiceFactory,
        items: ItemRepository,
        preferences: PreferenceStore,
        networkClient: DataSource,
        cacheClient: DataSource,
        interceptors: Set<Interceptors.Interceptor>,
    ): SocialService = factory.createService(items.client, preferences, networkClient, cacheClient, interceptors.map { it.converterFactory }.toSet())
        ?: throw IllegalStateException("No social service for ${preferences.baseUrl}")
}

/** The interceptor that adds the API server's common query parameters (and the user id). */
object SocialModule {
    @JvmStatic
    fun createDataSource(
        factory: ApiServiceFactory,
        source: Source,
        configHelper: ConfigHelper,
        storeHelper: StoreHelper,
        preferences: PreferenceStore,
        client: Client,
    ): DataSource {
        // One interceptor per data source, made here once and shared by every intercept call it
        // then forwards.
        val interceptor = factory.createInterceptor(source, configHelper, storeHelper, preferences, client)
        return object : DataSource {
            override fun intercept(chain: okhttp3.Interceptor.Chain): okhttp3.Response = interceptor.intercept(chain)
        }
    }
}
