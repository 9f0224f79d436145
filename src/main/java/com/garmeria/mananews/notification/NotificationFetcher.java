/*
 * Turns an MQTT payload into stored, displayed breaking-news notifications. The constructor parses
 * the payload as a JSON array, and process() keeps only entries whose news_id and lang are not
 * already stored as NotifyModel rows. Each remaining article is fetched over the news API, the
 * results are saved on MainActivity's executor, and NotificationHelper then shows everything still
 * unnotified. filterNew must run before fetchAndSave, because filterNew is what fills pending.
 */
package com.garmeria.mananews.notification;

import android.content.ContextWrapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.NewsModel;
import com.garmeria.mananews.model.NotifyModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NotificationFetcher {
    private JsonArray notifications;
    private ContextWrapper context;
    /**
     * Entries still to fetch; filled by filterNew and read by fetchAndSave.
     */
    private final JsonArray pending;

    public NotificationFetcher(ContextWrapper context, String result) {
        pending = new JsonArray();

        this.context = context;
        this.notifications = parseNotifications(result);
    }

    /**
     * Returns null when the text is not valid JSON, and process() then does nothing.
     */
    private JsonArray parseNotifications(String result) {
        JsonArray ja = null;

        try {
            ja = new JsonParser().parse(result).getAsJsonArray();
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        return ja;
    }

    private void fetchAndSave() {
        final List<NotifyModel> list = new ArrayList<>();

        if (pending.size() != 0) {
            for (int i = 0; i < this.pending.size(); i++) {
                JsonObject obj = pending.get(i).getAsJsonObject();

                Call<NewsModel> call = com.garmeria.mananews.API.ApiClient.getNewsApi().getNews(obj.get("lang").getAsString(), "json", obj.get("news_id").getAsInt());
                try {
                    // execute() blocks the calling thread; a failed call or an empty body only
                    // drops that entry, and the remaining entries are still fetched.
                    Response<NewsModel> res = call.execute();

                    if (res.body() != null) {
                        list.add(new NotifyModel(res.body()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Saving and showing happen once, after all fetches, so the shown notification covers
            // the whole batch.
            MainActivity.executor.submit(new Runnable() {
                @Override
                public void run() {
                    saveAll(list);
                }
            });


        } else {
            // Even with nothing new, rows saved earlier but not yet notified are still shown.
            NotificationHelper.showPendingNotifications(context);
        }
    }

    public void saveAll(List<NotifyModel> list) {
        for (NotifyModel item : list)
            item.save();

        NotificationHelper.showPendingNotifications(context);
    }

    public void process() {
        if (this.notifications != null) {
            filterNew(this.notifications);
            fetchAndSave();
        }
    }

    // keeps only the notifications that are not stored yet
    private void filterNew(JsonArray notifications) {
        Iterator<JsonElement> i = notifications.iterator();

        while (i.hasNext()) {
            JsonElement element = i.next();
            JsonObject obj = element.getAsJsonObject();

            if (!BaseModel.isExist(NotifyModel.class, obj.get("news_id").getAsInt(), obj.get("lang").getAsString()))
                this.pending.add(element);
        }
    }
}
