/*
 * Represents a stored news item and links it to its category, service, source, body and a
 * flattened later copy. Each of these is looked up by record id in the current language. Static
 * helpers list news by service or category, newest record id first. saveOrUpdateList merges a
 * freshly received list into stored rows: a match on record id, language and service is replaced
 * only when some other compared field differs. Lookup helpers mostly turn a missing row into null
 * or a fixed fallback title instead of throwing, but the comment-status getters do throw.
 */
package com.garmeria.mananews.model;

import android.text.TextUtils;

import com.garmeria.mananews.language.AppLanguage;

import java.io.Serializable;
import java.util.List;

public class NewsModel extends BaseModel implements Serializable {
    /**
     * Column conditions that are joined with BaseModel.AND into compound queries.
     */
    public static final String SERVICEID_QUERY = "SERVICEID = ?";
    private static final String NOTIFY_QUERY = "NOTIFY=?";
    private String title;

    private String rutitr;

    private String subtitle;

    private String pdate;

    private String nvimg;

    private String tags;

    private String author;

    private String stitle;

    private String title2;

    private String snews;

    private int source;

    private int service_id;

    private int cat_id;

    private long hits;

    /**
     * The record id is narrowed to int, so a long value above Integer.MAX_VALUE wraps.
     */
    public NewsModel(long rid, String title, String rutitr, String subtitle, String pdate, String nvimg, String tags, String author, String stitle, String title2, String snews, int source, int service_id, int cat_id, long hits) {

        setRid((int) rid);
        this.title = title;
        this.rutitr = rutitr;
        this.subtitle = subtitle;
        this.pdate = pdate;
        this.nvimg = nvimg;
        this.tags = tags;
        this.author = author;
        this.stitle = stitle;
        this.title2 = title2;
        this.snews = snews;
        this.source = source;
        this.service_id = service_id;
        this.cat_id = cat_id;
        this.hits = hits;
    }

    public NewsModel() {
        super();
    }

    @Override
    public String toString() {
        return "NewsModel{" +
                "title='" + title + '\'' +
                ", rutitr='" + rutitr + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", pdate='" + pdate + '\'' +
                ", nvimg='" + nvimg + '\'' +
                ", tags='" + tags + '\'' +
                ", author='" + author + '\'' +
                ", stitle='" + stitle + '\'' +
                ", title2='" + title2 + '\'' +
                ", snews='" + snews + '\'' +
                ", source=" + source +
                ", service_id=" + service_id +
                ", cat_id=" + cat_id +
                ", hits=" + hits +
                "} " + super.toString();
    }

    public String getRutitr() {
        return rutitr;
    }

    public String getAuthor() {
        return author;
    }

    public int getSource() {
        return source;
    }

    public void setNvimg(String nvimg) {
        this.nvimg = nvimg;
    }

    public String getTitle() {
        return title;
    }

    public String getPdate() {
        return pdate;
    }

    public int getService_id() {
        return service_id;
    }

    public int getCat_id() {
        return cat_id;
    }

    public String getNvimg() {
        return nvimg;
    }

    public long getHits() {
        return hits;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStitle() {
        // Reports an empty stitle as null, so equals and hashCode treat "" and null the same.
        if (stitle == null || stitle.equals("")) {
            return null;
        }
        return stitle;
    }

    public String getTitle2() {
        return title2;
    }

    public String getSnews() {
        return snews;
    }

    /**
     * Every field except hits is compared, so a change in hit count alone does not make a stored
     * row look different in saveOrUpdateList.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NewsModel)) return false;
        // Record id and language must match first. A null title throws here.
        if (!super.equals(o)) return false;

        NewsModel newsModel = (NewsModel) o;

        if (getSource() != newsModel.getSource()) return false;
        if (getService_id() != newsModel.getService_id()) return false;
        if (getCat_id() != newsModel.getCat_id()) return false;
        if (!getTitle().equals(newsModel.getTitle())) return false;
        if (getRutitr() != null ? !getRutitr().equals(newsModel.getRutitr()) : newsModel.getRutitr() != null)
            return false;
        if (getSubtitle() != null ? !getSubtitle().equals(newsModel.getSubtitle()) : newsModel.getSubtitle() != null)
            return false;
        if (getPdate() != null ? !getPdate().equals(newsModel.getPdate()) : newsModel.getPdate() != null)
            return false;
        if (getNvimg() != null ? !getNvimg().equals(newsModel.getNvimg()) : newsModel.getNvimg() != null)
            return false;
        if (getTags() != null ? !getTags().equals(newsModel.getTags()) : newsModel.getTags() != null)
            return false;
        if (getAuthor() != null ? !getAuthor().equals(newsModel.getAuthor()) : newsModel.getAuthor() != null)
            return false;
        if (getStitle() != null ? !getStitle().equals(newsModel.getStitle()) : newsModel.getStitle() != null)
            return false;
        if (getTitle2() != null ? !getTitle2().equals(newsModel.getTitle2()) : newsModel.getTitle2() != null)
            return false;
        return getSnews() != null ? getSnews().equals(newsModel.getSnews()) : newsModel.getSnews() == null;

    }

    /**
     * Hits are left out here as well, which keeps the hash consistent with equals.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
        result = 31 * result + (getRutitr() != null ? getRutitr().hashCode() : 0);
        result = 31 * result + (getSubtitle() != null ? getSubtitle().hashCode() : 0);
        result = 31 * result + (getPdate() != null ? getPdate().hashCode() : 0);
        result = 31 * result + (getNvimg() != null ? getNvimg().hashCode() : 0);
        result = 31 * result + (getTags() != null ? getTags().hashCode() : 0);
        result = 31 * result + (getAuthor() != null ? getAuthor().hashCode() : 0);
        result = 31 * result + (getStitle() != null ? getStitle().hashCode() : 0);
        result = 31 * result + (getTitle2() != null ? getTitle2().hashCode() : 0);
        result = 31 * result + (getSnews() != null ? getSnews().hashCode() : 0);
        result = 31 * result + getSource();
        result = 31 * result + getService_id();
        result = 31 * result + getCat_id();
        return result;
    }

    public String getCatString() {
        // Fallback label. If no category is found, newFindById returns null, getTitle throws, and
        // the catch keeps this value. A category that is found but has a null title returns null.
        String catTitle = "نامشخص";
        try {
            CategoryModel categoryModel = newFindById(CategoryModel.class, getCat_id());
            catTitle = categoryModel.getTitle();
        } catch (Exception e) {
            //this news dose not have any category
        }
        return catTitle;
    }

    public String getServiceString() {
        String serviceTitle = "نامشخص";
        try {
            ServiceModel serviceModel = newFindById(ServiceModel.class, getService_id());
            serviceTitle = serviceModel.getTitle();
        } catch (Exception e) {
            //not found
        }
        return serviceTitle;
    }

    /**
     * Returns NotifyModel rows in the current language, highest record id first.
     */
    public static List<NotifyModel> getAllNotify() {
        return com.orm.SugarRecord.find(NotifyModel.class, LANG_QUERY, new String[]{AppLanguage.language}, null, ID_DESC_ORDER, null);
    }

    /**
     * Filters only on record id and a NOTIFY value of "1", with no language condition. It reads no
     * instance state.
     */
    public List<NewsModel> getOneNotify(int id) {
        return find(NewsModel.class, ID_QUERY + AND + NOTIFY_QUERY, String.valueOf(id), "1");
    }

    public String createNewsLink() {
        // Joins a fixed base address, the current language and the record id, so record id 42 in
        // language "en" ends in /en/news/42.
        return String.format("%s/%s/news/%s", "http://news.example", AppLanguage.language, getRid());
    }

    /**
     * newFindById already returns null on no match; the catch only covers a failing query.
     */
    public BodyModel getBodyModel() {
        BodyModel bodyModel = null;
        try {
            bodyModel = newFindById(BodyModel.class, getRid());
        } catch (Exception e) {

        }
        return bodyModel;
    }

    public SourcesModel getSourceDetail() {
        SourcesModel source = null;
        try {
            source = newFindById(SourcesModel.class, getSource());
        } catch (Exception e) {

        }
        return source;
    }

    /**
     * Throws NullPointerException when no body is stored for this news item.
     */
    public boolean getCommentFormStatus() {
        BodyModel bodyModel = getBodyModel();
        return bodyModel.getComments_form_status();
    }


    public boolean getCommentViewStatus() {
        BodyModel bodyModel = getBodyModel();
        return bodyModel.getComments_view_status();
    }


    /**
     * Returns null when no flattened copy with this record id exists in the current language.
     */
    public LaterModel getLaterModel() {
        LaterModel laterModel = null;
        try {
            laterModel = newFindById(LaterModel.class, getRid());
        } catch (Exception e) {
        }
        return laterModel;
    }

    public String getTags() {
        return tags;
    }

    /**
     * Splits on newlines, so "a\nb" gives {"a", "b"}; empty tags give an empty array.
     */
    public String[] getTagsAsArray() {
        return TextUtils.split(tags, "\n");
    }

    /**
     * Loads the stored news in the current language once, before the loop. Incoming items are
     * checked against that snapshot and not against rows saved during the loop. The language of an
     * incoming item is read only when a stored row has the same record id, and a null language
     * then throws.
     */
    public static void saveOrUpdateList(List<NewsModel> jsons) {
        List<NewsModel> models = newListAll(NewsModel.class);
        NewsModel match = null;
        boolean matched = false;
        for (NewsModel json : jsons) {
            for (NewsModel model : models) {
                // matched is reset for every stored model, so after the inner loop it is true only
                // when the loop broke on a match.
                if (json.getRid() == model.getRid() && json.getLang().equals(model.getLang()) && json.getService_id() == model.getService_id()) {
                    matched = true;
                } else {
                    matched = false;
                }

                if (matched) {
                    match = model;
                    break;
                }
            }
            // Example: an incoming item with record id 5 and service 2 that matches a stored row
            // with a different title deletes that row and saves the item. If every compared field
            // is equal, nothing is written. If no stored row matches, the item is saved as new.
            if (matched) {
                if (!json.equals(match)) {
                    match.delete();
                    json.save();
                }
            } else {
                json.save();
            }
        }
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    /**
     * Current language only, highest record id first, at most limit rows.
     */
    public static List<NewsModel> ListByService(long id, int limit) {
        return com.orm.SugarRecord.find(NewsModel.class,
                SERVICEID_QUERY + AND + LANG_QUERY,
                new String[]{String.valueOf(id), AppLanguage.language},
                null, ID_DESC_ORDER, String.valueOf(limit));
    }

    /**
     * Same as the form above with the limit fixed at 40.
     */
    public static List<NewsModel> ListByService(long id) {
        return com.orm.SugarRecord.find(NewsModel.class,
                SERVICEID_QUERY + AND + LANG_QUERY,
                new String[]{String.valueOf(id), AppLanguage.language},
                null, ID_DESC_ORDER, String.valueOf(40));
    }

    /**
     * Uses the category column condition from CategoryModel together with the current language.
     */
    public static List<NewsModel> ListByCategory(long id, int limit) {
        return com.orm.SugarRecord.find(NewsModel.class,
                CategoryModel.CATID_QUERY + AND + LANG_QUERY,
                new String[]{String.valueOf(id), AppLanguage.language},
                null, ID_DESC_ORDER, String.valueOf(limit));
    }

    /**
     * Same as the form above with the limit fixed at 40.
     */
    public static List<NewsModel> ListByCategory(long id) {
        return com.orm.SugarRecord.find(NewsModel.class,
                CategoryModel.CATID_QUERY + AND + LANG_QUERY,
                new String[]{String.valueOf(id), AppLanguage.language},
                null, ID_DESC_ORDER, String.valueOf(40));
    }
}
