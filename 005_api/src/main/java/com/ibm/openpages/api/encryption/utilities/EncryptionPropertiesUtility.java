/*
 * Command-line tool that uses CryptUtil and the system key to encrypt the key.alias, key.password
 * and store.password entries of the properties file named by its only argument.
 */
package com.ibm.openpages.api.encryption.utilities;

import com.openpages.tool.encrypt.CryptUtil;

import java.io.IOException;

public class EncryptionPropertiesUtility {

	public static void main(String[] args) throws IOException {

		System.out.println("Encrypting property file with system key");

		String fileName = "";

		// The test admits exactly one argument; null, zero or several arguments print usage and
		// then throw. keystore.path is not in the list, so it stays as written.
		if (args != null && args.length <= 1 && args.length != 0) {
			fileName = args[0];
			String[] propertyNames = { "key.alias", "key.password", "store.password" };
			System.out.println("Encrypting...");
			CryptUtil.encryptPropertyFile(fileName, propertyNames);
			System.out.println("Done");
		} else {
			printUsage();
			throw new IllegalArgumentException("Invalid number of arguments provided. See usage.");
		}
	}

	public static void printUsage() {
		System.out.println("EncryptionPropertyUtility usage: ");
		System.out.println("EncryptionPropertyUtility <property file>");
		System.out.println("\tEncrypts the properties found in specified properties file");
	}

}
