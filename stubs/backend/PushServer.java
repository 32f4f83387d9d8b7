/*
 * Part of the backend stand-in (see Backend): the SDK's push server. Keeps each user's device
 * token and the push messages opened, and prints them.
 */
package backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    /** The device token of each user id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The msginfo of each message opened, in order. */
    public final List<String> opened = new CopyOnWriteArrayList<>();

    PushServer(Backend backend) {
        backend.signed("/push/registerDevice", (fields, reqdata) -> {
            tokens.put(String.valueOf(reqdata.get("userid")), String.valueOf(reqdata.get("devicetoken")));
            Backend.log("push token " + reqdata.get("userid") + " " + reqdata.get("devicetoken") + " " + reqdata.get("channel"));
            return new HashMap<>();
        });
        backend.signed("/push/messageOpen", (fields, reqdata) -> {
            opened.add(String.valueOf(reqdata.get("msginfo")));
            Backend.log("push open " + reqdata.get("userid") + " " + reqdata.get("msginfo"));
            return new HashMap<>();
        });
    }
}
