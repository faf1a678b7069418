/*
 * Holds one event to log: an id, an event name and a map of string parameters.
 */
package eu.tellatro.main.model;

import eu.tellatro.shared.model.DTO;

import java.util.TreeMap;

public class EventsToLogDTO extends DTO {

    protected String id;
    protected String eventName;
    /**
     * A TreeMap keeps parameters sorted by key, so keys put as "b" then "a" iterate as "a", "b".
     */
    protected TreeMap<String,String> parameters;


    public void setId(String id) {
        this.id = id;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setParameters(TreeMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public String getId() {
        return id;
    }
    public String getEventName() {
        return eventName;
    }

    public TreeMap<String, String> getParameters() {
        return parameters;
    }
}
