/*
 * Fetches the signed-in user's membership cards and shows them as a vertical list, each row with a
 * receipt link. GetMemberShipCardListAPI clears seven parallel lists, requests the cards for
 * Util.UserID, fills the lists index by index and then attaches a fresh MembershipListAdapter. The
 * adapter reads those lists by position for both display and the receipt intent, so all seven must
 * hold the same number of entries in the same order. An empty result shows a dialog instead of a
 * list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.s3k.ApiResult.GetMemberShipCardListResult;
import com.galretra.s3k.ApiServices;
import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;
import com.galretra.s3k.Util;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MembershipCardListActivity extends AppCompatActivity {
    /**
     * Forms one row with the six lists below at the same index; GetMemberShipCardListAPI appends
     * to all seven together.
     */
    private ArrayList<String> idMembershipCardArray = new ArrayList<String>();
    private ArrayList<String> cardNoMembershipCardArray = new ArrayList<String>();
    private ArrayList<String> nameMembershipCardArray = new ArrayList<String>();
    private ArrayList<String> ageMembershipCardArray = new ArrayList<String>();
    private ArrayList<String> schemeDateMembershipCardArray = new ArrayList<String>();
    /**
     * Holds the new-IPD date for "New" cards and the renew-IPD date for every other status.
     */
    private ArrayList<String> newIPDMembershipCardArray = new ArrayList<String>();
    private ArrayList<String> regStatusMembershipCardArray = new ArrayList<String>();
    private RecyclerView rvMCLAMembershipList;
    private LinearLayoutManager llmMembershipList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_card_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initView();

        // Runs once per creation of the activity; the request result decides whether a list or a
        // dialog appears.
        GetMemberShipCardListAPI();
    }

    private void GetMemberShipCardListAPI() {
        // The lists are cleared before the request, so calling this again does not duplicate rows.
        idMembershipCardArray.clear();
        cardNoMembershipCardArray.clear();
        nameMembershipCardArray.clear();
        ageMembershipCardArray.clear();
        schemeDateMembershipCardArray.clear();
        newIPDMembershipCardArray.clear();
        regStatusMembershipCardArray.clear();


        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiServices service = adapter.create(ApiServices.class);
        Call<GetMemberShipCardListResult> call = service.getMemberShipCardListResult(Util.UserID);
        call.enqueue(new Callback<GetMemberShipCardListResult>() {
            @Override
            public void onResponse(Call<GetMemberShipCardListResult> call, Response<GetMemberShipCardListResult> response) {

                progressDialog.dismiss();
                if (response.body() != null) {
                    if (response.body().getSuccess() != null) {
                        if (response.body().getSuccess().equals("true")) {
                            List<GetMemberShipCardListResult.MembershipCardListArray> membershipCardListArrays = response.body().getGetMemberShipCardListResults();
                            // Zero cards opens a non-cancelable dialog whose only button closes
                            // it; no adapter is set, so the list stays blank.
                            if (membershipCardListArrays.size() == 0) {
                                new MaterialDialog.Builder(MembershipCardListActivity.this)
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
                            } else {
                                for (int i = 0; i < membershipCardListArrays.size(); i++) {
                                    // A card with a null reg_status adds to none of the seven
                                    // lists, which keeps the indexes aligned. For example, three
                                    // returned cards with a null status on the middle one give two
                                    // rows.
                                    if (membershipCardListArrays.get(i).getReg_status() != null) {

                                        idMembershipCardArray.add(membershipCardListArrays.get(i).getId());
                                        cardNoMembershipCardArray.add(membershipCardListArrays.get(i).getCard_no());
                                        nameMembershipCardArray.add(membershipCardListArrays.get(i).getFname());
                                        ageMembershipCardArray.add(membershipCardListArrays.get(i).getAge());
                                        schemeDateMembershipCardArray.add(membershipCardListArrays.get(i).getSchemeDate());
                                        // Exact, case-sensitive match on "New"; any other status
                                        // takes the renew date.
                                        if (membershipCardListArrays.get(i).getReg_status().equals("New")) {
                                            newIPDMembershipCardArray.add(membershipCardListArrays.get(i).getNewIpdDate());
                                        } else {
                                            newIPDMembershipCardArray.add(membershipCardListArrays.get(i).getRenewIpdDate());
                                        }
                                        regStatusMembershipCardArray.add(membershipCardListArrays.get(i).getReg_status());
                                    }
                                }
                                // The adapter is created only after filling, so it sees the
                                // complete lists.
                                MembershipListAdapter membershipListAdapter = new MembershipListAdapter();
                                rvMCLAMembershipList.setAdapter(membershipListAdapter);
                            }
                        } else {
                            // A success other than "true" shows the server's msg, a null success
                            // shows nothing, and a missing body or a failure shows Util's generic
                            // error.
                            Toast.makeText(MembershipCardListActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Util.SomethingWentWrong(MembershipCardListActivity.this);
                }
            }

            @Override
            public void onFailure(Call<GetMemberShipCardListResult> call, Throwable t) {

                progressDialog.dismiss();
                Util.SomethingWentWrong(MembershipCardListActivity.this);
            }
        });
    }

    private void initView() {
        rvMCLAMembershipList = (RecyclerView) findViewById(R.id.rv_AMCL_membership_list);
        llmMembershipList = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvMCLAMembershipList.setLayoutManager(llmMembershipList);
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class MembershipListAdapter extends RecyclerView.Adapter<MembershipListAdapter.ViewHolder> {

        @Override
        public MembershipListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_membership_list, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Uses card_img1 for "New" and card_img2 for any other status, the same split used
            // when the IPD date was chosen.
            if (regStatusMembershipCardArray.get(position).equals("New")) {
                holder.rlCMLRelativeLayout.setBackground(getResources().getDrawable(R.drawable.card_img1));
            } else {
                holder.rlCMLRelativeLayout.setBackground(getResources().getDrawable(R.drawable.card_img2));
            }
            holder.tvCMLICardNo.setText("I-Card No : " + cardNoMembershipCardArray.get(position));
            holder.tvCMLName.setText("Name : " + nameMembershipCardArray.get(position));
            holder.tvCMLAge.setText("Age : " + ageMembershipCardArray.get(position));
            // The scheme and IPD dates are shown without labels, unlike the card number, name and
            // age.
            holder.tvCMLSchemeDate.setText(schemeDateMembershipCardArray.get(position));
            holder.tvCMLIPD.setText(newIPDMembershipCardArray.get(position));

            holder.tvCMLReceipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MembershipCardListActivity.this, ReceiptActivity.class);
                    // ComingFrom tells ReceiptActivity which screen opened it; the row's card
                    // number, name and scheme date follow.
                    intent.putExtra("ComingFrom", "MembershipCard");
                    intent.putExtra("ICardNo", cardNoMembershipCardArray.get(position));
                    intent.putExtra("Name", nameMembershipCardArray.get(position));
                    intent.putExtra("Date", schemeDateMembershipCardArray.get(position));
                    intent.putExtra("ReceiptNo", idMembershipCardArray.get(position)); //Actual id is receipt no
                    // parseInt throws NumberFormatException for an age that is not a whole number.
                    // Ages 50 to 68 add an amount of 3500, 69 and over add 4600, and below 50 adds
                    // none; for example, 68 gives 3500 and 69 gives 4600.
                    int age = Integer.parseInt(ageMembershipCardArray.get(position));
                    if (age > 49 && age < 69) {
                        intent.putExtra("sahyadri_amount", 3500);
                    } else if (age > 68) {
                        intent.putExtra("sahyadri_amount", 4600);
                    }
                    startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            // The row count follows the id list; the other six lists must be at least as long or
            // binding throws.
            return idMembershipCardArray.size();
        }

        /**
         * Holds one row's views, looked up once when the row is inflated and reused on each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvCMLICardNo, tvCMLName, tvCMLSchemeDate, tvCMLIPD, tvCMLAge, tvCMLReceipt;
            RelativeLayout rlCMLRelativeLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                rlCMLRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_CML_relative_layout);
                tvCMLICardNo = (TextView) itemView.findViewById(R.id.tv_CML_i_card_no);
                tvCMLName = (TextView) itemView.findViewById(R.id.tv_CML_name);
                tvCMLSchemeDate = (TextView) itemView.findViewById(R.id.tv_CML_text1);
                tvCMLIPD = (TextView) itemView.findViewById(R.id.tv_CML_text2);
                tvCMLAge = (TextView) itemView.findViewById(R.id.tv_CML_age);
                tvCMLReceipt = (TextView) itemView.findViewById(R.id.tv_CML_receipt);
            }
        }
    }
}
