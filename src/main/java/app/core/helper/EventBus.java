package app.core.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide record of RAS events (for example "DEVICE_DEREGISTERED"): post keeps the latest
 * value of each event.
 */
public class EventBus {

  private static final EventBus instance = new EventBus();
  private final Map<String, Object> events = new HashMap<>();

  public static EventBus getInstance() {
    return instance;
  }

  public synchronized void post(String event, Object value) {
    events.put(event, value);
  }
}
