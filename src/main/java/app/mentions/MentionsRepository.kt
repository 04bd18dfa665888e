/*
 * Turns a profile search on the social service into mentions, taking items from the first result
 * category only. A failed response, empty body or missing stream gives an empty list.
 */
package app.mentions

import model.Mention
import app.network.SocialService

class MentionsRepository(
    private val flapService: SocialService
) {

    suspend fun searchMentions(partialMention: String): List<Mention> {
        val response = flapService.searchSections(
            partialMention,
            "profile"
        )
        return if (response.isSuccessful) {
            val searchResult = response.body()
            searchResult?.stream?.let {
                val searchResultCategory = it.firstOrNull()
                searchResultCategory?.searchResultItems?.map {
                    // Null title, username and id become empty strings, while the image,
                    // description and profile URL stay nullable.
                    Mention(
                        it.title.orEmpty(),
                        it.username.orEmpty(),
                        it.userId.orEmpty(),
                        it.imageUrl,
                        it.description,
                        it.profileUrl
                    )
                }
            }
        } else {
            null
        } ?: listOf()
    }
}
