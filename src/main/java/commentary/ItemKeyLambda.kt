/*
 * Keys each comment by its id, throwing when the id is null.
 */
package commentary

import app.commentary.Commentary

private object ItemKeyLambda : (Commentary) -> Any {
    override fun invoke(it: Commentary): Any = it.id!!
}
