/*
 * Keeps a case-insensitive map from file paths to a hash string that getPath appends to a path.
 * load() fills the map once, either from a properties file under WFRConfig.dir() or, when that
 * fails, by walking the directory and hashing each matching file. A path missing from the map is
 * hashed on demand through reloadHash. Every write to the map and all cache-file reading and
 * writing run while holding the semaphore lock.
 */
package wfr.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import unnamed.a;

public class JS {

	/**
	 * Keys are compared ignoring case, so "Js/App.js" and "js/app.js" find the same entry;
	 * createFileHash stores each file under three spellings of its path.
	 */
	private static Map<String, String> paths = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	/**
	 * Set only after the map is filled; it is tested once before taking the lock and again inside
	 * it, so only one thread does the filling.
	 */
	private static boolean loaded = false;

	private static Logger logger = Logger.getLogger(JS.class);

	/**
	 * Uses the file signature, or a random GUID when the signature is empty, and prefixes it. It
	 * then stores the result under the absolute path, under the path relative to WFRConfig.dir(),
	 * and under that relative path joined with the servlet context name, all with forward slashes.
	 * Example: with dir "/app" and file "/app/js/x.js", the first two keys are "/app/js/x.js" and
	 * "js/x.js".
	 */
	private static String createFileHash(File file) {
		String hash = null;

		synchronized (semaphore) {

			hash = RandomGUID.newGUID();

			// If reading the signature throws, the error is logged and the GUID assigned just
			// before stays as the hash.
			try {
				hash = Functions.getSignatureFromFile(file);
			} catch (Exception e) {
				logger.error("", "", e);
			}

			if (hash.length() == 0) {
				hash = RandomGUID.newGUID();
			}

			hash = a.a("") + hash;

			paths.put(file.getAbsolutePath().replace('\\', '/'), hash);

			paths.put(file.getAbsolutePath().replace(WFRConfig.dir() + File.separatorChar, "").replace('\\', '/'), hash);

			paths.put((a.a("") + WFRConfig.getServletContextName() + a.a("") + file.getAbsolutePath().replace(WFRConfig.dir() + File.separatorChar, "").replace('\\', '/')), hash);
		}

		return hash;

	}

	/**
	 * Lock held by createFileHash, load, saveToFile and loadFromFile, so map writes and cache-file
	 * access never overlap.
	 */
	private static Object semaphore = new Object();

	public static void load() {
		
		if (loaded) {
			return;
		}

		synchronized (semaphore) {

			if (loaded) {
				return;
			}

			// When the cache file is absent or unreadable, every matching file under the directory
			// is hashed. The map is saved only if the file tested below exists.
			if (!loadFromFile(new File(WFRConfig.dir() + a.a("")))) {

				logger.debug(a.a(""));

				List<File> files = new ArrayList<File>();

				getJSFiles(new File(WFRConfig.dir()), files);

				for (File file : files) {
					createFileHash(file);
				}

				if ((new File(WFRConfig.dir() + a.a(""))).exists()) {
					saveToFile(new File(WFRConfig.dir() + a.a("")));
				}
			}

			loaded = true;
		}
	}

	/**
	 * Resolves the path against WFRConfig.dir() and recomputes the hash, replacing any entries
	 * already stored for that file.
	 */
	public static void reloadHash(String path) {		
		createFileHash(new File(Functions.fixPath(WFRConfig.dir() + File.separatorChar + path)));		
	}

	public static boolean saveToFile(File file) {

		synchronized (semaphore) {

			try {

				logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));

				// The old file is deleted first, so the written file holds only the current map.
				if (file.exists()) {
					file.delete();
				}

				Properties props = new Properties();

				// Each key has a replacement based on WFRConfig.dir() applied before it is stored;
				// loadFromFile applies its own replacements when it reads the keys back.
				for (Object key : paths.keySet()) {
					String orig = key.toString();
					orig = orig.replace(WFRConfig.dir().replace(a.a(""), a.a("")), a.a(""));
					props.put(orig, paths.get(key));
				}

				file.getParentFile().mkdirs();

				FileOutputStream out = new FileOutputStream(file);

				try {
					props.store(out, "");
				} finally {
					out.close();
				}

			} catch (Exception e) {
				logger.error(e);
				return false;
			}
			return true;
		}
	}

	/**
	 * Backslashes become forward slashes before the lookup. A missing key triggers reloadHash and
	 * a second lookup. If the key is still absent, the path comes back with nothing appended.
	 * Paths that fail the contains test are returned unchanged.
	 */
	public static String getPath(String path) {
		
		if (!path.contains(a.a(""))) {
			
			path = path.replace('\\', '/');
	
			if (paths.containsKey(path)) {
				
				String value = paths.get(path);
	
				return path + (value != null ? value : "");
	
			} else {
				
				reloadHash(path);
				
				String value = paths.get(path);
				
				return path + (value != null ? value : "");

			}
			
		}else{
			return path;
		}

	}

	/**
	 * Walks the tree depth-first and collects files whose names end with the tested suffix. An
	 * unreadable directory or a null list adds nothing.
	 */
	private static void getJSFiles(File dir, List<File> files) {

		File[] children = dir.listFiles();

		// listFiles() returns null when the directory cannot be read
		if (files != null && children != null) {

			for (File child : children) {

				if (child.isDirectory()) {

					getJSFiles(child, files);

				} else {

					if (child.getName().endsWith(a.a(""))) {
						files.add(child);
					}
				}
			}
		}
	}

	/**
	 * Returns false when the file is missing or on any read error, and true once every key has
	 * been put into the map. Entries already in the map stay unless a loaded key replaces them.
	 */
	private static boolean loadFromFile(File file) {

		synchronized (semaphore) {
			try {

				if (!file.exists()){
					return false;
				}

				logger.debug(a.a("") + file.getAbsolutePath() + a.a(""));

				Properties props = new Properties();

				FileInputStream in = new FileInputStream(file);

				try {

					props.load(in);

					for (Object key : props.keySet()) {
						String orig = key.toString();
						orig = orig.replace(a.a(""), WFRConfig.dir());
						orig = orig.replace(a.a(""), a.a(""));
						paths.put(orig, props.get(key).toString());
					}

				} finally {
					in.close();
				}

			} catch (Exception e) {
				logger.error(e);
				return false;
			}
			return true;
		}
	}

}
