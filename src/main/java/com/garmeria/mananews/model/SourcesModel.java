/*
 * Holds a news source's title and URL on top of BaseModel, with value equality over those two
 * fields. It also has a static lookup that loads a source by id in the current app language and
 * falls back to a fixed default source when the lookup throws.
 */
package com.garmeria.mananews.model;

public class SourcesModel extends BaseModel {

    private String title;
    private String url;

    public SourcesModel() {

    }

    public SourcesModel(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SourcesModel)) return false;

        SourcesModel that = (SourcesModel) o;

        // Null-safe comparison: two sources are equal when both titles and both URLs match, and a
        // null field matches only null.
        return (getTitle() != null ? getTitle().equals(that.getTitle()) : that.getTitle() == null) && (getUrl() != null ? getUrl().equals(that.getUrl()) : that.getUrl() == null);

    }

    @Override
    public int hashCode() {
        // Hashes the same two fields as equals so that equal sources hash alike; a null field
        // contributes 0.
        int result = getTitle() != null ? getTitle().hashCode() : 0;
        result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
        return result;
    }

    public static SourcesModel getSource(int id) {
        SourcesModel result;

        try {
            // Any exception from the lookup is turned into the fixed fallback source below, so
            // callers of getSource never see an exception.
            result = BaseModel.newFindById(SourcesModel.class, id, com.garmeria.mananews.language.AppLanguage.language);
        } catch (Exception e) {
            result = new SourcesModel("\u0646\u0627\u0645\u0634\u062e\u0636", "http://news.example");
        }

        return result;
    }
}
