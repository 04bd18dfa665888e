package flipboard.model

/** An image checked to have an address, as the image loader takes it. */
open class ValidImage(val url: String)
