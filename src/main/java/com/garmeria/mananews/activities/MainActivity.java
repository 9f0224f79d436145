/*
 * Hosts the service tabs plus a container for full-screen pages, and exposes a static instance
 * through which fragments open pages with showFragment. onCreate fills the pager from stored
 * ServiceModel rows ordered by ORDER_NO, ties back-stack changes to the visibility of the tabs and
 * to the toolbar title, then opens any breaking-news page named in the launching intent. When the
 * network flag is online it asks the server for the latest version code and, if it is higher than
 * the installed one, queues the APK with DownloadManager, recording its id in DownloadKeys. The
 * static helpers do nothing while no instance exists.
 */
package com.garmeria.mananews.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garmeria.mananews.API.ApiClient;
import com.garmeria.mananews.API.NetworkState;
import com.garmeria.mananews.R;
import com.garmeria.mananews.adapters.ServicePagerAdapter;
import com.garmeria.mananews.fragments.BreakingFragment;
import com.garmeria.mananews.fragments.MyCommentsFragment;
import com.garmeria.mananews.fragments.NewsDetailFragment;
import com.garmeria.mananews.fragments.SettingsFragment;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.NotifyModel;
import com.garmeria.mananews.model.ServiceModel;
import com.garmeria.mananews.utils.DownloadKeys;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance created before the old one is destroyed is not wiped out.
     */
    public static MainActivity instance;

    /**
     * Single background thread shared app-wide; tasks submitted to it run one at a time in
     * submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Wraps the tabs and pager; hidden while any page is on the back stack.
     */
    private View pagerHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published first so helpers called during onCreate, such as showFragment from
        // openBreakingNews, find this activity.
        instance = this;

        setContentView(R.layout.activity_main);

        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        pagerHolder = findViewById(R.id.main_pager_holder);

        ViewPager pager = (ViewPager) findViewById(R.id.main_pager);
        pager.setAdapter(new ServicePagerAdapter(getSupportFragmentManager(),
                BaseModel.newListAll(ServiceModel.class, ServiceModel.ORDER_NO + BaseModel.ASC_ORDER)));
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(pager);

        // the pages shown in main_container cover the tabs until the back stack is empty again
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateBackStackState();
            }
        });
        // Run once by hand: the listener fires only on later changes, and a recreated activity may
        // already have a restored back stack.
        updateBackStackState();

        // Mode 0 shows the offline subtitle; any other value clears it.
        setOfflineMode(NetworkState.mode == 0);

        // Only on a fresh start: after recreation the page opened before comes back with the back
        // stack, and opening it again would stack a duplicate.
        if (savedInstanceState == null)
            openBreakingNews(getIntent().getExtras());

        // The version check needs the server, so it is skipped entirely while offline.
        if (NetworkState.mode == 1)
            checkForUpdate();
    }

    @Override
    protected void onDestroy() {
        if (instance == this)
            instance = null;

        super.onDestroy();
    }

    private void updateBackStackState() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();

        // The tabs show only at the root; any pushed page takes the whole screen.
        pagerHolder.setVisibility(count == 0 ? View.VISIBLE : View.GONE);

        // each entry is named after the title of the page it shows
        if (count == 0)
            getSupportActionBar().setTitle(R.string.app_name);
        else if (fm.getBackStackEntryAt(count - 1).getName() != null)
            getSupportActionBar().setTitle(fm.getBackStackEntryAt(count - 1).getName());
    }

    /**
     * Reads the extras of a notification launch: "Breaking" set to "single" opens the stored
     * NotifyModel whose id is itemId, and "group" opens the list of all breaking news. Missing
     * extras or any other value open nothing.
     */
    private void openBreakingNews(Bundle extras) {
        if (extras == null || extras.getString("Breaking") == null)
            return;

        if (extras.getString("Breaking").equals("single")) {
            NotifyModel item = BaseModel.newFindById(NotifyModel.class, extras.getInt("itemId"));

            // If no stored row has that id, nothing is opened and no error is shown.
            if (item != null)
                showFragment(NewsDetailFragment.newInstance(item), R.string.breaking_news, true);
        } else if (extras.getString("Breaking").equals("group")) {
            showFragment(new BreakingFragment(), R.string.breaking_news, true);
        }
    }

    private void checkForUpdate() {
        ApiClient.getApi().getLatestVersion().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject body = response.body();

                // Expects a JSON object with an integer version and a string url; an error code,
                // an empty body or a missing field ends the check quietly.
                if (!response.isSuccessful() || body == null || !body.has("version") || !body.has("url"))
                    return;

                try {
                    // Looks up this app's own package; the catch below exists only because
                    // getPackageInfo declares the checked exception.
                    int current = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                    // Compared with the installed versionCode: a server version of 12 against an
                    // installed 11 starts the download, while 11 or lower does nothing.
                    if (body.get("version").getAsInt() > current)
                        downloadUpdate(body.get("url").getAsString());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void downloadUpdate(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(getString(R.string.app_name));
        // Saved as update.apk in the Downloads folder of this app's external files directory.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "update.apk");

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id lets a completion handler recognise this download among others;
        // DownloadKeys holds it statically for that.
        DownloadKeys.downloadId = manager.enqueue(request);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_comments) {
            showFragment(new MyCommentsFragment(), R.string.nav_comments, true);
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            showFragment(new SettingsFragment(), R.string.nav_settings, true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the page in main_container. With addToBackStack the title also becomes the entry's
     * name, which updateBackStackState shows again when the user comes back to this entry.
     */
    public static void showFragment(Fragment fragment, String title, boolean addToBackStack) {
        if (instance == null)
            return;

        FragmentTransaction ft = instance.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_container, fragment);

        if (addToBackStack)
            ft.addToBackStack(title);

        // commitAllowingStateLoss lets this run from network callbacks after onSaveInstanceState
        // without throwing; such a commit can be lost if the activity is then recreated.
        ft.commitAllowingStateLoss();

        // Also set directly, because the back-stack listener runs only when the stack changes,
        // which a commit without addToBackStack does not do.
        instance.getSupportActionBar().setTitle(title);
    }

    public static void showFragment(Fragment fragment, int titleRes, boolean addToBackStack) {
        if (instance != null)
            showFragment(fragment, instance.getString(titleRes), addToBackStack);
    }

    /**
     * Can be called at any time; it does nothing before onCreate has set the toolbar or after the
     * activity is gone.
     */
    public static void setOfflineMode(boolean offline) {
        if (instance != null && instance.getSupportActionBar() != null)
            instance.getSupportActionBar().setSubtitle(offline ? instance.getString(R.string.offline_mode) : null);
    }

    /**
     * Opens the package installer on the file at path; FLAG_ACTIVITY_NEW_TASK is needed because
     * the given context may not be an activity.
     */
    public static void installUpdate(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }
}
