package serialization

import kotlinx.serialization.json.Json

/** The JSON format of the app's kotlinx-serialization models: unknown keys are skipped. */
object JsonProvider {
    val json = Json { ignoreUnknownKeys = true }
}
