package com.bp.stubs;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.net.InetAddress;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Stand-in for the push broker (not the real one): the served Moquette broker, embedded, on port
 * 1883 of the address the hosts file gives push.gamehost.example, and the desk's Paho client that
 * publishes to a player's topic.
 */
public class StubPush {

	public static final String HOST = "push.gamehost.example";

	private static Server broker;
	private static MqttClient desk;

	static synchronized void start() throws Exception {
		if (broker != null) {
			return;
		}
		String address = InetAddress.getByName(HOST).getHostAddress();
		Properties props = new Properties();
		props.setProperty("host", address);
		props.setProperty("port", "1883");
		props.setProperty("websocket_port", "disabled");
		props.setProperty("allow_anonymous", "true");
		props.setProperty("persistence_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(props));
		desk = new MqttClient("tcp://" + address + ":1883", "stub-desk", new MemoryPersistence());
		desk.connect();
	}

	/** Publishes a message to the player with this uid. */
	static synchronized void publish(String uid, String payload) throws Exception {
		desk.publish(topicOf(uid), new MqttMessage(payload.getBytes("UTF-8")));
	}

	static String topicOf(String uid) {
		return uid;
	}
}
