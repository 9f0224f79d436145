/*
 * Robolectric tests of the model layer on a fresh host from AppHost.start. They cover
 * language-scoped lookups through BaseModel, the keep, replace and insert rules of
 * saveOrUpdateList, capped service and category queries, body deduplication by record id, and
 * placeholder titles for missing categories and services. They also cover order numbering, profile
 * persistence, preference defaults, locale direction and calls to the test server. Several tests
 * set the static AppLanguage.language, and lookups change with it, so the current language is read
 * from that global rather than passed in.
 */
package com.garmeria.mananews;

import android.app.Application;
import android.view.View;

import com.garmeria.mananews.API.ApiClient;
import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.model.BaseModel;
import com.garmeria.mananews.model.BodyModel;
import com.garmeria.mananews.model.CategoryModel;
import com.garmeria.mananews.model.NewsModel;
import com.garmeria.mananews.model.ProfileModel;
import com.garmeria.mananews.model.ServiceModel;
import com.garmeria.mananews.model.SourcesModel;
import com.garmeria.mananews.start.AppHost;
import com.garmeria.mananews.utils.LocaleHelper;
import com.garmeria.mananews.utils.PrefUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // AppHost.start runs before each test, and the application it returns is passed to the
        // preference, profile and locale calls below.
        app = AppHost.start();
    }

    /**
     * Builds an unsaved news row in which only rid, language, title, service and category vary.
     * The fixed newline-separated tag string yields the two tags checked in
     * newsLinkTagsAndProfile.
     */
    private static NewsModel news(int rid, String lang, String title, int service, int cat) {
        NewsModel news = new NewsModel(rid, title, "", "", "2026-12-01 10:00:00", "", "a\nb", null, null, null, null, 1, service, cat, 0);
        news.setLang(lang);
        return news;
    }

    /**
     * Parsing with Gson sets only the fields the JSON names, which lets rows be built without
     * constructors, for example a body with no lang.
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    @Test
    public void lookupsAreScopedByLanguage() {
        // The same rid 101 is stored under fa and en, so every lookup below must pick one row by
        // language.
        news(101, "fa", "fa title", 1, 10).save();
        news(101, "en", "en title", 1, 10).save();

        // Before the language is switched, the single-language lookups resolve to the fa row. The
        // three-argument isExist checks a named language instead, so "de" finds nothing.
        assertEquals("fa title", BaseModel.newFindById(NewsModel.class, 101).getTitle());
        assertNull(BaseModel.newFindById(NewsModel.class, 102));
        assertTrue(BaseModel.isExist(NewsModel.class, 101));
        assertTrue(BaseModel.isExist(NewsModel.class, 101, "en"));
        assertFalse(BaseModel.isExist(NewsModel.class, 101, "de"));
        // Switching the global language narrows listAll to the one en row and makes newFindById
        // return the en title.
        AppLanguage.language = "en";
        assertEquals(1, BaseModel.newListAll(NewsModel.class).size());
        assertEquals("en title", BaseModel.newFindById(NewsModel.class, 101).getTitle());
    }

    @Test
    public void saveOrUpdateListKeepsEqualReplacesChangedAndInsertsNew() {
        // kept matches its incoming copy on every field, while changed differs only in its title.
        NewsModel kept = news(101, "fa", "same", 1, 10);
        NewsModel changed = news(102, "fa", "old", 1, 10);
        kept.save();
        changed.save();

        // Rows equal to a stored one stay in place, changed ones are deleted and inserted again,
        // and unseen ones are inserted. So 101 keeps its database id while 102 gets a new one.
        NewsModel.saveOrUpdateList(Arrays.asList(news(101, "fa", "same", 1, 10), news(102, "fa", "new", 1, 10), news(103, "fa", "added", 1, 10)));

        // Ordering by ID checks insertion order: the untouched 101 comes first, then the
        // re-inserted 102, then the new 103.
        List<NewsModel> stored = BaseModel.newListAll(NewsModel.class, BaseModel.ID);
        assertEquals(3, stored.size());
        assertEquals(kept.getId(), stored.get(0).getId());
        assertEquals("new", stored.get(1).getTitle());
        assertEquals("added", stored.get(2).getTitle());
        // The old row of 102 is gone under its original id, which shows the change was a
        // replacement rather than an update in place.
        assertNull(NewsModel.findById(NewsModel.class, changed.getId()));
    }

    @Test
    public void listsByServiceAndCategoryNewestFirst() {
        // Rids 1 to 42 go to service 1 and 43 to 45 to service 2. Categories cycle through 11, 12
        // and 10 via i % 3 + 10, giving 15 rows each. The en row 46 must never appear in fa
        // results.
        for (int i = 1; i <= 45; i++)
            news(i, "fa", "t" + i, i <= 42 ? 1 : 2, i % 3 + 10).save();
        news(46, "en", "t", 1, 10).save();

        // Service 1 has 42 fa rows, yet the list holds 40 with rid 42 first, so ListByService caps
        // the result at 40 and puts the highest rid first.
        List<NewsModel> service = NewsModel.ListByService(1);
        assertEquals(40, service.size());
        assertEquals(42, service.get(0).getRid());
        // The second argument cuts service 2's three rows down to two.
        assertEquals(2, NewsModel.ListByService(2, 2).size());
        for (NewsModel item : NewsModel.ListByCategory(11))
            assertEquals(11, item.getCat_id());
        // Category 11 gets rids 1, 4, … 43, which is 15 rows, below the cap, so all of them come
        // back.
        assertEquals(15, NewsModel.ListByCategory(11).size());
    }

    @Test
    public void bodyIsSavedOnceAndLinkedByRecordId() {
        // All three bodies share record_id 101; only the second carries a lang.
        BodyModel body = json("{\"record_id\":101,\"body\":\"first\"}", BodyModel.class);
        BodyModel.saveOrUpdate(body);
        BodyModel.saveOrUpdate(json("{\"record_id\":101,\"lang\":\"fa\",\"body\":\"second\"}", BodyModel.class));
        BodyModel.saveOrUpdate(json("{\"record_id\":101,\"body\":\"third\"}", BodyModel.class));

        // One body row remains and it still says "first", so saveOrUpdate leaves an existing
        // record id untouched whatever the lang field.
        assertEquals(1, BodyModel.count(BodyModel.class));
        // getBodyModel finds the body by the news rid alone; rid 102 has no body and yields null.
        assertEquals("first", news(101, "fa", "t", 1, 10).getBodyModel().getBody());
        assertNull(news(102, "fa", "t", 1, 10).getBodyModel());
    }

    @Test
    public void categoryServiceAndSourceLookupsWithPlaceholders() {
        // Service 1 exists. Category rid 10 belongs to it, while rid 11 points at service 7, which
        // is never stored.
        ServiceModel service = json("{\"record_id\":1,\"title\":\"politics\"}", ServiceModel.class);
        service.save();
        CategoryModel category = new CategoryModel(1, "parliament");
        category.setRid(10);
        category.save();
        CategoryModel orphan = new CategoryModel(7, "orphan");
        orphan.setRid(11);
        orphan.save();

        assertEquals("parliament", news(101, "fa", "t", 1, 10).getCatString());
        // An unknown category 99 and an unknown service 5 both give the same fixed placeholder
        // text instead of null.
        assertEquals("نامشخص", news(101, "fa", "t", 1, 99).getCatString());
        assertEquals("politics", news(101, "fa", "t", 1, 10).getServiceString());
        assertEquals("نامشخص", news(101, "fa", "t", 5, 10).getServiceString());
        assertEquals("politics", CategoryModel.getService(10).getTitle());
        // A category whose service is missing yields null, whereas a category id with no row at
        // all throws NullPointerException; the test pins both outcomes.
        assertNull(CategoryModel.getService(11));
        try {
            CategoryModel.getService(12);
            fail();
        } catch (NullPointerException expected) {
        }

        SourcesModel source = new SourcesModel("agency", "http://agency.example");
        source.setRid(3);
        source.save();
        assertEquals("agency", SourcesModel.getSource(3).getTitle());
        // An unknown source id 4 still returns a source object with a url rather than null.
        assertEquals("http://news.example", SourcesModel.getSource(4).getUrl());
    }

    @Test
    public void orderNumbersFollowListPosition() {
        List<ServiceModel> services = Arrays.asList(new ServiceModel(), new ServiceModel());
        // setOrderNoList numbers items by list index from 0, so the second service gets 1 and the
        // third category gets 2.
        ServiceModel.setOrderNoList(services);
        List<CategoryModel> categories = Arrays.asList(new CategoryModel(1, "a"), new CategoryModel(1, "b"), new CategoryModel(1, "c"));
        CategoryModel.setOrderNoList(categories);

        assertEquals(1, services.get(1).getOrderNo());
        assertEquals(2, categories.get(2).getOrderNo());
    }

    @Test
    public void newsLinkTagsAndProfile() {
        // The link path ends with the language code and the rid under a news segment.
        assertEquals("http://news.example/fa/news/101", news(101, "fa", "t", 1, 10).createNewsLink());
        assertArrayEquals(new String[]{"a", "b"}, news(101, "fa", "t", 1, 10).getTagsAsArray());

        // The profile round-trips through the context, and the getters confirm that token, expiry,
        // creation and unique id survive.
        new ProfileModel("user", null, "tok", "exp", "cre", null, null, "u1").save(app);
        ProfileModel loaded = new ProfileModel(app);
        assertEquals("tok", loaded.getmToken());
        assertEquals("exp", loaded.getmExpire());
        assertEquals("cre", loaded.getmCreated());
        assertEquals("u1", loaded.getmUnique());
    }

    @Test
    public void settingsLocaleAndServerCalls() throws Exception {
        // On fresh preferences, every getter returns its default.
        assertEquals("1", PrefUtil.getLanguage(app));
        assertTrue(PrefUtil.isNotificationEnabled(app) && PrefUtil.isVibrateEnabled(app) && PrefUtil.isSoundEnabled(app));

        AppLanguage.language = "en";
        // applyLocale returns a context whose layout direction follows AppLanguage.language:
        // left-to-right for en, right-to-left for fa.
        assertEquals(View.LAYOUT_DIRECTION_LTR, LocaleHelper.applyLocale(app).getResources().getConfiguration().getLayoutDirection());
        AppLanguage.language = "fa";
        assertEquals(View.LAYOUT_DIRECTION_RTL, LocaleHelper.applyLocale(app).getResources().getConfiguration().getLayoutDirection());

        // getServices runs synchronously against the test server, which answers with three
        // services; news id 999 is unknown and gives 404.
        assertEquals(3, new ApiClient().getServices().body().size());
        assertEquals(404, ApiClient.getApi().getNews("fa", "json", 999).execute().code());
        // loadToken works asynchronously, so the test idles until the token key is stored; the
        // unique value written just before ends up in the profile.
        PrefUtil.putString(app, "unique", "device-1");
        new ApiClient().loadToken();
        AppHost.idleUntil(() -> PrefUtil.contains(app, ProfileModel.TOKEN));
        assertNotNull(new ProfileModel(app).getmToken());
        assertEquals("device-1", new ProfileModel(app).getmUnique());
    }
}
