// Stand-in for the vendor's MQTT server (a host that can't be had): a real Moquette broker (io.moquette:moquette-broker, served) on 127.0.0.1, plain TCP, accepting any client id, user and password.
package com.garrator.yoli.sensor;

import io.moquette.BrokerConstants;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

/**
 * Starts and stops the broker. The app reaches it through the setting yoli.mqtt = getServerUrl()
 * ("tcp://127.0.0.1:PORT").
 */
public class LocalMqttBroker {
    private final Server server = new Server();
    private int port;
    private boolean running;

    /** Starts on a free port. */
    public synchronized LocalMqttBroker start() throws IOException {
        return start(0);
    }

    /** Starts on the given port (0: a free one). Nothing is kept on disk; every user and password is accepted. */
    public synchronized LocalMqttBroker start(int port) throws IOException {
        if (running) return this;
        if (port <= 0) port = freePort();
        Properties props = new Properties();
        props.setProperty(BrokerConstants.HOST_PROPERTY_NAME, "127.0.0.1");
        props.setProperty(BrokerConstants.PORT_PROPERTY_NAME, String.valueOf(port));
        props.setProperty(BrokerConstants.WEB_SOCKET_PORT_PROPERTY_NAME, BrokerConstants.DISABLED_PORT_BIND);
        props.setProperty(BrokerConstants.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        props.setProperty(BrokerConstants.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        props.setProperty(BrokerConstants.NETTY_EPOLL_PROPERTY_NAME, "false");
        server.startServer(new MemoryConfig(props));
        this.port = port;
        running = true;
        return this;
    }

    public synchronized int getPort() {
        return port;
    }

    /** "tcp://127.0.0.1:PORT". */
    public synchronized String getServerUrl() {
        return "tcp://127.0.0.1:" + port;
    }

    public synchronized void stop() {
        if (!running) return;
        server.stopServer();
        running = false;
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        try {
            return s.getLocalPort();
        } finally {
            s.close();
        }
    }
}
