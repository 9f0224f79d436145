/*
 * Fills the detail page of one news item and lets the user keep it for later. The item is handed
 * over in a field by newInstance, not in arguments, so after the system recreates the fragment
 * news is null and only the empty layout shows. The body comes from the saved LaterModel or a
 * stored BodyModel when there is one; otherwise it is fetched for the current language, stored,
 * and shown if the view still exists. The save button stays disabled until a body has been shown,
 * and toggleLater adds or removes the LaterModel row.
 */
package com.garmeria.mananews.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmeria.mananews.API.ApiClient;
import com.garmeria.mananews.R;
import com.garmeria.mananews.language.AppLanguage;
import com.garmeria.mananews.model.BodyModel;
import com.garmeria.mananews.model.LaterModel;
import com.garmeria.mananews.model.NewsModel;
import com.garmeria.mananews.utils.DateFormatter;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One news item. The body comes from the saved LaterModel, from storage, or from the server (and
 * is then stored).
 */
public class NewsDetailFragment extends Fragment {

    // kept in a field: the models lose their record id and language when serialized
    private NewsModel news;

    private TextView body;
    private Button laterButton;
    /**
     * True once showBody has run; a failed fetch leaves it false, so the save button stays
     * disabled.
     */
    private boolean bodyKnown;

    public static NewsDetailFragment newInstance(NewsModel news) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.news = news;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_detail, container, false);

        // news is set only by newInstance, so a fragment recreated without it gets the bare layout
        // and none of the handlers below.
        if (news == null)
            return v;

        TextView rutitr = (TextView) v.findViewById(R.id.news_detail_rutitr);
        // A null or empty getRutitr value hides its view instead of leaving a blank line.
        if (news.getRutitr() != null && !news.getRutitr().equals(""))
            rutitr.setText(news.getRutitr());
        else
            rutitr.setVisibility(View.GONE);

        ((TextView) v.findViewById(R.id.news_detail_title)).setText(news.getTitle());
        ((TextView) v.findViewById(R.id.news_detail_info)).setText(String.format("%s | %s",
                DateFormatter.formatDate(news.getPdate()), news.getCatString()));

        ImageView image = (ImageView) v.findViewById(R.id.news_detail_image);
        // Without an image address the placeholder is set directly; a failed load also falls back
        // to it.
        if (news.getNvimg() != null && !news.getNvimg().equals(""))
            Picasso.with(getContext()).load(news.getNvimg())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(image);
        else
            image.setImageResource(R.drawable.placeholder);

        body = (TextView) v.findViewById(R.id.news_detail_body);

        // Its enabled state and text are set only by updateLaterButton, which first runs once a
        // body is shown.
        laterButton = (Button) v.findViewById(R.id.news_detail_later);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLater();
            }
        });

        loadBody();

        return v;
    }

    private void loadBody() {
        // A LaterModel already carries its body, so no lookup or fetch is needed.
        if (news instanceof LaterModel) {
            showBody(((LaterModel) news).getBody());
        } else if (news.getBodyModel() != null) {
            showBody(news.getBodyModel().getBody());
        } else {
            ApiClient.getApi().getBody(AppLanguage.language, news.getRid()).enqueue(new Callback<BodyModel>() {
                @Override
                public void onResponse(Call<BodyModel> call, Response<BodyModel> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        BodyModel bodyModel = response.body();
                        // Stamped with the current language before it is stored, so the stored
                        // body is tied to the language it was fetched in.
                        bodyModel.setLang(AppLanguage.language);
                        BodyModel.saveOrUpdate(bodyModel);

                        // The body is stored even when the page has been left; getView() null
                        // means the body field belongs to a destroyed view and is not touched.
                        if (getView() != null)
                            showBody(bodyModel.getBody());
                    } else if (getView() != null) {
                        body.setText(R.string.error_general);
                    }
                }

                @Override
                public void onFailure(Call<BodyModel> call, Throwable t) {
                    t.printStackTrace();

                    if (getView() != null)
                        body.setText(R.string.error_network);
                }
            });
        }
    }

    private void showBody(String html) {
        // A null body is shown as empty text.
        body.setText(Html.fromHtml(html == null ? "" : html));
        bodyKnown = true;
        updateLaterButton();
    }

    private void toggleLater() {
        // Three cases: a saved row exists and is deleted; the item is itself a LaterModel yet
        // getLaterModel finds none, so it is saved again; otherwise a new LaterModel is built from
        // the item and saved.
        LaterModel later = news.getLaterModel();

        if (later != null)
            later.delete();
        else if (news instanceof LaterModel)
            news.save();
        else
            new LaterModel(news).save();

        // The label is read again from getLaterModel, so it follows what storage now holds rather
        // than which branch ran.
        updateLaterButton();
    }

    private void updateLaterButton() {
        // saving needs the stored body, so the button waits for it
        laterButton.setEnabled(bodyKnown);
        laterButton.setText(news.getLaterModel() == null ? R.string.later_save : R.string.later_remove);
    }
}
