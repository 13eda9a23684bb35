/*
 * Starts one LocalBroker for the whole class and points system properties at it, so the program's
 * publisher and this test's consumer both reach it over TLS. The properties are cleared after the
 * class. The test binds a queue to the updates exchange for every routing key and collects
 * deliveries on a blocking queue. It then creates, updates, fails to delete and saves again with
 * publishing off, checking each message or its absence. The trust store properties must be set
 * before the default SSL context is first made, or both clients would miss the broker's
 * certificate.
 */
package com.ibm.openpages.api.trigger.oob.messaging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.OpenPagesException;
import com.ibm.openpages.api.metadata.ITypeDefinition;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IResourceService;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.LocalServicesTest;
import com.openpages.aurora.common.AuroraEnv;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.Delivery;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Object change messages: with publishing enabled and the settings pointing at a broker on this machine, the shipped
 * triggers publish the events of objects saved through the Java API, and a consumer reads them from the queue.
 */
class ObjectChangeMessagesTest {

	/**
	 * Every property the setup sets, so that stopTheBroker can clear each one.
	 */
	static final String[] SETTINGS = { "rabbitmq.updates.enabled", "rabbitmq.amqps.port", "rabbitmq.user", "rabbitmq.password",
			"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword" };

	static LocalBroker broker;

	@BeforeAll
	static void startABrokerAndPointTheSettingsAtIt() throws Exception {
		// Port 0 lets the broker take a free port; its stores go under target/broker.
		broker = new LocalBroker(Paths.get("target", "broker"), 0, "grc", "grc-broker");
		// read when the JVM's default SSL context is first made, which the program's client and this test's consumer use
		System.setProperty("javax.net.ssl.trustStore", broker.trustStore().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", LocalBroker.STORE_PASSWORD);
		System.setProperty("rabbitmq.updates.enabled", "true");
		System.setProperty("rabbitmq.amqps.port", String.valueOf(broker.port()));
		System.setProperty("rabbitmq.user", "grc");
		System.setProperty("rabbitmq.password", "grc-broker");
	}

	@AfterAll
	static void stopTheBroker() {
		for (String setting : SETTINGS) {
			System.clearProperty(setting);
		}
		broker.close();
	}

	@Test
	void aSavedObjectsEventsAreReadFromTheQueue() throws Exception {
		ConnectionFactory factory = new ConnectionFactory();
		// The host comes from the program's own settings, as the publisher's does, and the port
		// from the running broker.
		factory.setHost(AuroraEnv.getProperty("rabbitmq.host"));
		factory.setPort(broker.port());
		factory.setUsername("grc");
		factory.setPassword("grc-broker");
		// The default SSL context uses the trust store set in the setup, which holds the broker's
		// certificate.
		factory.useSslProtocol(SSLContext.getDefault());
		String exchange = AuroraEnv.getProperty("rabbitmq.updates.exchange.name");
		String queue = AuroraEnv.getProperty("rabbitmq.updates.objects.queue.name");
		try (Connection connection = factory.newConnection()) {
			Channel channel = connection.createChannel();
			// The durable topic exchange is declared here too, so the queue can be bound before
			// anything is published; AMQP refuses a redeclare whose properties differ from the
			// existing exchange.
			channel.exchangeDeclare(exchange, BuiltinExchangeType.TOPIC, true);
			// Durable, not exclusive and auto-deleted once its last consumer goes.
			channel.queueDeclare(queue, true, false, true, null);
			// "#" matches every routing key on a topic exchange, so every published event reaches
			// the queue.
			channel.queueBind(queue, exchange, "#");
			BlockingQueue<Delivery> deliveries = new LinkedBlockingQueue<Delivery>();
			// Auto-acknowledged deliveries are added from the consumer's thread; the cancel
			// callback does nothing.
			channel.basicConsume(queue, true, (tag, delivery) -> deliveries.add(delivery), tag -> {
			});

			IServiceFactory services = LocalServicesTest.signIn("OpenPagesAdministrator", "OpenPages.Admin1");
			IResourceService resources = services.createResourceService();
			ITypeDefinition issueType = services.createMetaDataService().getType("SOXIssue");
			IGRCObject issue = resources.getResourceFactory().createGRCObject("OCM-Issue-1", issueType);
			issue.setParentFolder(resources.getFolder(issueType.getRootFolderPath()));
			issue = resources.saveResource(issue);

			// Waits up to ten seconds for the create event, since publishing happens apart from
			// the test's thread.
			Delivery created = deliveries.poll(10, TimeUnit.SECONDS);
			assertNotNull(created);
			// For this object the parent part of the key is empty, which leaves two dots in a row
			// before "object".
			assertEquals("v1.account.999.instance.OpenPages.type.GRC_OBJECT.parent..object.SOXIssue.id." + issue.getId() + ".create",
					created.getEnvelope().getRoutingKey());
			// The event itself sits under the payload's "message" node.
			JsonNode event = new ObjectMapper().readTree(created.getBody()).path("message");
			assertEquals("create", event.path("event").asText());
			assertEquals(issue.getId().toString(), event.path("details").path("id").asText());
			assertEquals("OCM-Issue-1", event.path("details").path("name").asText());
			assertEquals("OpenPagesAdministrator", event.path("actor").path("userName").asText());

			// an update names the fields it changed
			issue.setDescription("changed in the test");
			resources.saveResource(issue);
			Delivery updated = deliveries.poll(10, TimeUnit.SECONDS);
			assertNotNull(updated);
			assertTrue(updated.getEnvelope().getRoutingKey().endsWith(".id." + issue.getId() + ".update"));
			assertEquals("[\"Description\"]", new ObjectMapper().readTree(updated.getBody()).path("message").path("details")
					.path("updatedFields").toString());

			// a delete that fails (the object is locked) is rolled back and announces nothing
			services.createApplicationService().lockGRCObject(issue.getId());
			final IGRCObject locked = issue;
			assertThrows(OpenPagesException.class, () -> resources.deleteResource(locked.getId()));
			assertNull(deliveries.poll(1, TimeUnit.SECONDS));
			services.createApplicationService().unlockGRCObject(issue.getId());

			// with publishing turned off, the triggers send nothing
			System.setProperty("rabbitmq.updates.enabled", "false");
			issue.setDescription("changed again");
			resources.saveResource(issue);
			assertNull(deliveries.poll(1, TimeUnit.SECONDS));
		}
	}
}
