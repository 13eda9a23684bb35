package com.ibm.openpages.api.application;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;

/**
 * A GreenMail SMTP server on this machine, run in a class loader of its own: its mail library (Jakarta Mail 2)
 * has classes of the same names as the program's (JavaMail 1.4) in other versions. What arrives is read back as
 * the program's messages.
 */
public final class LocalMailServer implements AutoCloseable {

	private final ClassLoader loader;
	private final Object greenMail;

	public LocalMailServer() throws Exception {
		loader = new URLClassLoader(new URL[] { jar(GreenMail.class), jar(jakarta.mail.Session.class),
				jar(jakarta.activation.DataSource.class), jar(org.slf4j.Logger.class) }, ClassLoader.getPlatformClassLoader());
		greenMail = inLoader(() -> {
			Object smtp = loader.loadClass(ServerSetupTest.class.getName()).getField("SMTP").get(null);
			Object setup = smtp.getClass().getMethod("dynamicPort").invoke(smtp);
			Object server = loader.loadClass(GreenMail.class.getName()).getConstructor(setup.getClass()).newInstance(setup);
			server.getClass().getMethod("start").invoke(server);
			return server;
		});
	}

	private static URL jar(Class<?> type) {
		return type.getProtectionDomain().getCodeSource().getLocation();
	}

	/** The server's threads, and the mail library's look-up of its providers, take the class loader of the calling thread. */
	private <T> T inLoader(Callable<T> work) throws Exception {
		Thread thread = Thread.currentThread();
		ClassLoader caller = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			return work.call();
		} finally {
			thread.setContextClassLoader(caller);
		}
	}

	public int port() throws Exception {
		Object smtp = greenMail.getClass().getMethod("getSmtp").invoke(greenMail);
		return (Integer) smtp.getClass().getMethod("getPort").invoke(smtp);
	}

	void addUser(String login, String password) throws Exception {
		greenMail.getClass().getMethod("setUser", String.class, String.class, String.class).invoke(greenMail, login + "@localhost", login,
				password);
	}

	/** The messages received so far, once at least the given number have come (or ten seconds have passed). */
	public List<MimeMessage> received(int atLeast) throws Exception {
		return inLoader(() -> {
			greenMail.getClass().getMethod("waitForIncomingEmail", long.class, int.class).invoke(greenMail, 10000L, atLeast);
			List<MimeMessage> messages = new ArrayList<MimeMessage>();
			for (Object message : (Object[]) greenMail.getClass().getMethod("getReceivedMessages").invoke(greenMail)) {
				String whole = (String) loader.loadClass(GreenMailUtil.class.getName())
						.getMethod("getWholeMessage", loader.loadClass("jakarta.mail.Part")).invoke(null, message);
				messages.add(new MimeMessage(null, new ByteArrayInputStream(whole.getBytes(StandardCharsets.UTF_8))));
			}
			return messages;
		});
	}

	@Override
	public void close() throws Exception {
		inLoader(() -> greenMail.getClass().getMethod("stop").invoke(greenMail));
	}
}
