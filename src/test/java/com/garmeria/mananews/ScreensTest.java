/*
 * Robolectric tests of the screens, run against the AppHost test server. They cover splash
 * start-up with and without stored data, server or network, the main activity's tabs, paged news
 * lists, the detail pager, favourites, own comments, breaking-news intents, the update download
 * and settings. They also include unit checks of NewsAdapter and ServicePagerAdapter. The helpers
 * read the screen by collecting TextView texts, locate the fragment in the main container, and
 * wait with AppHost.idleUntil for asynchronous loads before asserting. Many checks rely on the
 * server's fixed data: three services, six categories, two advertisements, and news ids such as
 * 101, 111 and 112.
 */
package com.garmeria.mananews;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmeria.mananews.activities.MainActivity;
import com.garmeria.mananews.activities.SplashActivity;
import com.garmeria.mananews.adapters.NewsAdapter;
import com.garmeria.mananews.adapters.ServicePagerAdapter;
import com.garmeria.mananews.fragments.HomeFragment;
import com.garmeria.mananews.fragments.MyCommentsFragment;
import com.garmeria.mananews.fragments.NewsDetailFragment;
import com.garmeria.mananews.fragments.NewsListFragment;
import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.model.*;
import com.garmeria.mananews.start.AppHost;
import com.garmeria.mananews.utils.DownloadKeys;
import com.garmeria.mananews.utils.PrefUtil;
import com.google.gson.Gson;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * ERR is the connection-error text the splash shows; T111 is the title of news 111, the second
     * row of the first service tab.
     */
    private static final String ERR = "خطا در برقراری ارتباط با مرکز", T111 = "گزارش تازه درباره اشتغال جوانان";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.start();
    }

    private static <T> T json(String s, Class<? extends T> c) {
        return new Gson().fromJson(s, c);
    }

    /**
     * Builds unsaved news rows through Gson, in the given order, each titled "t" plus its id.
     */
    private static List<NewsModel> news(int... ids) {
        List<NewsModel> l = new ArrayList<>();
        for (int id : ids) l.add(json("{record_id:" + id + ",title:t" + id + "}", NewsModel.class));
        return l;
    }

    /**
     * Joins the rids with commas so list order can be compared as one string.
     */
    private static String ids(List<NewsModel> l) {
        return l.stream().map(n -> "" + n.getRid()).collect(Collectors.joining(","));
    }

    /** The texts shown under v, one a line. */
    private static String texts(View v) {
        // Recursion stops at TextViews. A view that is neither a TextView nor a ViewGroup adds
        // nothing, because the loop condition fails at once.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * The fragment in the main container, or null before any is shown.
     */
    private static Fragment shown(MainActivity m) {
        return m.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private static View shownView(MainActivity m) {
        Fragment f = shown(m);
        // Returns an empty View when no fragment or view exists yet, so waits can call texts or
        // instanceof without null checks.
        return f == null || f.getView() == null ? new View(m) : f.getView();
    }

    /**
     * Selects tab i and asks the pager adapter for that page's fragment; its root view must be a
     * RecyclerView or the cast fails.
     */
    private static RecyclerView tab(MainActivity m, int i) {
        ViewPager p = m.findViewById(R.id.main_pager);
        p.setCurrentItem(i);
        return (RecyclerView) ((Fragment) p.getAdapter().instantiateItem(p, i)).getView();
    }

    /** The first service tab once the server's rows are shown. */
    private static RecyclerView list(MainActivity m) throws Exception {
        RecyclerView rv = tab(m, 0);
        // An adapter with no news still shows its footer, so more than one child means server rows
        // have been bound.
        AppHost.idleUntil(() -> rv.getChildCount() > 1);
        return rv;
    }

    private static View footer(RecyclerView rv) throws Exception {
        // The last adapter position is the footer. Scrolling there and waiting for its holder
        // ensures it is laid out before it is clicked.
        int last = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(last);
        AppHost.idleUntil(() -> rv.findViewHolderForAdapterPosition(last) != null);
        return rv.findViewHolderForAdapterPosition(last).itemView;
    }

    /** Taps the second row of the first service tab and returns the detail page shown. */
    private static View openDetail(MainActivity m) throws Exception {
        // Child 1 is the second news row. The wait passes only once the container holds a
        // ViewPager, the current page has a view and body 111 is stored; the one-element array
        // carries the page out of the lambda.
        list(m).getChildAt(1).performClick();
        View[] page = new View[1];
        AppHost.idleUntil(() -> {
            if (!(shownView(m) instanceof ViewPager)) return false;
            ViewPager p = (ViewPager) shownView(m);
            page[0] = ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
            return page[0] != null && BaseModel.newFindById(BodyModel.class, 111) != null;
        });
        return page[0];
    }

    @Test
    public void firstStartOnlineStoresRowsAndOpensMain() throws Exception {
        // AppHost.splash(null) returns the intent the splash started. On a first online start it
        // targets MainActivity, and language, unique id, services, categories and advertisements
        // are stored along the way.
        assertEquals(MainActivity.class.getName(), AppHost.splash(null).getComponent().getClassName());
        assertEquals("1", PrefUtil.getString(app, "language"));
        assertNotNull(PrefUtil.getString(app, "unique"));
        // After sorting by ORDER_NO, the order numbers must run 0 to n-1, so they follow the
        // server's list order.
        List<ServiceModel> s = BaseModel.newListAll(ServiceModel.class, "ORDER_NO");
        List<CategoryModel> c = BaseModel.newListAll(CategoryModel.class, "ORDER_NO");
        assertEquals(3, s.size());
        assertEquals(6, c.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(i, c.get(i).getOrderNo());
            if (i < 3) assertEquals(i, s.get(i).getOrderNo());
        }
        assertEquals(2, BaseModel.newListAll(AdvertiseModel.class).size());
    }

    @Test
    public void noDataOrServerShowsErrorAndRetryLoads() throws Exception {
        // With a server address that nothing answers on, the start-up request fails and the splash
        // shows ERR in its own views.
        PrefUtil.putString(app, "server_url", "http://127.0.0.1:9/");
        SplashActivity down = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idleUntil(() -> texts(down.getWindow().getDecorView()).contains(ERR));
        assertTrue(texts(down.getWindow().getDecorView()).contains(ERR));

        PrefUtil.putString(app, "server_url", AppHost.server.url());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With the server reachable but no active network, the splash shows ERR in a snackbar with
        // a retry action. Restoring the network before tapping retry lets the load finish, start
        // MainActivity and finish the splash.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idleUntil(() -> a.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals(ERR, ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        TextView retry = a.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("تلاش مجدد", retry.getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        retry.performClick();
        Intent[] n = new Intent[1];
        AppHost.idleUntil(() -> (n[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), n[0].getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(3, BaseModel.newListAll(ServiceModel.class).size());
    }

    @Test
    public void storedDataStartKeepsTokenPassesBreakingAndTrims() throws Exception {
        // Stored rows make this a start from existing data. The loop stores 12 notify rows (i up
        // to 12) and 801 news rows (13 to 813), plus one service, one category and one body, all
        // saved in one transaction.
        List<Object> rows = new ArrayList<>();
        rows.add(json("{record_id:1,lang:fa}", ServiceModel.class));
        rows.add(json("{record_id:10,lang:fa}", CategoryModel.class));
        rows.add(json("{record_id:1,lang:fa}", BodyModel.class));
        for (int i = 1; i <= 813; i++)
            rows.add(json("{record_id:" + i + ",lang:fa,title:t}", i <= 12 ? NotifyModel.class : NewsModel.class));
        SugarRecord.saveInTx(rows);
        // The Breaking and itemId extras must reach the next activity unchanged, and the splash is
        // already finishing when setup returns.
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("Breaking", "single").putExtra("itemId", 5)).setup().get();
        assertTrue(s.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals("single", next.getStringExtra("Breaking"));
        assertEquals(5, next.getIntExtra("itemId", 0));
        // A token is still fetched in the background even though data existed.
        AppHost.idleUntil(() -> PrefUtil.getString(app, "token") != null);
        assertNotNull(PrefUtil.getString(app, "token"));
        // Ten notify rows remain, the lowest being rid 3, so rids 1 and 2 were dropped; all news
        // and bodies are cleared.
        List<NotifyModel> kept = BaseModel.newListAll(NotifyModel.class, "RECORDID");
        assertEquals(10, kept.size());
        assertEquals(3, kept.get(0).getRid());
        assertEquals(0, SugarRecord.count(NewsModel.class));
        assertEquals(0, SugarRecord.count(BodyModel.class));
    }

    @Test
    public void langExtraStoresRowsUnderEnglish() throws Exception {
        // The lang extra switches AppLanguage.language to en before loading. Services are
        // therefore stored only under en, with English titles, and no fa rows exist.
        AppHost.splash(new Intent().putExtra("lang", "en"));
        assertEquals("en", AppLanguage.language);
        List<ServiceModel> s = BaseModel.newListAll(ServiceModel.class, "ORDER_NO");
        assertEquals(3, s.size());
        assertEquals("Politics", s.get(0).getTitle());
        assertTrue(SugarRecord.find(ServiceModel.class, "LANG=?", "fa").isEmpty());
    }

    @Test
    public void mainScreenTabsPagesAndOfflineState() throws Exception {
        // Six tabs appear: the three server services first, then three fixed tabs, in this order.
        MainActivity m = AppHost.launch(null);
        TabLayout tabs = m.findViewById(R.id.main_tabs);
        String[] want = {"سیاسی", "اقتصادی", "ورزشی", "پربازدید", "آخرین اخبار", "علاقه مندی ها"};
        assertEquals(want.length, tabs.getTabCount());
        for (int i = 0; i < want.length; i++) assertEquals(want[i], tabs.getTabAt(i).getText().toString());
        Fragment f = new Fragment();
        // showFragment is static and acts on the running MainActivity, replacing the main
        // container and setting the action bar title.
        MainActivity.showFragment(f, "صفحه", true);
        AppHost.idleUntil(() -> shown(m) == f);
        assertSame(f, shown(m));
        assertEquals("صفحه", m.getSupportActionBar().getTitle());
        // Offline mode sets a fixed subtitle, and leaving it clears the subtitle.
        MainActivity.setOfflineMode(true);
        assertEquals("حالت آفلاین", m.getSupportActionBar().getSubtitle());
        MainActivity.setOfflineMode(false);
        assertNull(m.getSupportActionBar().getSubtitle());
    }

    @Test
    public void serviceTabListsServerRowsAndPagesToTheEnd() throws Exception {
        // The first page gives 11 items, which is 10 news plus the footer, and item 0 has view
        // type 2. The first footer tap loads two more; the second leaves the footer showing its
        // end text.
        RecyclerView rv = list(AppHost.launch(null));
        assertEquals(11, rv.getAdapter().getItemCount());
        assertEquals(2, rv.getAdapter().getItemViewType(0));
        assertTrue(texts(rv.getChildAt(0)).contains("پایان نشست سالانه استانداران"));
        footer(rv).performClick();
        AppHost.idleUntil(() -> rv.getAdapter().getItemCount() == 13);
        assertEquals(13, rv.getAdapter().getItemCount());
        footer(rv).performClick();
        AppHost.idleUntil(() -> texts(rv).contains("اتمام"));
        assertEquals("اتمام", ((TextView) footer(rv).findViewById(R.id.news_list_reload_placeholder)).getText().toString());
    }

    @Test
    public void rowTapOpensPagerAtItemWithFetchedBody() throws Exception {
        MainActivity m = AppHost.launch(null);
        String t = texts(openDetail(m));
        // The pager opens at the adapter position of the tapped row, which is 1.
        assertEquals(1, ((ViewPager) shownView(m)).getCurrentItem());
        assertTrue(t.contains(T111));
        assertTrue(t.contains("نرخ اشتغال جوانان در پاییز بهتر شد."));
        // The body shown on the page was fetched and stored as BodyModel 111.
        assertNotNull(BaseModel.newFindById(BodyModel.class, 111));
    }

    @Test
    public void savedItemIsListedInFavouritesAndRemoved() throws Exception {
        MainActivity m = AppHost.launch(null);
        // The later button saves rid 111 as a LaterModel. Back on the main screen, tab 5 lists it,
        // and its remove button empties both the adapter and the stored records.
        openDetail(m).findViewById(R.id.news_detail_later).performClick();
        assertEquals(111, BaseModel.newListAll(LaterModel.class).get(0).getRid());
        m.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView rv = tab(m, 5);
        AppHost.idleUntil(() -> rv.getChildCount() == 1);
        assertTrue(texts(rv).contains(T111));
        rv.getChildAt(0).findViewById(R.id.later_item_remove).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertTrue(BaseModel.newListAll(LaterModel.class).isEmpty());
    }

    @Test
    public void myCommentsOpenStoredOrFetchedNewsOrToast() throws Exception {
        MainActivity m = AppHost.launch(null);
        // Waiting for the first tab makes sure server news has been loaded before the comments
        // list is opened.
        list(m);
        for (int cid : new int[]{112, 101, 999}) {
            // Three comments point at news 112, 101 and 999; only 999 has no news on the server.
            CommentModel c = new CommentModel(1, cid);
            c.setNews_title("نظر " + cid);
            c.save();
        }
        shadowOf(m).clickMenuItem(R.id.menu_comments);
        String[] titles = {"پایان نشست سالانه استانداران", "نشست مجلس درباره بودجه سال آینده"};
        for (int i = 0; i < 3; i++) {
            // Each pass waits for the comments list to return with all three rows, because the
            // previous pass left a detail page on top.
            AppHost.idleUntil(() -> shown(m) instanceof MyCommentsFragment && ((ViewGroup) shownView(m)).getChildCount() == 3);
            assertTrue(texts(shownView(m)).contains("نظر 999"));
            ((ViewGroup) shownView(m)).getChildAt(i).performClick();
            // The third row's news is unavailable, so no detail page opens; the loop stops and the
            // toast is checked instead.
            if (i == 2) break;
            AppHost.idleUntil(() -> shown(m) instanceof NewsDetailFragment);
            assertTrue(texts(shownView(m)).contains(titles[i]));
            m.getSupportFragmentManager().popBackStackImmediate();
        }
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("خبر مورد نظر در دسترس نیست", ShadowToast.getTextOfLatestToast());
        ((ViewGroup) shownView(m)).getChildAt(2).findViewById(R.id.mycomment_item_remove).performClick();
        assertNull(BaseModel.newFindById(CommentModel.class, 999));
        assertEquals(2, CommentModel.count(CommentModel.class));
    }

    @Test
    public void breakingSingleShowsItemAndGroupListsAll() throws Exception {
        // splash(null) loads the base data first. Notify row 105 is then saved so the single
        // breaking intent can show it in a detail page with the breaking-news title. The group
        // intent lists every row that NewsModel.getAllNotify returns.
        AppHost.splash(null);
        json("{record_id:105,title:'فوری',rutitr:'',subtitle:''}", NotifyModel.class).save();
        MainActivity m = AppHost.launch(new Intent().putExtra("Breaking", "single").putExtra("itemId", 105));
        assertTrue(shown(m) instanceof NewsDetailFragment);
        assertTrue(texts(shownView(m)).contains("فوری"));
        assertEquals("اخبار فوری", m.getSupportActionBar().getTitle());
        MainActivity g = AppHost.launch(new Intent().putExtra("Breaking", "group"));
        AppHost.idleUntil(() -> ((ViewGroup) shownView(g)).getChildCount() == 1);
        assertEquals(NewsModel.getAllNotify().size(), ((RecyclerView) shownView(g)).getAdapter().getItemCount());
        assertTrue(texts(shownView(g)).contains("فوری"));
    }

    @Test
    public void newerVersionEnqueuesApkDownload() throws Exception {
        // -1 means no download. Launching the main activity must replace it with a DownloadManager
        // id whose request points at the apk path on the test server.
        DownloadKeys.downloadId = -1;
        MainActivity m = AppHost.launch(null);
        AppHost.idleUntil(() -> DownloadKeys.downloadId != -1);
        DownloadManager dm = (DownloadManager) m.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(AppHost.server.url() + "apk/mananews.apk",
                shadowOf(shadowOf(dm).getRequest(DownloadKeys.downloadId)).getUri().toString());
    }

    @Test
    public void settingsMenuShowsPreferences() throws Exception {
        MainActivity m = AppHost.launch(null);
        shadowOf(m).clickMenuItem(R.id.menu_settings);
        AppHost.idleUntil(() -> texts(shownView(m)).contains("زبان"));
        assertTrue(texts(shownView(m)).contains("زبان"));
        assertEquals("تنظیمات", m.getSupportActionBar().getTitle());
    }

    /**
     * Exposes the adapter's newsList so the tests can check its order; the first constructor
     * argument is null because no views are bound.
     */
    static class Probe extends NewsAdapter {
        Probe(List<NewsModel> l) {
            super(null, l);
        }

        List<NewsModel> list() {
            return newsList;
        }
    }

    @Test
    public void newsAdapterViewTypesPrependAndAppend() {
        // An empty adapter still holds one item, the footer, of type 1. With two news the types
        // are 2 for the first row, 0 for the others and 1 for the trailing footer, so the count is
        // news plus one.
        Probe a = new Probe(new ArrayList<>());
        assertEquals(1, a.getItemCount());
        assertEquals(1, a.getItemViewType(0));
        a = new Probe(news(2, 1));
        assertEquals(Arrays.asList(2, 0, 1), Arrays.asList(a.getItemViewType(0), a.getItemViewType(1), a.getItemViewType(2)));
        StringBuilder events = new StringBuilder();
        a.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int start, int count) {
                events.append(" changed " + start + "+" + count);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                events.append(" inserted " + start + "+" + count);
            }
        });
        // 4 and 3 are new and go in front of 2 and 1, reported as inserted 0+2.
        a.prependNews(news(4, 3, 2, 1));
        assertEquals("4,3,2,1", ids(a.list()));
        List<NewsModel> held = a.list();
        // Prepending 4 and 9 reports no insertion and keeps the same list object.
        a.prependNews(news(4, 9));
        assertSame(held, a.list());
        // 0 goes after the fifth position, reported as inserted 4+1, and the count becomes 5 news
        // plus the footer.
        a.appendNews(news(0));
        assertEquals("4,3,2,1,0", ids(a.list()));
        assertEquals(6, a.getItemCount());
        assertEquals(" inserted 0+2 inserted 4+1", events.toString());
    }

    @Test
    public void servicePagerOrdersServicesThenMostViewedLatestFavourites() {
        // One service gives four pages: the service list, then tab argument 1, then tab argument
        // 0, then a HomeFragment.
        ServicePagerAdapter p = new ServicePagerAdapter(null, Arrays.asList(json("{record_id:7}", ServiceModel.class)));
        assertEquals(4, p.getCount());
        assertEquals(7, p.getItem(0).getArguments().getInt(NewsListFragment.ARG_SERVICE_ID));
        assertEquals(1, p.getItem(1).getArguments().getInt(NewsListFragment.ARG_TAB, -1));
        assertEquals(0, p.getItem(2).getArguments().getInt(NewsListFragment.ARG_TAB, -1));
        assertTrue(p.getItem(3) instanceof HomeFragment);
    }
}
