/*
 * Bridges the MQTT client to the notification pipeline. Each arriving payload's text goes to a new
 * NotificationFetcher; a lost connection is only logged and delivery receipts are ignored.
 */
package com.garmeria.mananews.notification;

import android.content.ContextWrapper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttMessageListener implements MqttCallback{
    private ContextWrapper context;

    public MqttMessageListener(NotificationService context) {
        this.context = context;
    }

    @Override
    public void connectionLost(Throwable cause) {
        cause.printStackTrace();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // Runs synchronously inside the MQTT callback, and process() makes blocking network calls.
        new NotificationFetcher(this.context, message.toString()).process();
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }
}
