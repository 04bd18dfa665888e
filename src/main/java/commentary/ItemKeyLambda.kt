package commentary

import app.commentary.Commentary2

private object ItemKeyLambda : (Commentary2) -> Any {
    /**
     * Throws NullPointerException when the comment has no id.
     */
    override fun invoke(it: Commentary2): Any = it.id!!
}
