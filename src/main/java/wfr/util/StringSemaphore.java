/*
 * Provides mutual exclusion keyed by a string, using a fair single-permit semaphore created lazily
 * for each name. acquire waits up to the timeout in milliseconds and returns whether it got the
 * permit. release removes the name's semaphore from the map before freeing its permit, so a later
 * acquire creates a new one.
 */
package wfr.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class StringSemaphore {
	private static Logger logger = Logger.getLogger(StringSemaphore.class);
	
	private static ConcurrentHashMap<String, Semaphore> semaphores = new ConcurrentHashMap<String, Semaphore>();
	
	public static final boolean acquire(String name, long timeout){
	    try {
			Semaphore semaphore = getSemaphore(name);
			boolean acquired = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			// a semaphore that release removed meanwhile guards nothing: wait on the name's current one
			while (acquired && semaphores.get(name) != semaphore) {
				semaphore.release();
				semaphore = getSemaphore(name);
				acquired = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			}
			return acquired;
		} catch (InterruptedException e) {
			logger.error(e);
			return false;
		}
	}
	
	public static final void release(String name){
		Semaphore semaphore = getSemaphore(name);
		// Releasing a name that is not held does nothing, except that getSemaphore leaves a new,
		// free semaphore in the map for it.
		if(semaphore.availablePermits() == 0){
			semaphores.remove(name);
			semaphore.release(1);
		}
	}

	private static final Semaphore getSemaphore(String name){
		Semaphore semaphore = semaphores.get(name);
		if(semaphore == null)
			synchronized (semaphores) {
				semaphore = semaphores.get(name);
				if(semaphore == null){
					semaphore = new Semaphore(1, true);
					semaphores.put(name, semaphore);
				}
			}
		return semaphore;
	}
}
