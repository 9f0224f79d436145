/*
 * Background service that keeps an MQTT subscription to the news topic and routes every message
 * through MqttMessageListener. Each start builds a new client from the broker_url preference,
 * connects with a persistent session and subscribes; onDestroy disconnects and closes that client.
 */
package com.garmeria.mananews.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.garmeria.mananews.model.ProfileModel;
import com.garmeria.mananews.utils.PrefUtil;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

@SuppressWarnings("ConstantConditions")
public class NotificationService extends Service {

    private MqttClient mqttClient;
    /**
     * Random default id, used only when no unique profile value is stored in preferences.
     */
    private String clientId = "android-client" + Math.pow(Math.random(), 2) * 1100;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("mqtt", "start service");

        if (PrefUtil.contains(this, ProfileModel.UNIQUE))
            clientId = PrefUtil.getString(this, ProfileModel.UNIQUE);

        try {
            MqttConnectOptions options = new MqttConnectOptions();
            // With a persistent session the broker keeps the subscription tied to clientId, which
            // is why a stable id from preferences is preferred over the random default.
            options.setCleanSession(false);
            options.setKeepAliveInterval(10);

            mqttClient = new MqttClient(PrefUtil.getPreferences(this).getString("broker_url", "tcp://203.0.113.10:1883"), clientId, new MemoryPersistence());
            mqttClient.setCallback(new MqttMessageListener(this));
            mqttClient.connect(options);
            mqttClient.subscribe("mana/news/all");
        } catch (MqttException e) {
            Log.i("mqtt", "start error");
            e.printStackTrace();
        }

        // START_STICKY asks the system to restart the service after it is killed, and the restart
        // reconnects through this method.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            Log.i("mqtt", "destroy");

            // The broad catch also covers the case where connecting failed earlier and mqttClient
            // was never assigned.
            mqttClient.disconnect(0);
            mqttClient.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
