package wfr.sys;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;

/** One system loaded by WFRLoader: its packaged files put in place, then the WFRSystem built from its .wfre file. */
public class WFR {
  private WFRSystem system;

  public WFR(WFREFile file) throws Exception {
    // The files are extracted first, so they are in place when getInstance builds the system.
    file.extractSystem();
    system = WFRSystem.getInstance(file);
  }

  public WFRSystem getSystem() {
    return system;
  }
}
