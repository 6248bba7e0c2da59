// Stand-in for the app's MQTT broker (live match events and insights, chat): Moquette embedded on
// loopback. start() points the app's setting norvirex.mqtt.url at it; publish() sends a message
// on a topic as the server would.
package com.norvirex.stub

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.net.ServerSocket
import java.util.Properties

object StubBroker {
    private var server: Server? = null
    private var url = ""

    @Synchronized
    fun start(): String {
        if (server == null) {
            val port = ServerSocket(0).use { it.localPort }
            val config = Properties().apply {
                setProperty("host", "127.0.0.1")
                setProperty("port", port.toString())
                setProperty("allow_anonymous", "true")
                setProperty("persistence_enabled", "false")
                setProperty("websocket_port", "disabled")
            }
            server = Server().also { it.startServer(MemoryConfig(config)) }
            url = "tcp://127.0.0.1:$port"
        }
        System.setProperty("norvirex.mqtt.url", url)
        return url
    }

    /** Publishes [payload] on [topic] (QoS 1) and waits until the broker has it. */
    fun publish(topic: String, payload: String) {
        val client = MqttClient(url, MqttClient.generateClientId(), MemoryPersistence())
        client.connect()
        client.publish(topic, MqttMessage(payload.toByteArray()).apply { qos = 1 })
        client.disconnect()
        client.close()
    }
}
