/*
 * Stand-in for the platform's message pushed to a client.
 */
package kd.bos.dataentity.message;

public record PushMessage(PushMessageRange range, String target, String content) {
}
