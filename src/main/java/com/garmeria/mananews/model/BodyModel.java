package com.garmeria.mananews.model;

import com.garmeria.mananews.language.AppLanguage;

import java.util.List;

/**
 * Article body stored under the same record id as its news item; NewsModel.getBodyModel looks it
 * up by getRid().
 */
public class BodyModel extends BaseModel {
    private String body;
    private String snews;
    private boolean comments_view_status;
    private boolean comments_form_status;
    private List<RelatedModel> related_content;

    public boolean getComments_view_status() {
        return comments_view_status;
    }

    public boolean getComments_form_status() {
        return comments_form_status;
    }

    public String getSnews() {
        return snews;
    }

    public List<RelatedModel> getRelated_content() {
        return related_content;
    }

    public BodyModel() {
    }

    public BodyModel(String body, String snews, boolean comments_view_status, boolean comments_form_status, List<RelatedModel> related_content) {
        this.body = body;
        this.snews = snews;
        this.comments_view_status = comments_view_status;
        this.comments_form_status = comments_form_status;
        this.related_content = related_content;
    }

    public String getBody() {
        return body;
    }

    /**
     * Saves only when no stored body in the current language has the same record id and language.
     * An existing match is never rewritten, even if its text differs. A body without a language
     * takes the current one first, as save() would give it.
     */
    public static void saveOrUpdate(BodyModel bodyModel) {
        if (bodyModel.getLang() == null || bodyModel.getLang().equals("")) {
            bodyModel.setLang(AppLanguage.language);
        }
        List<BodyModel> bodyModels = newListAll(BodyModel.class);
        if (!bodyModels.contains(bodyModel)) {
            bodyModel.save();
        }
    }
}
