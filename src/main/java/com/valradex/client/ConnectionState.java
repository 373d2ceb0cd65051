/*
 * States that MqttManager moves through and reports to connection listeners. CONNECTING is tracked
 * but never reaches a listener method.
 */
package com.valradex.client;

public enum ConnectionState {
  CONNECTED, RECONNECTED, DISCONNECTED, CONNECTING, CONNECT_FAIL
}
