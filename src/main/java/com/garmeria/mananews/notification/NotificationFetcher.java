package com.garmeria.mananews.notification;

import android.content.ContextWrapper;

import com.a.b.g;
import com.a.b.j;
import com.a.b.k;
import com.a.b.m;
import com.a.b.o;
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
    private g notifications;
    private ContextWrapper context;
    private final g pending;

    public NotificationFetcher(ContextWrapper context, String result) {
        pending = new g();

        this.context = context;
        this.notifications = parseNotifications(result);
    }

    private g parseNotifications(String result) {
        g ja = null;

        try {
            ja = new o().a(result).m();
        } catch (k e) {
            e.printStackTrace();
        }

        return ja;
    }

    private void fetchAndSave() {
        final List<NotifyModel> list = new ArrayList<>();

        if (pending.a() != 0) {
            for (int i = 0; i < this.pending.a(); i++) {
                m obj = pending.a(i).l();

                Call<NewsModel> call = com.garmeria.mananews.API.ApiClient.getNewsApi().getNews(obj.a("lang").c(), "json", obj.a("news_id").f());
                try {
                    Response<NewsModel> res = call.execute();

                    if (res.body() != null) {
                        list.add(new NotifyModel(res.body()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            MainActivity.executor.submit(new Runnable() {
                @Override
                public void run() {
                    saveAll(list);
                }
            });


        } else {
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
    private void filterNew(g notifications) {
        Iterator i = notifications.iterator();

        while (i.hasNext()) {
            j element = (j) i.next();
            m obj = element.l();

            if (!BaseModel.isExist(NotifyModel.class, obj.a("news_id").f(), obj.a("lang").c()))
                this.pending.a(element);
        }
    }
}
