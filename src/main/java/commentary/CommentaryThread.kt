/*
 * Holds a thread's comment count and top-level comments; flattening appends each comment and then
 * its replies, each tagged with that comment's id, and sorts the result for display.
 */
package commentary

import app.commentary.Commentary

data class CommentaryThread(
    val numComments: Int = 0,
    val thread: List<Commentary> = listOf()
) {

    fun flattenComments(): List<Commentary> {
        val comments = mutableListOf<Commentary>()
        thread.forEach { thread ->
            comments.add(thread)
            thread.referredByItems?.forEach {
                it.setParentCommentId(thread.id)
                comments.add(it)
            }
        }
        return Commentary.sortForDisplay(comments.toList())
    }

}
