/*
 * Builds the Retrofit interface for the news server and wraps a few of its calls. Every getApi
 * call reads the base address from the app's preferences, falling back to DEFAULT_SERVER_URL when
 * no app context is known, so a changed setting takes effect on the next call. All built
 * interfaces share one OkHttpClient, and enqueued callbacks are posted to the main looper so they
 * can touch views. The list getters below run synchronously on the calling thread, while loadToken
 * enqueues its request and stores the answer in the profile.
 */
package com.garmeria.mananews.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.model.AdvertiseModel;
import com.garmeria.mananews.model.BodyModel;
import com.garmeria.mananews.model.CategoryModel;
import com.garmeria.mananews.model.NewsModel;
import com.garmeria.mananews.model.ProfileModel;
import com.garmeria.mananews.model.ServiceModel;
import com.garmeria.mananews.utils.PrefUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The news server's calls. Its address is the "server_url" setting; callbacks arrive on the main
 * thread.
 */
public class ApiClient {

    /**
     * Preference key for the base address; Retrofit rejects a base URL that does not end with a
     * slash, as the default does.
     */
    public static final String SERVER_URL = "server_url";
    public static final String DEFAULT_SERVER_URL = "http://news.example/";

    /**
     * One client for every built interface, so all calls share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Endpoints relative to the base address; most start with a language path segment, which the
     * callers shown fill from AppLanguage.language.
     */
    public interface NewsApi {
        @GET("{lang}/services")
        Call<List<ServiceModel>> getServices(@Path("lang") String lang);

        @GET("{lang}/categories")
        Call<List<CategoryModel>> getCategories(@Path("lang") String lang);

        @GET("{lang}/advertises")
        Call<List<AdvertiseModel>> getAdvertises(@Path("lang") String lang);

        /**
         * page is a query parameter; NewsListFragment starts it at 1.
         */
        @GET("{lang}/service/{id}")
        Call<List<NewsModel>> getServiceNews(@Path("lang") String lang, @Path("id") int serviceId, @Query("page") int page);

        // tab 0: latest, 1: most viewed
        @GET("{lang}/tab/{tab}")
        Call<List<NewsModel>> getTabNews(@Path("lang") String lang, @Path("tab") int tab, @Query("page") int page);

        @GET("{lang}/news")
        Call<NewsModel> getNews(@Path("lang") String lang, @Query("format") String format, @Query("id") int id);

        @GET("{lang}/body/{id}")
        Call<BodyModel> getBody(@Path("lang") String lang, @Path("id") int id);

        /**
         * The stored unique id goes out as a query parameter; loadToken supplies it from
         * preferences.
         */
        @GET("token")
        Call<ProfileModel> getToken(@Query("unique") String unique);

        @GET("version")
        Call<JsonObject> getLatestVersion();

        /**
         * Multipart upload whose map keys become part names; the cookie is sent unchanged as the
         * Cookie header.
         */
        @Multipart
        @POST("report")
        Call<SendResponse> sendReport(@PartMap Map<String, RequestBody> parts, @Header("Cookie") String cookie);
    }

    /**
     * A new interface is built on every call, so there is no cached instance to reset when the
     * server address changes.
     */
    public static NewsApi getApi() {
        Context context = PrefUtil.getAppContext();
        String url = context == null ? DEFAULT_SERVER_URL
                : PrefUtil.getPreferences(context).getString(SERVER_URL, DEFAULT_SERVER_URL);

        // Handler.post on the main looper is the callback executor: enqueue callbacks run on the
        // UI thread, while execute() still returns on the caller's thread.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build()
                .create(NewsApi.class);
    }

    /**
     * Same as getApi; news calls use the one configured server.
     */
    public static NewsApi getNewsApi() {
        return getApi();
    }

    /**
     * Same as getApi; reports go to the same server as news.
     */
    public static NewsApi getReportApi() {
        return getApi();
    }

    /**
     * Blocking: execute() runs on the calling thread and throws IOException on network failure, so
     * these must not be called from the main thread.
     */
    public Response<List<ServiceModel>> getServices() throws IOException {
        return getApi().getServices(AppLanguage.language).execute();
    }

    public Response<List<CategoryModel>> getCategories() throws IOException {
        return getApi().getCategories(AppLanguage.language).execute();
    }

    public Response<List<AdvertiseModel>> getAdvertises() throws IOException {
        return getApi().getAdvertises(AppLanguage.language).execute();
    }

    /**
     * Asks the token for the stored unique id and keeps it with the profile.
     */
    public void loadToken() {
        final Context context = PrefUtil.getAppContext();

        getApi().getToken(PrefUtil.getString(context, ProfileModel.UNIQUE)).enqueue(new Callback<ProfileModel>() {
            @Override
            public void onResponse(Call<ProfileModel> call, Response<ProfileModel> response) {
                // Only successful answers change the profile; failures and error codes leave the
                // stored token as it was. The token, created and expire values are copied into a
                // ProfileModel built from the context and saved back.
                if (response.isSuccessful()) {
                    ProfileModel profile = new ProfileModel(context);
                    profile.setmToken(response.body().getmToken());
                    profile.setmCreated(response.body().getmCreated());
                    profile.setmExpire(response.body().getmExpire());
                    profile.save(context);
                }
            }

            @Override
            public void onFailure(Call<ProfileModel> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
