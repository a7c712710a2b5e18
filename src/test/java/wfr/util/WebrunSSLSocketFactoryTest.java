package wfr.util;

import static org.junit.Assert.*;

import java.io.File;
import java.security.KeyStoreException;

import org.junit.Test;

public class WebrunSSLSocketFactoryTest {

	/** The key store's type is hidden: no key store of type "" exists. */
	@Test
	public void keyStoreTypeIsHidden() throws Exception {
		// The same empty temp file serves as both key store and trust store. The failure comes
		// from the store type and carries " not found".
		File store = File.createTempFile("WebrunSSLSocketFactoryTest", ".jks");
		try {
			new WebrunSSLSocketFactory(store.getPath(), "secret", store.getPath(), "secret");
			fail();
		} catch (KeyStoreException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(" not found"));
		} finally {
			store.delete();
		}
	}
}
