/*
 * An IllegalStateException subtype that carries only a message.
 */
package flipboard.service

class ServiceStateException(message: String) : IllegalStateException(message)
