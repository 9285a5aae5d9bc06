/*
 * Stand-in for the platform's binding of a request context to a pooled thread.
 */
package kd.bos.context;

public class RequestContextCreator {

    public static void restoreForThreadPool(RequestContext context) {
        RequestContext.set(context);
    }
}
