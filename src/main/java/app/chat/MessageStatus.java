/*
 * Send states that UserTextMessage moves through while delivering a message.
 */
package app.chat;

public enum MessageStatus {
    UNSENT_RETRYABLE,
    UNSENT_NOT_RETRYABLE,
    SENDING,
    SENT
}
