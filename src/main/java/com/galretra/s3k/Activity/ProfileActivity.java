/*
 * Loads the signed-in user's profile into editable fields, checks the user's edits before sending
 * an update, and offers a change-password dialog. All three server calls identify the user by
 * Util.UserID. getProfileApi saves the server's password in Util.Password. The change-password
 * dialog compares the typed old password against that saved value, so the check depends on a
 * finished profile load. After a successful update or password change, the activity restarts with
 * its own intent, which runs onCreate again and reloads the profile.
 */
package com.galretra.s3k.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.s3k.ApiResult.ChangePasswordResult;
import com.galretra.s3k.ApiResult.GetProfileResult;
import com.galretra.s3k.ApiResult.UpdateProfileResult;
import com.galretra.s3k.ApiServices;
import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;
import com.galretra.s3k.Util;
import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ProfileActivity extends AppCompatActivity {


    private EditText etPAFirstName,etPAMiddleName,etPALastName,etPAMobileNumber,etPAEmailID;
    private TextView tvPAUpdateButton,tvPAChangePassword;
    /**
     * Kept as a field so the ChangePasswordApi callback can dismiss the dialog opened by the click
     * handler.
     */
    MaterialDialog mdChangePassword;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    /**
     * Set by the update handler only when the mobile field is non-empty; they hold the trimmed
     * number and its first character for the checks that follow.
     */
    String mobile;
    char firstDigit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The action bar can be absent, so it is checked before the up arrow is enabled. The arrow
        // is handled by onOptionsItemSelected.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initView();


        getProfileApi();

        tvPAChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new dialog is built on every tap. It is built rather than shown so its custom
                // view's fields can be looked up and given listeners first.
                mdChangePassword = new MaterialDialog.Builder(ProfileActivity.this)
                        .title("Change Password")
                        .customView(R.layout.content_change_password, false)
                        .cancelable(false)
                        .build();

                final EditText etCCPOldPassword = (EditText) mdChangePassword.findViewById(R.id.et_CCP_old_password);
                final EditText etCCPNewPassword = (EditText) mdChangePassword.findViewById(R.id.et_CCP_new_password);
                final EditText etCCPConfirmPassword = (EditText) mdChangePassword.findViewById(R.id.et_CCP_confirm_password);
                TextView tvCCPCancel = (TextView) mdChangePassword.findViewById(R.id.tv_CCP_cancel);
                TextView tvCCPChangePassword = (TextView) mdChangePassword.findViewById(R.id.tv_CCP_change_password);

                tvCCPChangePassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Checks in order: old, new and confirm must all be non-empty after
                        // trimming. Then the old password must equal the stored one, and the new
                        // must equal the confirm. Only then is the trimmed new password sent, so "
                        // abc " is sent as "abc".
                        if (etCCPOldPassword.getText().toString().trim().equals("")){

                            Toast.makeText(ProfileActivity.this, "Please insert Old Password..", Toast.LENGTH_SHORT).show();
                        }else if (etCCPNewPassword.getText().toString().trim().equals("")){

                            Toast.makeText(ProfileActivity.this, "Please insert New Password..", Toast.LENGTH_SHORT).show();
                        }else if (etCCPConfirmPassword.getText().toString().trim().equals("")){

                            Toast.makeText(ProfileActivity.this, "Please insert Confirm Password..", Toast.LENGTH_SHORT).show();
                        }else {

                            // Util.Password is the value saved by getProfileApi when the profile
                            // last loaded.
                            if (Util.Password.equals(etCCPOldPassword.getText().toString().trim())){

                                if (etCCPNewPassword.getText().toString().trim().equals(etCCPConfirmPassword.getText().toString().trim())){

                                    ChangePasswordApi(etCCPNewPassword.getText().toString().trim());
                                }else {

                                    Toast.makeText(ProfileActivity.this, "New or Confirm Password is not match..", Toast.LENGTH_SHORT).show();
                                }

                            }else {

                                Toast.makeText(ProfileActivity.this, "Please insert correct Old Password..", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Cancel only closes the dialog; nothing is sent.
                tvCCPCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mdChangePassword.dismiss();
                    }
                });

                mdChangePassword.show();
            }
        });

        tvPAUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String email = etPAEmailID.getText().toString().trim();

                // charAt(0) is read only for a non-empty number, so it cannot throw here. An empty
                // field is rejected further down before firstDigit is used.
                if (! etPAMobileNumber.getText().toString().trim().isEmpty()) {
                    mobile = etPAMobileNumber.getText().toString().trim();
                    firstDigit = mobile.charAt(0);
                }


                if (etPAFirstName.getText().toString().trim().equals("")){

                    Toast.makeText(ProfileActivity.this, "Please insert First Name..", Toast.LENGTH_SHORT).show();
                }else if (etPALastName.getText().toString().trim().equals("")){

                    Toast.makeText(ProfileActivity.this, "Please insert Last Name..", Toast.LENGTH_SHORT).show();
                }else if (etPAMobileNumber.getText().toString().trim().equals("")){

                    Toast.makeText(ProfileActivity.this, "Please insert Mobile Number..", Toast.LENGTH_SHORT).show();
                }else if (etPAMobileNumber.getText().toString().trim().length() <= 9){

                    // Numbers of nine characters or fewer are rejected, so "987654321" fails and
                    // "9876543210" goes on to the next check.
                    Toast.makeText(ProfileActivity.this, "Please insert correct Mobile Number..", Toast.LENGTH_SHORT).show();

                }else if (String.valueOf(firstDigit).equals("0") || String.valueOf(firstDigit).equals("1") || String.valueOf(firstDigit).equals("2") || String.valueOf(firstDigit).equals("3") ||

                        String.valueOf(firstDigit).equals("4") || String.valueOf(firstDigit).equals("5") || String.valueOf(firstDigit).equals("6")){

                    // Only a first character from '0' to '6' is rejected here: "5876543210" fails,
                    // while "9876543210" passes.
                    Toast.makeText(ProfileActivity.this, "Please insert correct Mobile Number..", Toast.LENGTH_SHORT).show();

                }else {

                    // Email is optional. An empty field skips the pattern check and the profile is
                    // updated straight away.
                    if(!etPAEmailID.getText().toString().equals("")){

                        if(!email.matches(emailPattern)) {

                            Toast.makeText(ProfileActivity.this, "Please insert correct Email-ID..", Toast.LENGTH_SHORT).show();
                        }else {

                            UpdateProfileApi();
                        }

                    }else {

                        UpdateProfileApi();
                    }

                }

            }
        });


    }


    /**
     * Sends only the user id and the new password; the old password is checked against the stored
     * value and is not sent.
     */
    private void ChangePasswordApi(String newPassword) {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final ApiServices service = retrofit.create(ApiServices.class);

        Call<ChangePasswordResult> call = service.changePassword(Util.UserID,newPassword);
        call.enqueue(new Callback<ChangePasswordResult>() {
            @Override
            public void onResponse(Call<ChangePasswordResult> call, Response<ChangePasswordResult> response) {

                progressDialog.dismiss();
                if (response.body() != null) {

                    if (response.body().getSuccess() != null) {

                        if (response.body().getSuccess().equals("true")) {

                            // On success the dialog is closed and the activity restarts through
                            // its own intent. The new instance reloads the profile, which also
                            // refreshes Util.Password.
                            Toast.makeText(ProfileActivity.this, "Password change successfully", Toast.LENGTH_SHORT).show();
                            mdChangePassword.dismiss();
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);

                        } else {

                            // Shows the server's message when success is not "true". A null
                            // success field shows nothing.
                            Toast.makeText(ProfileActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    Util.SomethingWentWrong(ProfileActivity.this);
                }

            }

            @Override
            public void onFailure(Call<ChangePasswordResult> call, Throwable t) {

                progressDialog.dismiss();
                Util.SomethingWentWrong(ProfileActivity.this);
            }
        });
    }


    /**
     * Must run after setContentView, since every lookup targets the profile layout.
     */
    private void initView() {

        etPAFirstName = (EditText) findViewById(R.id.et_PA_first_name);
        etPAMiddleName = (EditText) findViewById(R.id.et_PA_middle_name);
        etPALastName = (EditText) findViewById(R.id.et_PA_last_name);
        etPAMobileNumber = (EditText) findViewById(R.id.et_PA_mobile_number);
        etPAEmailID = (EditText) findViewById(R.id.et_PA_email_id);

        tvPAUpdateButton = (TextView) findViewById(R.id.tv_PA_update_button);
        tvPAChangePassword = (TextView) findViewById(R.id.tv_PA_change_password);
    }

    /**
     * Runs once per onCreate. It fills the five fields from the response and saves the password
     * used by the change-password check.
     */
    private void getProfileApi() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final ApiServices service = retrofit.create(ApiServices.class);

        Call<GetProfileResult> call = service.getProfile(Util.UserID);
        call.enqueue(new Callback<GetProfileResult>() {
            @Override
            public void onResponse(Call<GetProfileResult> call, Response<GetProfileResult> response) {

                progressDialog.dismiss();
                if (response.body() != null) {

                    if (response.body().getSuccess() != null) {

                        if (response.body().getSuccess().equals("true")) {

                            etPAFirstName.setText(response.body().getfName());
                            etPAMiddleName.setText(response.body().getmName());
                            etPALastName.setText(response.body().getlName());
                            etPAMobileNumber.setText(response.body().getMobileNo());
                            etPAEmailID.setText(response.body().getEmailId());

                            // Saved globally so the change-password dialog can compare against it
                            // without another request.
                            Util.Password = response.body().getPassword();


                        } else {

                            Toast.makeText(ProfileActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    Util.SomethingWentWrong(ProfileActivity.this);
                }
            }

            @Override
            public void onFailure(Call<GetProfileResult> call, Throwable t) {
                progressDialog.dismiss();
                Util.SomethingWentWrong(ProfileActivity.this);
            }
        });
    }


    /**
     * Sends the five trimmed field values and the user id. The middle name is sent as typed, even
     * when empty, since no check covers it.
     */
    private void UpdateProfileApi() {

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        final ApiServices service = retrofit.create(ApiServices.class);

        Call<UpdateProfileResult> call = service.updateProfile(

                etPAFirstName.getText().toString().trim(),
                etPAMiddleName.getText().toString().trim(),
                etPALastName.getText().toString().trim(),
                etPAMobileNumber.getText().toString().trim(),
                etPAEmailID.getText().toString().trim(),
                Util.UserID

                );
        call.enqueue(new Callback<UpdateProfileResult>() {
            @Override
            public void onResponse(Call<UpdateProfileResult> call, Response<UpdateProfileResult> response) {

                progressDialog.dismiss();
                if (response.body() != null) {

                    if (response.body().getSuccess() != null) {

                        if (response.body().getSuccess().equals("true")) {

                            // The restart is started first. The fields set below belong to the
                            // finishing instance, and the new instance fills its own fields
                            // through getProfileApi.
                            Intent intent = getIntent();
                            finish();
                            startActivity(intent);

                            etPAFirstName.setText(response.body().getfName());
                            etPAMiddleName.setText(response.body().getmName());
                            etPALastName.setText(response.body().getlName());
                            etPAMobileNumber.setText(response.body().getMobileNo());
                            etPAEmailID.setText(response.body().getEmailId());

                            Toast.makeText(ProfileActivity.this, "Profile updated successfully", Toast.LENGTH_SHORT).show();


                        } else {

                            Toast.makeText(ProfileActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {

                    Util.SomethingWentWrong(ProfileActivity.this);
                }

            }

            @Override
            public void onFailure(Call<UpdateProfileResult> call, Throwable t) {

                progressDialog.dismiss();
                // Network failures and null bodies go to the same generic error helper that every
                // request in this screen uses.
                Util.SomethingWentWrong(ProfileActivity.this);
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Any menu item, including the up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        this.finish();
        return true;

    }
}
