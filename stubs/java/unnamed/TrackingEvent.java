// Stand-in for the analytics library's custom event (library not served here): a name and its attributes.
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TrackingEvent {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public TrackingEvent(String name) {
        this.name = name;
    }

    public TrackingEvent put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public TrackingEvent addParam(String key, String value) {
        return put(key, value);
    }

    @Override
    public String toString() {
        return name + " " + attributes;
    }
}
