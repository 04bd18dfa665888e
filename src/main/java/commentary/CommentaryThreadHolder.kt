/*
 * Shares one empty thread, with zero comments and no entries, returned when a fetch yields
 * nothing.
 */
package commentary

object CommentaryThreadHolder {
    val emptyThread: CommentaryThread = CommentaryThread()
}
