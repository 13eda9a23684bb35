/*
 * Starts the broker in the constructor in a fixed order: old store files are removed, keytool
 * makes the key pair, exports its certificate and imports it into a trust store, and then Qpid
 * launches with the ports, user and store given as context values. The bound port is read back
 * from the running broker, so a port of 0 still reports the real one. close() shuts the launcher
 * down; main keeps a broker running outside tests.
 */
package com.ibm.openpages.api.trigger.oob.messaging;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.qpid.server.SystemLauncher;
import org.apache.qpid.server.SystemLauncherListener;
import org.apache.qpid.server.model.Broker;
import org.apache.qpid.server.model.SystemConfig;

/**
 * A message broker on this machine: Apache Qpid Broker-J with its messages in memory, one AMQP 0-9-1 port over TLS on
 * the loopback address (src/test/resources/broker/broker-config.json) and one user. On start the JDK's keytool makes
 * its key store and a trust store holding its certificate, for the clients' javax.net.ssl.trustStore.
 */
public final class LocalBroker implements AutoCloseable {

	/**
	 * One password serves both the key store and the trust store; clients receive it as
	 * javax.net.ssl.trustStorePassword.
	 */
	static final String STORE_PASSWORD = "broker-store";

	private final SystemLauncher launcher;
	private final Path trustStore;
	private final int port;

	LocalBroker(Path directory, int port, String user, String password) throws Exception {
		Files.createDirectories(directory);
		Path keyStore = directory.resolve("broker.p12");
		Path certificate = directory.resolve("broker.crt");
		trustStore = directory.resolve("trust.p12");
		// Stale files from a previous run are removed first, since keytool refuses to add an alias
		// that a store already holds.
		for (Path store : new Path[] { keyStore, certificate, trustStore }) {
			Files.deleteIfExists(store);
		}
		keytool("-genkeypair", "-alias", "broker", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=localhost",
				"-ext", "san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.toString(), "-storepass",
				STORE_PASSWORD);
		keytool("-exportcert", "-alias", "broker", "-keystore", keyStore.toString(), "-storepass", STORE_PASSWORD, "-file",
				certificate.toString());
		keytool("-importcert", "-noprompt", "-alias", "broker", "-file", certificate.toString(), "-storetype", "PKCS12", "-keystore",
				trustStore.toString(), "-storepass", STORE_PASSWORD);

		// These values go into the broker's context, where its initial configuration can read them
		// by name.
		Map<String, String> context = new HashMap<String, String>();
		context.put("broker.port", String.valueOf(port));
		context.put("broker.user", user);
		context.put("broker.password", password);
		context.put("broker.keystore", keyStore.toAbsolutePath().toString());
		context.put("broker.keystore.password", STORE_PASSWORD);
		context.put("qpid.work_dir", directory.resolve("work").toAbsolutePath().toString());
		Map<String, Object> attributes = new HashMap<String, Object>();
		attributes.put("type", "Memory");
		attributes.put("initialConfigurationLocation", LocalBroker.class.getResource("/broker/broker-config.json").toExternalForm());
		attributes.put("startupLoggedToSystemOut", Boolean.FALSE);
		attributes.put("context", context);
		// A one-element array lets the anonymous listener hand back the broker, which it receives
		// during startup through onContainerResolve.
		Broker<?>[] broker = new Broker<?>[1];
		launcher = new SystemLauncher(new SystemLauncherListener.DefaultSystemLauncherListener() {
			@Override
			public void onContainerResolve(SystemConfig<?> systemConfig) {
				broker[0] = systemConfig.getContainer(Broker.class);
			}
		});
		launcher.startup(attributes);
		// The bound port is read from the first port, the only one configured; with port 0 this is
		// the free port the system picked.
		this.port = broker[0].getPorts().iterator().next().getBoundPort();
	}

	private static void keytool(String... arguments) throws Exception {
		String[] command = new String[arguments.length + 1];
		// Uses the keytool of the JDK that is running this code, found under java.home.
		command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		// Error output is merged into standard output and discarded, so the process cannot stall
		// on a full pipe; only its exit code is checked.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		if (process.waitFor() != 0) {
			throw new IllegalStateException("keytool " + arguments[0] + " failed");
		}
	}

	int port() {
		return port;
	}

	Path trustStore() {
		return trustStore;
	}

	@Override
	public void close() {
		launcher.shutdown();
	}

	/**
	 * Runs the broker until stopped (Ctrl-C), printing the settings that point the program at it. Arguments: the port
	 * (0: a free one), the folder of its stores, the user and the password.
	 */
	public static void main(String[] args) throws Exception {
		LocalBroker broker = new LocalBroker(Paths.get(args[1]), Integer.parseInt(args[0]), args[2], args[3]);
		System.out.println("-Drabbitmq.updates.enabled=true -Drabbitmq.host=localhost -Drabbitmq.amqps.port=" + broker.port()
				+ " -Drabbitmq.user=" + args[2] + " -Drabbitmq.password=" + args[3] + " -Djavax.net.ssl.trustStore="
				+ broker.trustStore().toAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASSWORD);
		// The latch is never counted down, so main waits until the process is killed, and the
		// broker stays up meanwhile.
		new CountDownLatch(1).await();
	}
}
