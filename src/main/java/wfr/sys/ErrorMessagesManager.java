package wfr.sys;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import wfr.util.RandomGUID;

/**
 * Error messages waiting to be shown by the page the user is sent to: put gives the key the page is called with, get
 * gives the message back. WFRScheduler drops the messages no page asked for.
 */
public class ErrorMessagesManager {
  private Map<String, String> messages = new LinkedHashMap<String, String>();
  private Map<String, Long> times = new LinkedHashMap<String, Long>();

  public synchronized String put(String message) {
    String key = RandomGUID.newGUID();
    messages.put(key, message);
    times.put(key, Long.valueOf(System.currentTimeMillis()));
    return key;
  }

  public synchronized String get(String key) {
    return messages.get(key);
  }

  // drops the messages put before that time
  public synchronized void removeOlder(long time) {
    // Keys are put in time order, so the oldest come first and the loop stops at the first message
    // not older than time.
    for (Iterator<Map.Entry<String, Long>> i = times.entrySet().iterator(); i.hasNext();) {
      Map.Entry<String, Long> e = i.next();
      if (e.getValue().longValue() >= time)
        break;
      // Both maps are pruned together, so a key never stays in one without the other.
      messages.remove(e.getKey());
      i.remove();
    }
  }
}
