/*
 * Helpers that prepare and check arguments for Paho subscribe calls.
 */
package com.valradex.client;

public class MqttUtils {

  public static int[] toIntArray(Integer[] data) {
    int[] result = new int[data.length];
    int idx = 0;
    // Unboxing a null element throws NullPointerException.
    for (int v : data) {
      result[idx++] = v;
    }
    return result;
  }

  public static void validateQos(int qos) {
    // MQTT defines only QoS 0, 1 and 2.
    if (qos < 0 || qos > 2) {
      throw new IllegalArgumentException("qos is invalid");
    }
  }

}
