/*
 * Stand-in for the platform's push to clients. The client is not here: the message is logged.
 */
package kd.bos.servicehelper.pushMessage;

import java.util.logging.Logger;

import kd.bos.dataentity.message.PushMessage;

public class PushServiceHelper {

    public static void push(PushMessage message) {
        Logger.getLogger("kd.bos.push").info("push " + message);
    }
}
