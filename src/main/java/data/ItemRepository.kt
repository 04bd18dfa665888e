package data

import okhttp3.OkHttpClient

/** The HTTP client that the API services are built on. */
class ItemRepository(val client: OkHttpClient)
