package json

import kotlinx.serialization.json.Json

/** The JSON settings for the flip and compose replies: unknown keys are skipped. */
object FlipJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }
}
