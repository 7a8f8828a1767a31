/*
 * Fetches the testimonial list once when the screen opens and shows each entry as a card in a
 * vertical RecyclerView. The response is copied into five parallel lists, one per field, filled
 * together so that index i in every list describes the same testimonial. The inner adapter holds
 * no data of its own: it reads those lists from the enclosing activity by position, and tapping a
 * card opens FullInfoActivity with that entry's fields. The layout manager and adapter are
 * attached only after the lists are filled, and only when the server returns at least one entry.
 */
package com.galretra.s3k.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.s3k.ApiResult.TestimonialResult;
import com.galretra.s3k.ApiServices;
import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;
import com.galretra.s3k.Util;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TestimonialActivity extends AppCompatActivity {
    private RecyclerView rvTATestimonial;

    private LinearLayoutManager llmTestimonial;
    private TestimonialAdapter testimonialAdapter;

    /**
     * Parallel lists filled only in getTestimonialApi. They must stay equal in length, because the
     * adapter counts rows with the id list and reads the others at the same position.
     */
    private ArrayList<String> idTestimonialList = new ArrayList<>(),
            nameTestimonialList = new ArrayList<>(),
            imageTestimonialList = new ArrayList<>(),
            descriptionTestimonialList = new ArrayList<>(),
            dateTestimonialList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonial);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initView();

        getTestimonialApi();
    }

    /**
     * Shows a progress dialog that cannot be cancelled, runs the request asynchronously, and
     * dismisses the dialog first in both callbacks.
     */
    private void getTestimonialApi() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiServices service = retrofit.create(ApiServices.class);
        Call<TestimonialResult> call = service.testimonialList();
        call.enqueue(new Callback<TestimonialResult>() {
            @Override
            public void onResponse(Call<TestimonialResult> call, Response<TestimonialResult> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    if (response.body().getSuccess() != null) {
                        if (response.body().getSuccess().equals("true")) {
                            // Cleared before refilling so a repeated response cannot append to the
                            // rows of an earlier one.
                            idTestimonialList.clear();
                            nameTestimonialList.clear();
                            descriptionTestimonialList.clear();
                            dateTestimonialList.clear();
                            imageTestimonialList.clear();
                            List<TestimonialResult.TestimonialListResult> testimonialListResults = response.body().getTestimonialList();

                            // With zero entries a dialog says there is nothing to show, and no
                            // adapter is set, so the list stays blank.
                            if (testimonialListResults.size() == 0) {
                                new MaterialDialog.Builder(TestimonialActivity.this)
                                        .cancelable(false)
                                        .title("Oppsss ! Sorry")
                                        .content("No testimonial available.")
                                        .positiveText("Done")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else {
                                // Each pass adds one value to every list. For three entries, all
                                // five lists end with size 3, and index 1 in each holds the second
                                // entry.
                                for (int i = 0; i < testimonialListResults.size(); i++) {
                                    idTestimonialList.add(testimonialListResults.get(i).getId());
                                    nameTestimonialList.add(testimonialListResults.get(i).getName());
                                    descriptionTestimonialList.add(testimonialListResults.get(i).getTestimonial());
                                    dateTestimonialList.add(testimonialListResults.get(i).getCreateDate());
                                    imageTestimonialList.add(testimonialListResults.get(i).getPhoto());
                                }

                                // A fresh layout manager and adapter are attached each time data
                                // arrives. The adapter reads the lists that are already filled, so
                                // no notify call is needed.
                                llmTestimonial = new LinearLayoutManager(TestimonialActivity.this, LinearLayoutManager.VERTICAL, false);
                                rvTATestimonial.setLayoutManager(llmTestimonial);

                                testimonialAdapter = new TestimonialAdapter(TestimonialActivity.this);
                                rvTATestimonial.setAdapter(testimonialAdapter);
                            }
                        } else {
                            // A success flag other than "true" shows the server's message as a
                            // toast, while a null flag shows nothing.
                            Toast.makeText(TestimonialActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Util.SomethingWentWrong(TestimonialActivity.this);
                }
            }

            @Override
            public void onFailure(Call<TestimonialResult> call, Throwable t) {
                progressDialog.dismiss();
                Util.SomethingWentWrong(TestimonialActivity.this);
            }
        });

    }

    private void initView() {
        rvTATestimonial = (RecyclerView) findViewById(R.id.rv_TA_testimonial);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Rows come straight from the activity's lists, so any later change to those lists must be
     * followed by a new adapter or a notify call.
     */
    private class TestimonialAdapter extends RecyclerView.Adapter<TestimonialAdapter.ViewHolder> {
        /**
         * The passed activity is not stored; the adapter reaches the lists through its enclosing
         * instance.
         */
        public TestimonialAdapter(TestimonialActivity testimonialActivity) {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_testimonial, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The date and name get fixed labels in front of them, and the description is shown as
            // received.
            holder.tvCTDate.setText("Date : " + dateTestimonialList.get(position));
            holder.tvCTDescription.setText(descriptionTestimonialList.get(position));
            holder.tvCTName.setText("Name : " + nameTestimonialList.get(position));

            // The image address is BASE_URL_TESTIMONIAL with the photo value appended, so the
            // photo field holds a path relative to that base. The app logo is shown while the
            // image loads.
            Picasso.with(TestimonialActivity.this).load(ApiUrl.BASE_URL_TESTIMONIAL + imageTestimonialList.get(position))
                    .placeholder(R.drawable.app_logo)
                    .into(holder.ivCTImage);

            // The listener captures the position at bind time, so it opens the entry the card
            // showed when it was bound. FullInfoActivity receives "Coming_From" set to
            // "Testimonial" plus the date, description, name and photo value, but not the id.
            holder.cvContentTestimonial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(TestimonialActivity.this, FullInfoActivity.class);
                    intent.putExtra("Coming_From", "Testimonial");
                    intent.putExtra("Date", dateTestimonialList.get(position));
                    intent.putExtra("Description", descriptionTestimonialList.get(position));
                    intent.putExtra("Name", nameTestimonialList.get(position));
                    intent.putExtra("Image", imageTestimonialList.get(position));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from the id list, and the other four lists are read with the
            // same indices.
            return idTestimonialList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            CardView cvContentTestimonial;
            private TextView tvCTDate, tvCTDescription, tvCTName;
            private ImageView ivCTImage;

            /**
             * Looks up the card's views once per inflated row, so binding only has to set text and
             * images.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                tvCTDate = (TextView) itemView.findViewById(R.id.tv_CT_date);
                tvCTDescription = (TextView) itemView.findViewById(R.id.tv_CT_description);
                tvCTName = (TextView) itemView.findViewById(R.id.tv_CT_name);
                ivCTImage = (ImageView) itemView.findViewById(R.id.iv_CT_image);

                cvContentTestimonial = (CardView) itemView.findViewById(R.id.cv_content_testimonial);
            }
        }
    }
}
