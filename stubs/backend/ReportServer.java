/*
 * Stand-in for the SDK's report servers (data report and Kafka report): keeps each signed event
 * it receives and prints it as "backend report <topic> <event> <values> [platforms]".
 */
package backend;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportServer {
    private static final Gson GSON = new Gson();

    /** Each event received, its reqdata with "topic" set ("data" for the data report server). */
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    ReportServer(Backend backend) {
        backend.signed("/report/data", (fields, reqdata) -> keep("data", reqdata));
        backend.signed("/report/kafka", (fields, reqdata) -> keep((String) reqdata.get("topic"), reqdata));
    }

    private Object keep(String topic, Map<String, Object> reqdata) {
        reqdata.put("topic", topic);
        events.add(reqdata);
        Backend.log("report " + topic + " " + reqdata.get("event") + " " + GSON.toJson(reqdata.get("values"))
                + (reqdata.containsKey("platforms") ? " " + reqdata.get("platforms") : ""));
        return new HashMap<>();
    }

    /** The first event of that topic and name received, or null. */
    public Map<String, Object> find(String topic, String event) {
        return events.stream().filter(e -> topic.equals(e.get("topic")) && event.equals(e.get("event")))
                .findFirst().orElse(null);
    }
}
