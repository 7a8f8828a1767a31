/*
 * Shows a vertical list of events fetched from the server and opens a detail screen for the one
 * tapped. onCreate finds the RecyclerView and starts the request. The Retrofit callback copies
 * each event's id, name, description, date, venue and first image name into parallel string lists,
 * index for index, and only then attaches a new adapter. The adapter reads those lists by row
 * position. When the view-more text is tapped, it gathers every image name of that event into a
 * shared list and hands all fields to FullInfoActivity through Intent extras.
 */
package com.galretra.s3k.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.galretra.s3k.ApiResult.EventInfoResult;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EventInfoActivity extends AppCompatActivity {

    private RecyclerView rvEventInfo;

    private EventInfoAdapter eventInfoAdapter;

    /**
     * These parallel lists are filled in the same loop, so entry i of each belongs to event i of
     * eventInfoListResults, and the adapter reads them all with the same row position.
     */
    private ArrayList<String> idEventInfoArray = new ArrayList<>();
    private ArrayList<String> eventNameEventInfoArray = new ArrayList<>();
    private ArrayList<String> eventDescriptionEventInfoArray = new ArrayList<>();
    private ArrayList<String> eventDateEventInfoArray = new ArrayList<>();
    private ArrayList<String> eventVenueEventInfoArray = new ArrayList<>();
    private ArrayList<String> idImageEventInfoArray = new ArrayList<>();
    private ArrayList<String> imageEventInfoArray = new ArrayList<>();
    /**
     * This list is reused on every tap: it is cleared and refilled with all image names of the
     * tapped event just before it goes into the Intent.
     */
    private ArrayList<String> imageEventInfoPassArray = new ArrayList<>();

    /**
     * Holds the parsed server list. It is replaced on a successful response and read again when a
     * row is tapped, so its order must match the parallel lists.
     */
    private List<EventInfoResult.EventInfoListResult> eventInfoListResults = new ArrayList<>();
    private List<EventInfoResult.EventInfoListResult.EventListImageResult> eventListImageResults = new ArrayList<>();
    private List<EventInfoResult.EventInfoListResult.EventListImageResult> eventListImagePassResults = new ArrayList<>();

    private LinearLayoutManager llmEventInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initView();

        geteventInfoApi();
    }

    /**
     * Shows a progress dialog the user cannot cancel, builds a Retrofit client with a Gson
     * converter on the base URL, and fetches the event list asynchronously. Both callbacks dismiss
     * the dialog before doing anything else.
     */
    private void geteventInfoApi() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiServices service = retrofit.create(ApiServices.class);
        Call<EventInfoResult> call = service.eventInfo();
        call.enqueue(new retrofit2.Callback<EventInfoResult>() {
            @Override
            public void onResponse(Call<EventInfoResult> call, Response<EventInfoResult> response) {
                progressDialog.dismiss();
                // Retrofit gives a null body for a non-2xx response, which leads to the generic
                // error. A body whose success flag is null falls through and shows nothing.
                if (response.body() != null) {
                    if (response.body().getSuccess() != null) {

                        // Success is a string compared exactly with "true". Any other value, such
                        // as "false" or "TRUE", shows the server's msg in a toast instead.
                        if (response.body().getSuccess().equals("true")) {

                            // Clearing before refilling keeps the lists matched to this response
                            // instead of appended to older data.
                            idEventInfoArray.clear();
                            eventNameEventInfoArray.clear();
                            eventDescriptionEventInfoArray.clear();
                            idImageEventInfoArray.clear();
                            imageEventInfoArray.clear();
                            eventDateEventInfoArray.clear();
                            eventVenueEventInfoArray.clear();

                            eventInfoListResults = response.body().getEventInfoListResults();

                            // An empty list shows a dialog and leaves the RecyclerView without an
                            // adapter, so no rows are drawn.
                            if (eventInfoListResults.size() == 0) {
                                new MaterialDialog.Builder(EventInfoActivity.this).cancelable(false)
                                        .title("Oppsss ! Sorry")
                                        .content("No Event available.")
                                        .positiveText("Done").onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            } else {

                                // Each pass appends one entry to each of the five text lists and
                                // to the image list, so after n events each of them holds n
                                // entries.
                                for (int i = 0; i < eventInfoListResults.size(); i++) {
                                    idEventInfoArray.add(eventInfoListResults.get(i).getId());
                                    eventNameEventInfoArray.add(eventInfoListResults.get(i).getEvent_name());
                                    eventDescriptionEventInfoArray.add(eventInfoListResults.get(i).getDecsription());
                                    eventDateEventInfoArray.add(eventInfoListResults.get(i).getDate());
                                    eventVenueEventInfoArray.add(eventInfoListResults.get(i).getEvent_venue());

                                    // This field is read only inside this loop, and each pass
                                    // overwrites it with the current event's images.
                                    eventListImageResults = eventInfoListResults.get(i).getEventListImageResults();

                                    // Only the first image of each event goes into the row. An
                                    // event with an empty image list gets no image, and the row
                                    // keeps the placeholder.
                                    imageEventInfoArray.add(eventListImageResults.isEmpty() ? "" : eventListImageResults.get(0).getImage());

                                }

                                // The layout manager and adapter are set only after the lists are
                                // full, so the first getItemCount already sees every event.
                                llmEventInfo = new LinearLayoutManager(EventInfoActivity.this, LinearLayoutManager.VERTICAL, false);
                                rvEventInfo.setLayoutManager(llmEventInfo);
                                eventInfoAdapter = new EventInfoAdapter(EventInfoActivity.this);
                                rvEventInfo.setAdapter(eventInfoAdapter);

                            }

                        } else {
                            Toast.makeText(EventInfoActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                } else {
                    Util.SomethingWentWrong(EventInfoActivity.this);
                }
            }

            @Override
            public void onFailure(Call<EventInfoResult> call, Throwable t) {
                progressDialog.dismiss();
                Util.SomethingWentWrong(EventInfoActivity.this);
            }
        });
    }

    private void initView() {

        rvEventInfo = (RecyclerView) findViewById(R.id.rv_event_info);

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
     * The adapter holds no data of its own. The constructor argument is ignored, and every method
     * reads the activity's lists, so the displayed rows follow whatever those lists hold.
     */
    private class EventInfoAdapter extends RecyclerView.Adapter<EventInfoAdapter.ViewHolder> {

        public EventInfoAdapter(EventInfoActivity eventInfoActivity) {

        }

        @Override
        public EventInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds each row itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_event_info, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final EventInfoAdapter.ViewHolder holder, final int position) {

            // position is final so the click listener can capture it; the listener keeps the
            // position from the time the row was bound.
            holder.tvCEITitle.setText(eventNameEventInfoArray.get(position));
            holder.tvCEIVenue.setText("Venue : " + eventVenueEventInfoArray.get(position));
            holder.tvCEIDate.setText(eventDateEventInfoArray.get(position));

            // The URL is the event-info base URL plus the row's first image name. The app logo
            // shows until Picasso loads the image.
            Picasso.with(EventInfoActivity.this).load(ApiUrl.BASE_URL_EVENT_INFO + imageEventInfoArray.get(position)).placeholder(R.drawable.app_logo).into(holder.ivCEIEventInfoImage);

            holder.tvCEIViewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the shared list first keeps images from an earlier tap out of this
                    // Intent.
                    imageEventInfoPassArray.clear();

                    // Images are read from the server objects rather than from the one-per-row
                    // list, so the detail screen gets all of them: an event with three images
                    // yields a three-entry list.
                    eventListImagePassResults = eventInfoListResults.get(position).getEventListImageResults();

                    for (int i = 0; i < eventListImagePassResults.size(); i++) {
                        imageEventInfoPassArray.add(eventListImagePassResults.get(i).getImage());
                    }

                    Intent intent = new Intent(EventInfoActivity.this, FullInfoActivity.class);
                    // FullInfoActivity compares this value with "EventInfoActivity" to choose the
                    // event texts, the visible venue row and the event image base URL; any other
                    // value takes its testimonial path.
                    intent.putExtra("Coming_From", "EventInfoActivity");
                    intent.putExtra("Date", eventDateEventInfoArray.get(position));
                    intent.putExtra("Title", eventNameEventInfoArray.get(position));
                    intent.putExtra("Venue", eventVenueEventInfoArray.get(position));
                    intent.putExtra("Description", eventDescriptionEventInfoArray.get(position));
                    // An ArrayList<String> binds to putExtra(String, Serializable), and
                    // FullInfoActivity reads it back with getSerializableExtra.
                    intent.putExtra("Image", imageEventInfoPassArray);

                    startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count comes from the id list alone, and the other lists are indexed with the
            // same position.
            return idEventInfoArray.size();
        }

        /**
         * Looks up the row's views once, when the row is created, so binding only sets text, image
         * and the click listener.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView tvCEITitle;
            private TextView tvCEIVenue;
            private TextView tvCEIDate;
            private TextView tvCEIViewMore;
            private ImageView ivCEIEventInfoImage;

            public ViewHolder(View itemView) {
                super(itemView);

                tvCEITitle = (TextView) itemView.findViewById(R.id.tv_CEI_title);
                tvCEIVenue = (TextView) itemView.findViewById(R.id.tv_CEI_venue);
                tvCEIDate = (TextView) itemView.findViewById(R.id.tv_CEI_date);
                tvCEIViewMore = (TextView) itemView.findViewById(R.id.tv_CEI_view_more);
                ivCEIEventInfoImage = (ImageView) itemView.findViewById(R.id.iv_CEI_event_image);

            }
        }
    }
}
