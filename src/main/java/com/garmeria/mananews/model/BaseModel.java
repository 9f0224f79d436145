/*
 * Stores records through Sugar ORM, each identified by its own record id together with a language
 * code. save() fills in the current app language when none is set. Because of that, the static
 * finders can always filter rows with LANG=? against AppLanguage.language. Subclasses inherit
 * these finders, and equality and hashing use the record id and language pair unless a subclass
 * overrides them.
 */
package com.garmeria.mananews.model;

import com.orm.SugarRecord;
import com.garmeria.mananews.language.AppLanguage;

import java.util.List;

public class BaseModel extends SugarRecord{

    public static final String ID = "RECORDID";
    public static final String ID_DESC_ORDER = "RECORDID DESC";
    public static final String LANG_QUERY = "LANG=?";
    public static final String ASC_ORDER = " ASC";
    public static final String DESC_ORDER = " DESC";
    public static final String ID_QUERY = "RECORDID=?";
    public static final String WHERE_CLAUSE_DEFAULT = "RECORDID=? AND LANG=?";
    public static final String AND = " AND ";
    /**
     * This id is separate from the row id that SugarRecord keeps; the finders below match on it
     * through the RECORDID column.
     */
    private int record_id;

    private String lang;

    public int getRid() {
        return record_id;
    }

    public void setRid(int rid) {
        this.record_id = rid;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    @Override
    public long save() {
        // A null or empty language is replaced so that the row can later be found by the LANG=?
        // queries.
        if (getLang() == null || getLang().equals("")) {
            setLang(AppLanguage.language);
        }
        return super.save();
    }

    /**
     * Returns null when no row matches in the current language, and the first row when several
     * match.
     */
    public static <T> T newFindById(Class<T> type, int record_id) {
        List<T> objects = find(type, WHERE_CLAUSE_DEFAULT, String.valueOf(record_id), AppLanguage.language);
        T o = null;
        try {
            o = objects.get(0);
        } catch (IndexOutOfBoundsException e) {

        }
        return o;
    }

    /**
     * Unlike the form above, this throws IndexOutOfBoundsException when nothing matches; isExist
     * relies on that to report false.
     */
    public static <T> T newFindById(Class<T> type, int record_id, String language) {
        List<T> objects = find(type, WHERE_CLAUSE_DEFAULT, String.valueOf(record_id), language);
        return objects.get(0);
    }

    public static <T> List<T> newListAll(Class<T> type) {
        return find(type, LANG_QUERY, AppLanguage.language);
    }

    public static <T> List<T> newListAll(Class<T> type, String orderBy) {
        return find(type, LANG_QUERY, new String[]{AppLanguage.language}, null, orderBy, null);
    }

    /**
     * A null language means the current one. Any exception from the lookup, including no match,
     * gives false. The long id is narrowed to int, so ids above Integer.MAX_VALUE wrap before the
     * query.
     */
    public static <T> boolean isExist(Class<T> type, long record_id, String language) {
        if (language == null) {
            language = AppLanguage.language;
        }
        boolean result = false;
        try {
            newFindById(type, (int) record_id, language);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public static <T> boolean isExist(Class<T> type, int record_id) {
        return isExist(type, record_id, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseModel)) return false;

        BaseModel baseModel = (BaseModel) o;

        if (record_id != baseModel.record_id) return false;
        if (getLang() != null ? !getLang().equals(baseModel.getLang()) : baseModel.getLang() != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = record_id;
        result = 31 * result + (getLang() != null ? getLang().hashCode() : 0);
        return result;
    }

    /**
     * Only changes the objects in memory; nothing is saved.
     */
    public static void setLangList(List<? extends BaseModel> objects) {
        for (BaseModel object : objects) {
            object.setLang(AppLanguage.language);
        }
    }
}
