package wfr.sys;

import java.util.Timer;
import java.util.TimerTask;

/** The runtime's housekeeping timer: at each period it drops the error messages older than one period. */
public class WFRScheduler extends Timer {
  public WFRScheduler(final int delay) {
    // A daemon timer, so it does not keep the JVM alive.
    super(true);
    scheduleAtFixedRate(new TimerTask() {
      public void run() {
        WFRLoader.errorMessagesManager.removeOlder(System.currentTimeMillis() - delay);
      }
    }, delay, delay);
  }
}
