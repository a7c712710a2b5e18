/*
 * Keeps a static registry of the system definition files found in the systems directory and of the
 * systems built from them, creating each system lazily the first time its code is requested.
 * Static initialization creates the loaded-system map, starts the scheduler and a periodic
 * hot-deploy timer, and reads the component dependency table from an XML file. Failures during
 * that setup are only logged. Public entry points first make sure the scheduler and the file map
 * exist, and the map is built once under sync2 with double-checked null tests. The timer task then
 * rescans the directory on every period and removes, replaces or adds files whose presence or
 * content hash changed.
 */
package wfr.sys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.jdom.Element;

import unnamed.a;

import wfr.com.WFREFile;
import wfr.com.WFRSystem;
import wfr.exceptions.ExceptionMessage;
import wfr.exceptions.SystemNotFoundException;
import wfr.rules.DebugManager;
import wfr.rules.ProfileManager;
import wfr.rules.WFRRuleJSSystemManager;
import wfr.util.Functions;
import wfr.util.Logger;
import wfr.util.Resources;
import wfr.util.Settings;
import wfr.util.WFRConfig;

public class WFRLoader {
  /**
   * Sorted list of registered files, shared with wfre. It stays null until createWFREList runs,
   * and hotDeploy does nothing while it is null.
   */
  private static List<WFREFile> systemsList = null;
  /**
   * Lock for every change to wfre and systemsList, held by hotDeploy, removeWFRE, addWFRE and the
   * list build.
   */
  private static Object sync2 = new Object();
  private static Logger logger = Logger.getLogger(WFRLoader.class);
  /**
   * Systems built so far, keyed by code. createSystem adds entries and reloadSystem replaces them.
   */
  private static Map<String, WFR> loadedSystems = null;
  /**
   * Maps a code to its file. A TreeMap keeps the codes ordered, and one file may appear under both
   * its own code and an alias code.
   */
  private static Map<String, WFREFile> wfre = null;
  /**
   * Guards only the one-time creation of the scheduler and the hot-deploy timer.
   */
  private static Object sync1 = new Object();
  private static WFRScheduler scheduler = null;
  /**
   * Maps each component code to the list of every component it needs, including itself. The list
   * is transitively expanded when it is built in static initialization.
   */
  private static final Map<String, List<String>> componentDependences;
  /**
   * Counter shared by all clashing alias codes and appended to them. Only reloadAll resets it.
   */
  private static int collisions = 0;
  public static final ErrorMessagesManager errorMessagesManager;
  private static Timer hotDeployTimer = new Timer();

  /**
   * Starts at 0, so the first hotDeploy pass after the list is loaded normally sees a different
   * hash and compares every file.
   */
  private static long lastHash = 0;

  static {
    componentDependences = new HashMap<String, List<String>>();
    errorMessagesManager = new ErrorMessagesManager();
    // One try covers all steps, so an exception in an early step skips the later ones; if
    // processI18NJs throws, for example, componentDependences stays empty.
    try {
      logger.info("", "", a.a(""));
      logger.info("", "", a.a("") + Settings.CHARSET);
      logger.info("", "", a.a("") + Settings.JRE);
      loadedSystems = new HashMap<String, WFR>();
      createScheduler();
      WFRRuleJSSystemManager.processI18NJs();
      defineComponentDependences();
    } catch (Exception e) {
      logger.info("", "", a.a("") + e.getMessage());
    }
  }

  /**
   * Returns null when the code has no running system. Unlike getWFR, it never builds one.
   */
  public static WFRSystem getSystem(String code) {
    WFRSystem system = null;
    if (loadedSystems != null && loadedSystems.containsKey(code)) {
      system = loadedSystems.get(code).getSystem();
    }
    return system;
  }

  /**
   * Registers into the live map. If the map has to be built first, the directory scan already runs
   * before this file is added.
   */
  public static void addWFRE(File file) throws Exception {
    configureDebugMode();
    if (scheduler == null) {
      createScheduler();
    }
    if (wfre == null) {
      createWFREList();
    }
    addWFRE(file, wfre, systemsList);
  }

  /**
   * Drops only references: the next getWFR or systemsList call rescans the directory, and systems
   * are rebuilt on demand. The timer keeps running.
   */
  public static synchronized String reloadAll() {
    loadedSystems.clear();
    wfre = null;
    systemsList = null;
    collisions = 0;
    return "";
  }

  /**
   * The debug flag changes only when the configured value is non-empty after trimming.
   */
  private static void configureDebugMode() {
    String value;
    if ((value = WFRConfig.config().get(a.a(""), a.a("")).trim()
        .toLowerCase()).length() > 0) {
      Logger.debugMode = Functions.stringToBoolean(value);
    }
  }

  public static List<WFREFile> systemsList() throws Exception {
    configureDebugMode();
    if (scheduler == null) {
      createScheduler();
    }

    if (wfre == null) {
      createWFREList();
    }

    return systemsList;
  }

  /**
   * Holds both the class lock and sync2, so it cannot interleave with createSystem, reloadSystem,
   * removeWFRE or addWFRE.
   */
  public synchronized static boolean hotDeploy() throws Exception {
    boolean deployed = false;
    // only runs once the systems list has been loaded
    if (WFRLoader.systemsList != null) {
      synchronized (sync2) {
        StringBuffer signature = new StringBuffer();
        File[] files = new File(WFRConfig.systemsDir() + a.a("")).listFiles();
        if (files != null) {
          int count = files.length;
          for (int i = 0; i < count; i++) {
            File file = files[i];
            if (file.isFile() && file.getName().endsWith(a.a(""))) {
              // Each matching file adds its name, modification time and size, so a touch, a
              // resize, an addition or a removal changes the string.
              signature.append(
                  file.getName() + "" + file.lastModified() + "" + file
                      .length());
            }
          }
          // a changed signature means files were added, removed or modified
          long hash = signature.toString().hashCode();
          if (hash != lastHash) {
            lastHash = hash;
            // Copy of the current entries. Whatever is left in it after the scan has no matching
            // file on disk.
            List removedSystems = new ArrayList(WFRLoader.systemsList.size());
            for (int i = 0; i < WFRLoader.systemsList.size(); i++) {
              removedSystems.add(WFRLoader.systemsList.get(i));
            }
            for (int i = 0; i < count; i++) {
              File file = files[i];
              if (file.isFile() && file.getName().endsWith(a.a(""))) {
                boolean found = false;
                for (int i1 = 0; i1 < WFRLoader.systemsList.size(); i1++) {
                  WFREFile wfrFile = WFRLoader.systemsList.get(i1);
                  WFREFile mfile = new WFREFile(file);
                  if (wfrFile.getFile().equals(mfile.getFile())) {
                    found = true;
                    removedSystems.remove(wfrFile);
                    // Same path but different content: the old entry is closed and removed, then
                    // the file is registered again.
                    if (!wfrFile.getMD5().equals(mfile.getMD5())) {
                      deployed = true;
                      removeWFRE(wfrFile.getCode());
                      addWFRE(file);
                    }
                    // The loop must stop here, because removeWFRE and addWFRE have just changed
                    // systemsList while it was being indexed.
                    break;
                  }
                }
                if (!found) {
                  deployed = true;
                  addWFRE(file);
                }
              }
            }
            for (int i = 0; i < removedSystems.size(); i++) {
              deployed = true;
              WFREFile wfrFile2 = (WFREFile) removedSystems.get(i);
              removeWFRE(wfrFile2.getCode());
            }
          }
        }
      }
    }
    return deployed;
  }

  /**
   * Returns null instead of propagating any exception from the WFREFile constructor.
   */
  public static WFREFile createWFREFile(File file) {
    WFREFile wfreFile = null;
    try {
      wfreFile = new WFREFile(file);
    } catch (Exception e) {
    }
    return wfreFile;
  }

  /**
   * Catches everything because an exception escaping a TimerTask cancels its Timer, which would
   * stop all later hot-deploy runs.
   */
  private static class HotWFREDeploy extends TimerTask {
    @Override
    public void run() {
      try {
          WFRLoader.hotDeploy();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public static List<String> getComponentDependences(String... componentCodes) {
    return getComponentDependences(Arrays.asList(componentCodes));
  }

  /**
   * Merges the per-code lists in order and skips repeats. For example, A→[X,A] and B→[A,B] give
   * [X,A,B]. Every code passed must be present in the table.
   */
  public static List<String> getComponentDependences(
      List<String> componentCodes) {
    List<String> dependences = new ArrayList<String>();
    for (Iterator iterator = componentCodes.iterator(); iterator.hasNext(); ) {
      String code = (String) iterator.next();
      for (Iterator iterator1 = componentDependences.get(code).iterator();
           iterator1.hasNext(); ) {
        String component = (String) iterator1.next();
        if (!dependences.contains(component)) {
          dependences.add(component);
        }
      }
    }
    return dependences;
  }

  /**
   * The class lock plus the re-check of loadedSystems ensures that two concurrent first requests
   * build only one system. A code absent from wfre raises SystemNotFoundException.
   */
  private static synchronized WFR createSystem(String code) throws Exception {
    WFR system;

    if ((system = loadedSystems.get(code)) == null) {
      configureDebugMode();
      if (wfre.containsKey(code)) {
        system = new WFR(wfre.get(code));
        loadedSystems.put(code, system);
      } else {
        throw new SystemNotFoundException(
            ExceptionMessage.ERROR_SYSTEM_NOT_FOUND
        );
      }
    }
    return system;
  }

  public static void removeWFRE(String code) throws Exception {
    synchronized (sync2) {
      WFREFile file = wfre.get(code);
      if (file != null) {
        if (loadedSystems != null && loadedSystems.containsKey(code)) {
          // The running system is closed before its entries are dropped, so its resources are not
          // left open.
          WFRLoader.getSystem(code).close();
        }
        wfre.remove(code);
        systemsList.remove(file);
        loadedSystems.remove(code);
      }
    }
  }

  /**
   * The unsynchronized lookup serves systems that are already running. Only a miss goes through
   * the synchronized createSystem.
   */
  public static WFR getWFR(String code) throws Exception {
    if (scheduler == null) {
      createScheduler();
    }
    if (wfre == null) {
      createWFREList();
    }

    WFR validSystem = null;

    if (code == null || code.length() == 0) {
      throw new SystemNotFoundException(
          ExceptionMessage.ERROR_SPECIFY_SYSTEM_CODE
      );
    }
    if ((validSystem = loadedSystems.get(code)) == null) {
      validSystem = createSystem(code);
    }
    return validSystem;
  }

  /**
   * Fills local collections and publishes them only at the end, so other threads never see a
   * half-built map. Non-matching files are filtered inside addWFRE.
   */
  private static void createWFREList() throws Exception {
    if (wfre == null) {
      synchronized (sync2) {
        if (wfre == null) {
          // A load mode of 1 starts every listed system right after the list is built. Other
          // values leave startup to the first request.
          int loadMode = WFRConfig.config()
              .getInt(a.a(""), a.a(""));
          Map ht = new TreeMap();
          List systemsList = new ArrayList();
          File[] files = new File(
              WFRConfig.systemsDir() + a.a("")).listFiles();
          if (files != null) {
            for (int i = 0, length = files.length; i < length; i++) {
              File file = files[i];
              if (file != null && file.isFile()) {
                addWFRE(file, ht, systemsList);
              }
            }
          }
          wfre = ht;
          WFRLoader.systemsList = systemsList;
          // systems start once the list they are found in is set: getWFR would build the list again
          if (loadMode == 1) {
            for (Object wfreFile : systemsList) {
              getWFR(((WFREFile) wfreFile).getCode());
            }
          }
        }
      }
    }
  }

  /**
   * Each matching child element of the root defines one component, processed in document order.
   */
  private static void defineComponentDependences() throws Exception {
    Element rootElement = Functions
        .parseXML(WFRConfig.dir() + a.a(""), null, false)
        .getRootElement();

    for (Iterator iterator = rootElement.getChildren(a.a("")).iterator();
         iterator.hasNext(); ) {
      Element node = (Element) iterator.next();
      defineComponentDependences(node);
    }
  }

  /**
   * Builds the replacement from the same file before closing the old system. It moves the debug
   * and profile managers over, so active sessions follow the new instance. A system that is not
   * running is not started here.
   */
  public static synchronized String reloadSystem(String system)
      throws Exception {

    try {
      if (loadedSystems != null && loadedSystems.containsKey(system)) {
        WFRSystem oldSystem = WFRLoader.getSystem(system);
        WFR newWFR = new WFR(wfre.get(system));
        loadedSystems.put(system, newWFR);
        DebugManager.getGlobalDebugManager(oldSystem)
            .setSystem(newWFR.getSystem());
        ProfileManager.getGlobalProfileManager(oldSystem)
            .setSystem(newWFR.getSystem());
        oldSystem.close();
        return Resources.getThreadResources().getString(
            ExceptionMessage.INFO_SUCCESSFULL_RESTARTED_SYSTEM, oldSystem.getDescription());
      } else {
        return Resources.getThreadResources().getString(
            ExceptionMessage.INFO_SYSTEM_NOT_STARTED);
      }
    } catch (Exception e) {
      // Any failure is logged, and a localized error message is returned instead of being thrown.
      logger.error("", system, a.a("") + e.getMessage(), e);
      return
          Resources.getThreadResources().getString(
              ExceptionMessage.ERROR_SYSTEM_RESTART_FAILED, e.getMessage());
    }
  }

  /**
   * Each listed dependency contributes its own already-expanded list, so a dependency must be
   * defined earlier in the XML file. Example: X → [X]; Y needing X → [X,Y]; Z needing Y → [X,Y,Z].
   */
  private static void defineComponentDependences(Element node)
      throws Exception {
    String code = node.getAttributeValue(a.a("")).trim();
    componentDependences.put(code, new ArrayList<String>());
    List componentList;
    if ((componentList = node.getChildren(a.a("")))
        != null) {
      for (Iterator iterator = componentList.iterator();
           iterator.hasNext(); ) {
        Element innerElement = (Element) iterator.next();
        String dependenceCode = innerElement.getText();
        List dependence = componentDependences.get(dependenceCode);
        List list = componentDependences.get(code);
        for (Iterator iterator1 = dependence.iterator();
             iterator1.hasNext(); ) {
          String componentName = (String) iterator1
              .next();
          if (!list.contains(componentName)) {
            list.add(componentName);
          }
        }
      }
    }
    // The component itself is appended last, after everything it depends on.
    componentDependences.get(code).add(code);
  }

  private static void createScheduler() throws Exception {
    if (scheduler == null) {
      synchronized (sync1) {
        if (scheduler == null) {
          int delay = WFRConfig.config()
              .getInt(a.a(""), a.a(""));
          if (delay <= 0) {
            // Defaults to 600000 ms (10 minutes) when the configured delay is missing or not
            // positive.
            delay = 10 * 60 * 1000;
          }
          scheduler = new WFRScheduler(delay);
          long hotDeployDelay = WFRConfig.config()
              .getInt(a.a(""), a.a(""));
          if (hotDeployDelay <= 0) {
            // Defaults to 30000 ms. The first hot-deploy run comes one period after start, then
            // one runs every period.
            hotDeployDelay = 30 * 1000;
          }
          hotDeployTimer.scheduleAtFixedRate(new HotWFREDeploy(),
              hotDeployDelay, hotDeployDelay);
        }
      }
    }
  }

  /**
   * Only files with the configured extension are registered. A new code gets its entry plus an
   * alias. A code already taken is renamed to code + separator + reduced upper-case file name,
   * with the collision counter appended if that name is also taken.
   */
  private static void addWFRE(File file, Map<String, WFREFile> ht,
      List<WFREFile> systemsList) throws Exception {
    synchronized (sync2) {
      logger.info(a.a("") + file.getName()
          + a.a(""));
      if (Functions.extensionIS(file, a.a(""))) {
        WFREFile wfreFile = new WFREFile(
            WFRConfig.systemsDir() + File.separatorChar, file.getName());
        if (!ht.containsKey(wfreFile.getCode())) {
          ht.put(wfreFile.getCode(), wfreFile);
          systemsList.add(wfreFile);
          // also register the file under a code derived from its file name
          WFREFile aliasFile = new WFREFile(
              WFRConfig.systemsDir() + File.separatorChar, file.getName());
          String code = aliasFile.getCode() + a.a("") +
              Functions.reduceVariable(
                  file.getName().toUpperCase().replace(a.a(""), ""), true).toUpperCase();
          aliasFile.setCode(code);
          ht.put(code, aliasFile);
        } else {
          String code = wfreFile.getCode() + a.a("") +
              Functions.reduceVariable(
                  file.getName().toUpperCase().replace(a.a(""), ""), true).toUpperCase();
          if (ht.containsKey(code)) {
            collisions++;
            code += a.a("") + collisions;
          }
          ht.put(code, wfreFile);
          systemsList.add(wfreFile);
          wfreFile.setCode(code);
        }
        // The whole list is re-sorted after every addition, so callers always see it ordered by
        // the comparator's field.
        Collections.sort(systemsList, WFREFile.getComparator(a.a("")));
      }
    }
  }

  /**
   * Reads the map as it is and does not build it, so the list must already have been loaded.
   */
  public static WFREFile getWFREFile(String code) {
    return wfre.get(code);
  }
}
