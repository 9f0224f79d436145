/*
 * Holds one comment with its author fields, message, date, answer and up and down rates. It can
 * also carry its replies and the related news title. The record id comes from a constructor
 * argument rather than from the comment id. The class is Serializable so whole objects can be
 * passed around.
 */
package com.garmeria.mananews.model;

import com.google.gson.JsonArray;

import java.io.Serializable;

public class CommentModel extends BaseModel implements Serializable {
    private long comment_id;
    private String comment_name;
    private String comment_mail;
    private String comment_message;
    private String comment_date;
    private long cid;
    private String answer;
    /**
     * Replies stay as a raw Gson JsonArray and are not turned into CommentModel objects.
     */
    private JsonArray childs;
    private int up_rate;
    private int down_rate;
    private String news_title;

    public CommentModel() {
    }

    /**
     * The lang_id argument becomes the record id through setRid. The language field stays unset
     * until save() fills it.
     */
    public CommentModel(long comment_id, String comment_name, String comment_mail, String comment_message, String comment_date, long cid, String answer, String news_title, JsonArray childs, int up_rate, int down_rate, int lang_id) {
        this.comment_id = comment_id;
        this.comment_name = comment_name;
        this.comment_mail = comment_mail;
        this.comment_message = comment_message;
        this.comment_date = comment_date;
        this.cid = cid;
        this.answer = answer;
        this.news_title = news_title;
        this.childs = childs;
        this.up_rate = up_rate;
        this.down_rate = down_rate;
        setRid(lang_id);
    }

    /**
     * Builds a stub: all text fields are null, both rates are zero, and the record id is cid
     * narrowed to int.
     */
    public CommentModel(long comment_id, long cid) {
        this.comment_id = comment_id;
        this.cid = cid;
        this.comment_name = null;
        this.comment_mail = null;
        this.comment_message = null;
        this.comment_date = null;
        this.childs = null;
        this.answer = null;
        this.up_rate = 0;
        this.down_rate = 0;
        setRid((int) cid);
    }

    public String getAnswer() {
        return answer;
    }

    public int getDown_rate() {
        return down_rate;
    }

    public int getUp_rate() {
        return up_rate;
    }

    public String getNews_title() {
        return news_title;
    }

    public void setNews_title(String news_title) {
        this.news_title = news_title;
    }

    public long getComment_id() {
        return comment_id;
    }

    public JsonArray getChilds() {
        return childs;
    }

    public String getComment_name() {
        return comment_name;
    }

    public String getComment_mail() {
        return comment_mail;
    }

    public String getComment_message() {
        return comment_message;
    }

    public String getComment_date() {
        return comment_date;
    }

    public long getCid() {
        return cid;
    }

    /**
     * Accepts an int although the field is long. It does not change the record id that a
     * constructor set from cid.
     */
    public void setCid(int cid) {
        this.cid = cid;
    }
}
