package messages

/** A named value offered with the reply (such as an order number): [key] and [value]. */
class Extra(@JvmField val key: String, @JvmField val value: String) : java.io.Serializable
