/*
 * Copies a news item into a row with notify and seen flags; getAllNotify lists these rows in
 * NewsModel.
 */
package com.garmeria.mananews.model;

public class NotifyModel extends NewsModel {
    private boolean notify;

    private boolean seen;

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public NotifyModel(){

    }

    /**
     * Unlike LaterModel, this copies the language of the source, so the row is stored under that
     * language. Both flags start false.
     */
    public NotifyModel(NewsModel newsModel) {
        super(newsModel.getRid(), newsModel.getTitle(), newsModel.getRutitr(), newsModel.getSubtitle(),
                newsModel.getPdate(), newsModel.getNvimg(), newsModel.getTags(), newsModel.getAuthor(),
                newsModel.getStitle(), newsModel.getTitle2(), newsModel.getSnews(), newsModel.getSource(),
                newsModel.getService_id(), newsModel.getCat_id(), newsModel.getHits());
        this.notify = false;
        this.seen = false;
        setRid(newsModel.getRid());
        setLang(newsModel.getLang());
    }
}
