/*
 * Startup screen that prepares a device ID, default preferences and the app language, prunes
 * stored news and notifications, records connectivity in NetworkState.mode, then decides where to
 * go. When services or categories are missing, it needs the network. Offline, it shows an
 * indefinite error with a retry action. Online, a DataLoader fetches services, categories and
 * advertisements in the background, saves them and opens MainActivity. With data present it opens
 * MainActivity directly, forwarding breaking-news extras when online. The call order in onCreate
 * matters, because routeToNextScreen branches on dataMissing and NetworkState.mode, which the
 * earlier steps set.
 */
package com.garmeria.mananews.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.preference.PreferenceManager;
import android.view.View;

import com.garmeria.mananews.R;
import com.garmeria.mananews.API.ApiClient;
import com.garmeria.mananews.API.NetworkState;
import com.garmeria.mananews.utils.DeviceIdProvider;
import com.garmeria.mananews.utils.NetworkUtil;
import com.garmeria.mananews.utils.PrefUtil;
import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.BodyModel;
import com.garmeria.mananews.model.CategoryModel;
import com.garmeria.mananews.model.NewsModel;
import com.garmeria.mananews.model.NotifyModel;
import com.garmeria.mananews.model.ProfileModel;
import com.garmeria.mananews.model.ServiceModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    /**
     * True when the local service or category table is empty; set by checkDataEmpty and read by
     * routeToNextScreen.
     */
    private boolean dataMissing;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initUniqueId();

        loadPreferences(R.xml.pref_main_page);

        // Must run before routeToNextScreen, because the DataLoader constructor reads
        // AppLanguage.language to choose the snackbar layout direction.
        initLanguage();

        checkDataEmpty();

        trimOldNotifications();

        updateNetworkState();

        routeToNextScreen();
    }

    private void checkDataEmpty() {
        dataMissing = BaseModel.newListAll(ServiceModel.class).isEmpty()
                      ||
                      BaseModel.newListAll(CategoryModel.class).isEmpty();
    }

    public void loadPreferences(int preferencesResId) {

        // With readAgain false, the defaults are applied only if they were never applied before,
        // so later launches do not overwrite changed values.
        PreferenceManager.setDefaultValues(this, preferencesResId, false);
    }

    public void initUniqueId() {

        // The ID is generated once and then kept in preferences, so later launches reuse the same
        // value.
        if (!PrefUtil.contains(this, ProfileModel.UNIQUE)) {
            PrefUtil.putString(this, ProfileModel.UNIQUE, new DeviceIdProvider(this).getDeviceId());
        }
    }

    public void trimOldNotifications() {

        // Past 800 stored news items, all news and their bodies are cleared together rather than
        // trimmed.
        if (BaseModel.newListAll(NewsModel.class).size() > 800) {
            BaseModel.deleteAll(NewsModel.class);
            BaseModel.deleteAll(BodyModel.class);
        }

        List<NotifyModel> list = BaseModel.newListAll(NotifyModel.class, "ID DESC");

        // keep only the 10 newest notifications
        if (list.size() > 10) {
            ArrayList<NotifyModel> items = new ArrayList<>();

            // The list is sorted by ID descending, so indices from 10 up are the oldest; with 13
            // notifications, items 10 to 12 are collected and deleted, leaving 10.
            for (int i = 10; i < list.size(); i++) {
                items.add(list.get(i));
            }

            for (NotifyModel model : items) {
                model.delete();
            }
        }
    }

    public void updateNetworkState() {

        // 0: offline, 1: online
        if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED)
            NetworkState.mode = 0;
        else
            NetworkState.mode = 1;
    }

    public void routeToNextScreen() {

        if (dataMissing && NetworkState.mode == 0) {

            // The exception is thrown and caught here only to log it and reuse its message in an
            // indefinite snackbar, whose action re-reads connectivity and routes again.
            try {

                throw new Exception("خطا در برقراری ارتباط با مرکز");

            } catch (Exception e) {

                e.printStackTrace();

                android.support.design.widget.Snackbar.make(findViewById(android.R.id.content), e.getMessage(), android.support.design.widget.Snackbar.LENGTH_INDEFINITE)
                        .setActionTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.material_deep_teal_50))
                        .setAction("تلاش مجدد", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                updateNetworkState();
                                routeToNextScreen();
                            }
                        }).show();
            }
        } else if (dataMissing && NetworkState.mode == 1) {

            // start loading categories from server
            new DataLoader().execute();

        } else if (!dataMissing && NetworkState.mode == 1) {

            // Only this branch loads a token and forwards breaking-news extras: a "single" launch
            // passes its int itemId, and a "group" launch puts the string "Group" under the same
            // key.
            new ApiClient().loadToken();

            Intent i = new Intent(getBaseContext(), MainActivity.class);

            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("Breaking") != null && getIntent().getExtras().getString("Breaking").equals("single")) {
                    i.putExtra("Breaking", "single");
                    i.putExtra("itemId", getIntent().getExtras().getInt("itemId"));
                } else if (getIntent().getExtras().getString("Breaking") != null && getIntent().getExtras().getString("Breaking").equals("group")) {
                    i.putExtra("Breaking", "group");
                    i.putExtra("itemId", "Group");
                }
            }

            startActivity(i);
            finish();
        } else {

            // Reached when data is cached but the device is offline: MainActivity opens without
            // token loading or forwarded extras.
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            finish();
        }
    }

    public void initLanguage() {

        String lang = "";

        if (getIntent().getExtras() != null) {
            lang = getIntent().getExtras().getString("lang");
        }

        // A non-empty lang extra wins; otherwise a stored language setting of 1 maps to "fa" and
        // any other value to "en".
        if (lang != null && !lang.equals("")) {
            AppLanguage.language = lang;
        } else if (Integer.valueOf(PrefUtil.getLanguage(this)) == 1) {
            AppLanguage.language = "fa";
        } else {
            AppLanguage.language = "en";
        }
    }

    /**
     * Runs the first-time download. Each instance builds its snackbars at construction, on the
     * thread that creates it. A failed run is retried by creating a new instance, since an
     * AsyncTask can execute only once.
     */
    private class DataLoader extends AsyncTask<String, Object, Boolean> {

        ApiClient api;

        Snackbar loadingSnackbar = Snackbar.make(findViewById(android.R.id.content), "دریافت اطلاعات از سرور لطفا شکیبا باشید", Snackbar.LENGTH_INDEFINITE);
        Snackbar errorSnackbar = Snackbar.make(findViewById(android.R.id.content), "خطا در برقراری ارتباط با مرکز", Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(android.support.v4.content.ContextCompat.getColor(getBaseContext(), R.color.material_deep_teal_50)).setAction("تلاش مجدد", (v) -> retry());

        public DataLoader() {

            if (AppLanguage.language.equals("fa")) {
                ViewCompat.setLayoutDirection(loadingSnackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                ViewCompat.setLayoutDirection(errorSnackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
            }

            api = new ApiClient();
        }

        @Override
        protected void onPreExecute() {
            loadingSnackbar.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return fetchAllData(params);
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            handleResult(isSuccessful);
        }

        /**
         * Requests services, categories and advertisements in sequence and stores data only when
         * all three responses succeed; any exception or failed response yields false, so
         * handleResult shows the error snackbar.
         */
        protected Boolean fetchAllData(String... params) {
            try {
                Response serviceModels = api.getServices();

                Response categoryModels = api.getCategories();

                Response advertiseModels = api.getAdvertises();

                if (allSuccessful(
                        serviceModels.isSuccessful(),
                        categoryModels.isSuccessful(),
                        advertiseModels.isSuccessful()
                ))
                {
                    storeResponses(serviceModels, categoryModels, advertiseModels);

                    loadingSnackbar.dismiss();

                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Runs on the main thread after the background work; success replaces the splash with
         * MainActivity, while failure keeps the splash and shows the retry snackbar.
         */
        protected void handleResult(Boolean isSuccessful) {
            if (isSuccessful) {
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
            } else
                errorSnackbar.show();
        }

        private void retry()
        {
            new DataLoader().execute();
        }
    }

    /**
     * ANDs all flags, so one false makes the result false: (true, false, true) returns false, and
     * an empty call returns true.
     */
    private boolean allSuccessful(Boolean... successful) {

        Boolean allSuccessful = true;

        for (Boolean itemSuccessful : successful) {
            allSuccessful &= itemSuccessful;
        }

        return allSuccessful;
    }

    /**
     * Each response body is cast to a list of BaseModel and saved item by item. Services and
     * categories take their position within their own list as order number, restarting at 0 for
     * each response, so the server order is kept locally.
     */
    private void storeResponses(Response... responses) {

        for (Response response : responses) {

            List<BaseModel> dataList = (List<BaseModel>) response.body();

            BaseModel.setLangList(dataList);

            int index = 0;
            for (BaseModel model : dataList) {
                if (model instanceof ServiceModel) {
                    ((ServiceModel) model).setOrderNo(index);
                }
                if (model instanceof CategoryModel) {
                    ((CategoryModel) model).setOrderNo(index);
                }
                model.save();
                index++;
            }
        }

    }

}
