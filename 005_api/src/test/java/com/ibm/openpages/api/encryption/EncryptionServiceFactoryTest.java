/*
 * Tests the encryption property utility and the service factory against a fresh JCEKS key store in
 * a temporary directory. Before each test, a DESede key is stored under an alias with its own
 * password, and a property file points at the store. Tests run the utility, which rewrites the
 * alias and both passwords in {3DES} form and leaves the path plain, and then build a service from
 * the file. The service must load the stored key, produce {ENC1} hex text, and refuse input
 * outside that form.
 */
package com.ibm.openpages.api.encryption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.openpages.api.encryption.utilities.EncryptionPropertiesUtility;

import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HexFormat;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptionServiceFactoryTest {

	@TempDir
	Path dir;

	/**
	 * Kept so the tests can compare the service's key bytes with the key that was stored.
	 */
	private SecretKey key;
	private Path propertyFile;

	@BeforeEach
	void writeKeyStoreAndPropertyFile() throws Exception {
		key = KeyGenerator.getInstance("DESede").generateKey();
		KeyStore keyStore = KeyStore.getInstance("jceks");
		// Loading with a null stream gives an empty store, which must happen before any entry can
		// be set.
		keyStore.load(null, null);
		keyStore.setEntry("grc key", new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection("key pw".toCharArray()));
		Path keyStoreFile = dir.resolve("keys.jceks");
		try (OutputStream out = Files.newOutputStream(keyStoreFile)) {
			keyStore.store(out, "store pw".toCharArray());
		}
		// Backslashes become forward slashes because Properties treats a backslash as an escape,
		// so a Windows path written as is would lose its separators.
		propertyFile = Files.writeString(dir.resolve("encryption.properties"), "# key store of the encryption service\n"
				+ "keystore.path=" + keyStoreFile.toString().replace("\\", "/") + "\n"
				+ "key.alias=grc key\nkey.password=key pw\nstore.password=store pw\n");
	}

	@Test
	void encryptedPropertyFileGivesAServiceThatEncryptsWithTheStoredKey() throws Exception {
		// The utility edits the file in place.
		EncryptionPropertiesUtility.main(new String[] { propertyFile.toString() });

		Properties rewritten = load(propertyFile);
		for (String name : new String[] { "key.alias", "key.password", "store.password" }) {
			assertTrue(rewritten.getProperty(name).startsWith("{3DES}"), name);
		}
		assertEquals(dir.resolve("keys.jceks").toString().replace("\\", "/"), rewritten.getProperty("keystore.path"));

		// The factory now reads {3DES} values, so it must decode them before opening the store;
		// equal key bytes show it found the right entry.
		IEncryptionService service = EncryptionServiceFactory.getEncryptionServiceInstance(propertyFile.toString());
		assertArrayEquals(key.getEncoded(), service.getKey().getEncoded());
		String encrypted = service.encryptString("Risk owner: Pat");
		assertTrue(encrypted.startsWith("{ENC1}"));
		assertEquals("Risk owner: Pat", service.decryptString(encrypted));

		// The stored form is the hex of DESede/CBC/PKCS5Padding cipher text with an all-zero vector.
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[8]));
		assertEquals("{ENC1}" + HexFormat.of().formatHex(cipher.doFinal("Risk owner: Pat".getBytes(StandardCharsets.UTF_8))), encrypted);
	}

	@Test
	void aCommentLineEndingInABackslashDoesNotRunOnIntoTheNextProperty() throws Exception {
		// In Properties syntax a trailing backslash continues a line, but not a comment line; the
		// rewrite must keep key.password as its own property instead of joining it to the comment.
		String comment = "# settings of the audit export \\";
		Files.writeString(propertyFile, Files.readString(propertyFile).replace("key.password=", comment + "\nkey.password="));

		EncryptionPropertiesUtility.main(new String[] { propertyFile.toString() });

		// The comment must survive as a whole, unchanged line; ISO-8859-1 is the charset
		// Properties uses for byte streams.
		assertTrue(Files.readAllLines(propertyFile, StandardCharsets.ISO_8859_1).contains(comment));
		assertTrue(load(propertyFile).getProperty("key.password").startsWith("{3DES}"));
		IEncryptionService service = EncryptionServiceFactory.getEncryptionServiceInstance(propertyFile.toString());
		assertArrayEquals(key.getEncoded(), service.getKey().getEncoded());
	}

	@Test
	void missingPropertyIsNamed() throws Exception {
		// Only the path and the key password remain; the expected message names key.alias, so that
		// property is reported ahead of store.password.
		Files.writeString(propertyFile, "keystore.path=" + dir.resolve("keys.jceks").toString().replace("\\", "/") + "\nkey.password=key pw\n");

		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> EncryptionServiceFactory.getEncryptionServiceInstance(propertyFile.toString()));
		assertEquals("Property 'key.alias' was not found in property file", e.getMessage());
	}

	@Test
	void valuesOutsideTheEncryptedFormAreRefused() throws Exception {
		// The properties are still plain here.
		IEncryptionService service = EncryptionServiceFactory.getEncryptionServiceInstance(propertyFile.toString());

		// Null passes through as null in both directions, and an empty string decrypts to null
		// rather than failing.
		assertNull(service.encryptString(null));
		assertNull(service.decryptString(null));
		assertNull(service.decryptString(""));
		// Text without the {ENC1} prefix is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> service.decryptString("plain text"));
		// Prefixed hex of one byte is shorter than the 8-byte DESede block and fails as some
		// RuntimeException.
		assertThrows(RuntimeException.class, () -> service.decryptString("{ENC1}00"));
	}

	@Test
	void utilityNeedsExactlyOneFile() {
		// Zero and two arguments both fail; the utility accepts a single file path only.
		assertThrows(IllegalArgumentException.class, () -> EncryptionPropertiesUtility.main(new String[0]));
		assertThrows(IllegalArgumentException.class, () -> EncryptionPropertiesUtility.main(new String[] { "a", "b" }));
	}

	private static Properties load(Path file) throws Exception {
		Properties properties = new Properties();
		// Read as ISO-8859-1 to match the encoding Properties.load assumes for streams.
		try (Reader reader = Files.newBufferedReader(file, StandardCharsets.ISO_8859_1)) {
			properties.load(reader);
		}
		return properties;
	}
}
