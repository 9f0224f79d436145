/*
 * Plain holder of a related item's record id and title, kept in BodyModel's related content; it is
 * not a stored record.
 */
package com.garmeria.mananews.model;

public class RelatedModel {
    int record_id;
    String title;

    public RelatedModel() {
    }

    public RelatedModel(int record_id, String title) {
        this.record_id = record_id;
        this.title = title;
    }

    public int getRecord_id() {
        return record_id;
    }

    public String getTitle() {
        return title;
    }
}
