package app.serialization

import kotlinx.serialization.json.Json

/**
 * The app's JSON codec for API bodies: ignores fields the models don't declare, leaves nulls out
 * when encoding and lets defaults stand in for nulls when decoding.
 */
val json: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    coerceInputValues = true
}
