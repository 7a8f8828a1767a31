/*
 * Fetches notifications from the server ten at a time and shows them in a scrolling list. onCreate
 * sets up the views and requests the first window. Each successful response appends every item's
 * fields to six parallel lists in the outer class. An inner adapter then reads those lists by
 * position. Tapping the "more" view shifts the window by ten and requests again, so the lists keep
 * growing and each new adapter shows every page loaded so far. Tapping a row's description or
 * photo opens a dialog with the full text or a larger copy of the image.
 */
package com.galretra.s3k.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.s3k.ApiResult.NotificationListResult;
import com.galretra.s3k.ApiServices;
import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;
import com.galretra.s3k.Util;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationActivity extends AppCompatActivity {


    /**
     * List view whose adapter is replaced after each successful page; bound once in initView.
     */
    private RecyclerView rvNANotificationList;
    private LinearLayoutManager llmNotificationList;
    /**
     * "More" control: hidden until a page of at least ten items arrives, and tapping it requests
     * the next window.
     */
    private TextView tvNAMore;

    /**
     * Parallel lists: index i in every list refers to the same notification, because the response
     * loop appends to all six together. The adapter's item count comes from this id list.
     */
    private ArrayList<String> idNotificationArray = new ArrayList<>();
    private ArrayList<String> dateNotificationArray = new ArrayList<>();
    private ArrayList<String> titleNotificationArray = new ArrayList<>();
    private ArrayList<String> descriptionNotificationArray = new ArrayList<>();
    private ArrayList<String> timeNotificationArray = new ArrayList<>();
    private ArrayList<String> photoNotificationArray = new ArrayList<>();

    /**
     * Window bounds sent to the server as strings, always ten apart: 1 and 10 at first, 11 and 20
     * after one tap on "more".
     */
    private int Start = 1;
    private int End = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle("Notification List");

        initView();

        // Lists start empty and "more" stays hidden until the first response decides whether
        // another page may exist.
        idNotificationArray.clear();
        dateNotificationArray.clear();
        timeNotificationArray.clear();
        descriptionNotificationArray.clear();
        titleNotificationArray.clear();
        photoNotificationArray.clear();
        tvNAMore.setVisibility(View.GONE);

        // Vertical and not reversed, so the first item received is shown at the top.
        llmNotificationList = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rvNANotificationList.setLayoutManager(llmNotificationList);

        getNotificationListAPI();

        tvNAMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both bounds move by ten, keeping the window width at ten. The new results are
                // added to the existing lists rather than replacing them.
                Start = Start+10;
                End = End +10;
                getNotificationListAPI();
            }
        });
    }

    /**
     * Shows a non-cancelable progress dialog, builds a Retrofit client with a Gson converter and
     * enqueues the request. Both the response and failure callbacks dismiss the dialog before
     * doing anything else.
     */
    private void getNotificationListAPI() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final ApiServices service = retrofit.create(ApiServices.class);

        Call<NotificationListResult> call = service.notificationListResultCall(String.valueOf(Start),String.valueOf(End));
        call.enqueue(new Callback<NotificationListResult>() {
            @Override
            public void onResponse(Call<NotificationListResult> call, Response<NotificationListResult> response) {

                progressDialog.dismiss();
                // A null body goes to the generic error helper. If the success field is null,
                // nothing is shown after the progress dialog closes. Success is a string compared
                // with "true".
                if (response.body() != null) {

                    if (response.body().getSuccess() != null) {

                        if (response.body().getSuccess().equals("true")) {

                            List<NotificationListResult.NotificationList> notificationListResults = response.body().notificationLists();

                            // An empty page leaves the lists, the adapter and the "more"
                            // visibility as they were, and only shows an informational dialog.
                            if (notificationListResults.size() == 0){

                                new MaterialDialog.Builder(NotificationActivity.this)
                                        .cancelable(false)
                                        .title("Oppsss ! Sorry")
                                        .content("No Card available.")
                                        .positiveText("Done")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                                dialog.dismiss();
                                            }
                                        }).show();

                            }else {

                                for(int i = 0; i < notificationListResults.size(); i ++ ){

                                    idNotificationArray.add(notificationListResults.get(i).getId());
                                    dateNotificationArray.add(notificationListResults.get(i).getDate());
                                    titleNotificationArray.add(notificationListResults.get(i).getTitle());
                                    descriptionNotificationArray.add(notificationListResults.get(i).getDescription());
                                    timeNotificationArray.add(notificationListResults.get(i).getTimening());
                                    photoNotificationArray.add(notificationListResults.get(i).getPhoto());
                                }


                                // A page with fewer than ten items is taken as the last one. A
                                // page of exactly ten still shows "more", and if the next request
                                // then returns nothing, the empty-page dialog appears.
                                if (notificationListResults.size() < 10){
                                    tvNAMore.setVisibility(View.GONE);
                                }else {
                                    tvNAMore.setVisibility(View.VISIBLE);
                                }

                                // A new adapter covers all the lists gathered so far. After two
                                // full pages the view shows 20 rows, starting again from the top.
                                NotificationAdapter notificationAdapter = new NotificationAdapter();
                                rvNANotificationList.setAdapter(notificationAdapter);

                            }

                        } else {

                            // Shows the server's own message when success is not "true".
                            Toast.makeText(NotificationActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    Util.SomethingWentWrong(NotificationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<NotificationListResult> call, Throwable t) {

                progressDialog.dismiss();
                Util.SomethingWentWrong(NotificationActivity.this);
            }
        });
    }


    /**
     * Must run after setContentView, since it looks up views in that layout.
     */
    private void initView() {

        rvNANotificationList = (RecyclerView) findViewById(R.id.rv_notification_list);
        tvNAMore = (TextView) findViewById(R.id.tv_NA_more);
    }

    /**
     * Every menu item, including the home arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        this.finish();
        return true;
    }


    /**
     * Keeps no data of its own: every bind reads the outer activity's parallel lists at the given
     * position.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {


        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tvCNLDate,tvCNLTitle,tvCNLDescription;
            CircleImageView cvCNLPhoto ;

            public ViewHolder(View itemView) {
                super(itemView);

                tvCNLDate = (TextView) itemView.findViewById(R.id.tv_CNL_date);
                tvCNLTitle = (TextView) itemView.findViewById(R.id.tv_CNL_title);
                tvCNLDescription = (TextView) itemView.findViewById(R.id.tv_CNL_description);
                cvCNLPhoto = (CircleImageView) itemView.findViewById(R.id.cv_CNL_photo);
            }
        }

        /**
         * Inflates without attaching to the parent, because the RecyclerView adds the row itself.
         */
        @Override
        public NotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_notification_list, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final NotificationAdapter.ViewHolder holder, final int position) {


            // Date and time are joined with two spaces, e.g. "Date : <date>  <time>".
            holder.tvCNLDate.setText("Date : "+dateNotificationArray.get(position)+"  "+timeNotificationArray.get(position));
            holder.tvCNLTitle.setText("Title : "+titleNotificationArray.get(position));
            holder.tvCNLDescription.setText(descriptionNotificationArray.get(position));
            // Listeners are set again on every bind, and each one captures the position of the
            // item now shown in this holder.
            holder.tvCNLDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new MaterialDialog.Builder(NotificationActivity.this)
                            .cancelable(false)
                            .title("Description")
                            .content(descriptionNotificationArray.get(position))
                            .positiveText("Done")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();
                                }
                            }).show();
                }
            });


            //Load Image from Server...
            Picasso.with(NotificationActivity.this)
                    .load("http://images.example/Notification_Images/"+photoNotificationArray.get(position))
                    .placeholder(R.drawable.app_logo)
                    .into(holder.cvCNLPhoto);

            // Builds a custom-view dialog holding a larger copy of the same photo, with a close
            // control that dismisses it.
            holder.cvCNLPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Built rather than shown first, so the custom view's children can be found
                    // and filled before show() is called.
                    final MaterialDialog mdImageDialog;
                    mdImageDialog = new MaterialDialog.Builder(NotificationActivity.this)
                            .customView(R.layout.content_image_popup_view,false)
                            .build();

                    ImageView ivCIPVImage = (ImageView) mdImageDialog.findViewById(R.id.iv_CIPV_image);
                    TextView tvCIPVClose = (TextView) mdImageDialog.findViewById(R.id.tv_CIPV_close);

                    Picasso.with(NotificationActivity.this)
                            .load("http://images.example/Notification_Images/"+photoNotificationArray.get(position))
                            .placeholder(R.drawable.app_logo)
                            .into(ivCIPVImage);

                    tvCIPVClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mdImageDialog.dismiss();
                        }
                    });

                    mdImageDialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Every parallel list has the same length, so any of them could give this count.
            return idNotificationArray.size();
        }
    }
}
