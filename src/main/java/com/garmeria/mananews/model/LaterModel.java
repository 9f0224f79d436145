/*
 * Copies a news item into one object together with its body text, its comment flags and its
 * category title. The object can then be stored and shown without further lookups.
 */
package com.garmeria.mananews.model;

import java.io.Serializable;

public class LaterModel extends NewsModel implements Serializable {
    private boolean comments_view_status;
    private boolean comments_form_status;
    private String body;
    private String catTitle;

    public LaterModel() {
    }

    public LaterModel(NewsModel newsModel) {
        super(newsModel.getRid(), newsModel.getTitle(), newsModel.getRutitr(), newsModel.getSubtitle(),
                newsModel.getPdate(), newsModel.getNvimg(), newsModel.getTags(), newsModel.getAuthor(),
                newsModel.getStitle(), newsModel.getTitle2(), newsModel.getSnews(), newsModel.getSource(),
                newsModel.getService_id(), newsModel.getCat_id(), newsModel.getHits());

        // getBodyModel returns null when no body is stored for this record id in the current
        // language, so a body must be saved first or this throws. The language is not copied;
        // save() sets the current one.
        BodyModel bodyModel = newsModel.getBodyModel();
        this.body = bodyModel.getBody();
        this.comments_form_status = bodyModel.getComments_form_status();
        this.comments_view_status = bodyModel.getComments_view_status();
        this.catTitle = newsModel.getCatString();
    }

    public boolean getComments_view_status() {
        return comments_view_status;
    }

    public boolean getComments_form_status() {
        return comments_form_status;
    }

    public String getBody() {
        return body;
    }

    public String getCatTitle() {
        return catTitle;
    }
}
