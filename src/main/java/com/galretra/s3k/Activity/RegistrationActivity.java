/*
 * Collects a user's name, mobile number, optional email and password, and checks them on the
 * device in a fixed order, showing a toast for the first field that fails. When every check
 * passes, RegistrationAPI sends the trimmed fields together with Util.token through Retrofit. A
 * progress dialog blocks the screen until the reply arrives. A reply whose success flag is "true"
 * closes the screen; any other flag shows the server's message in a dialog, and a missing body or
 * a network failure is passed to Util.SomethingWentWrong.
 */
package com.galretra.s3k.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.s3k.ApiResult.UserRegistrationResult;
import com.galretra.s3k.ApiServices;
import com.galretra.s3k.ApiUrl;
import com.galretra.s3k.R;
import com.galretra.s3k.Util;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RegistrationActivity extends AppCompatActivity {
    private TextView tvRARegisterButton;
    private EditText etRAFirstName, etRAMiddleName, etRALastName, etRAMobileNumber, etRAEmailID, etRAPassword;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+",
            mobile;
    /**
     * Kept between clicks and refreshed only when the number field has non-blank text.
     */
    char firstDigit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initView();

        tvRARegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = etRAEmailID.getText().toString().trim();

                // The first character of the trimmed number, the one that is sent, is taken only
                // when it has text. An empty field is reported by the empty-number check before
                // firstDigit is read.
                if (!etRAMobileNumber.getText().toString().trim().isEmpty()) {
                    mobile = etRAMobileNumber.getText().toString().trim();
                    firstDigit = mobile.charAt(0);
                }

                // Checks run top to bottom and stop at the first failure, so each click shows at
                // most one toast; the middle name is never checked.
                if (etRAFirstName.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please insert First Name..", Toast.LENGTH_SHORT).show();
                } else if (etRALastName.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please insert Last Name..", Toast.LENGTH_SHORT).show();
                } else if (etRAMobileNumber.getText().toString().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please insert Mobile Number..", Toast.LENGTH_SHORT).show();
                } else if (etRAMobileNumber.getText().toString().length() <= 9) {
                    Toast.makeText(RegistrationActivity.this, "Please insert correct Mobile Number..", Toast.LENGTH_SHORT).show();
                } else if (String.valueOf(firstDigit).equals("0")
                        || String.valueOf(firstDigit).equals("1")
                        || String.valueOf(firstDigit).equals("2")
                        || String.valueOf(firstDigit).equals("3")
                        || String.valueOf(firstDigit).equals("4")
                        || String.valueOf(firstDigit).equals("5")
                        || String.valueOf(firstDigit).equals("6")) {
                    // Reached when the number starts with any digit from 0 to 6. A first character
                    // of 7, 8, 9 or anything else passes, so "6123456789" is refused and
                    // "7123456789" goes on to the password check.
                    Toast.makeText(RegistrationActivity.this, "Please insert correct Mobile Number..", Toast.LENGTH_SHORT).show();
                } else if (etRAPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(RegistrationActivity.this, "Please insert Password..", Toast.LENGTH_SHORT).show();
                } else if (etRAEmailID.getText().toString().equals("")) {
                    // Email is optional, and an empty field sends the request with no pattern
                    // test. That emptiness test uses the untrimmed text, so a field of only spaces
                    // falls to the else branch, where its trimmed value "" fails the pattern.
                    RegistrationAPI();
                } else {
                    // matches tests the whole trimmed address against the pattern, not just part
                    // of it.
                    if (email.matches(emailPattern)) {
                        RegistrationAPI();
                    } else {
                        Toast.makeText(RegistrationActivity.this, "Please insert correct Email-ID..", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void initView() {
        etRAFirstName = (EditText) findViewById(R.id.et_RA_first_name);
        etRAMiddleName = (EditText) findViewById(R.id.et_RA_middle_name);
        etRALastName = (EditText) findViewById(R.id.et_RA_last_name);
        etRAMobileNumber = (EditText) findViewById(R.id.et_RA_mobile_number);
        etRAEmailID = (EditText) findViewById(R.id.et_RA_email_id);
        etRAPassword = (EditText) findViewById(R.id.et_RA_password);

        tvRARegisterButton = (TextView) findViewById(R.id.tv_RA_register_button);
    }


    // REGISTRATION API
    private void RegistrationAPI() {
        // The dialog cannot be cancelled, so the user cannot leave it while the request runs; both
        // callbacks dismiss it first.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A new Retrofit client with the Gson converter is built on every call, so the JSON reply
        // is parsed into UserRegistrationResult.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiServices service = retrofit.create(ApiServices.class);
        // The fields are read again from the views and trimmed here, so the middle name and email
        // may be sent as empty strings.
        Call<UserRegistrationResult> call = service.userRegistartion(etRAFirstName.getText().toString().trim(),
                etRAMiddleName.getText().toString().trim(),
                etRALastName.getText().toString().trim(),
                etRAMobileNumber.getText().toString().trim(),
                etRAEmailID.getText().toString().trim(),
                etRAPassword.getText().toString().trim(),
                Util.token);
        call.enqueue(new Callback<UserRegistrationResult>() {
            @Override
            public void onResponse(Call<UserRegistrationResult> call, Response<UserRegistrationResult> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    // A body with a null success flag only dismisses the progress dialog and
                    // leaves the screen as it is, with no message.
                    if (response.body().getSuccess() != null) {
                        if (response.body().getSuccess().equals("true")) {
                            Toast.makeText(RegistrationActivity.this, "User register successfully", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Any success value other than "true" is shown as an existing
                            // registration. The server's msg appears in a dialog that stays until
                            // Done is pressed.
                            new MaterialDialog.Builder(RegistrationActivity.this)
                                    .cancelable(false)
                                    .title("Already Register")
                                    .content(response.body().getMsg())
                                    .positiveText("Done")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                } else {
                    Util.SomethingWentWrong(RegistrationActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserRegistrationResult> call, Throwable t) {
                progressDialog.dismiss();
                Util.SomethingWentWrong(RegistrationActivity.this);
            }
        });
    }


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
}
