/*
 * Signs a user in by mobile number and password, and keeps the returned user id in default shared
 * preferences so that a later launch with a stored id goes straight to HomeActivity. onCreate
 * reads the stored id and the FCM token into Util's static fields, then wires three click
 * handlers: one opens registration, one validates the form and calls LoginAPI, and one opens a
 * number dialog that feeds forgetPasswordWebService through the forgotPasswordMobile field. Both
 * network methods build a Retrofit client on ApiUrl.BASE_URL and show a blocking progress dialog,
 * which each callback dismisses before acting on the reply. A "NotificationActivity" action extra
 * on the launching intent is passed on to HomeActivity on both routes into it.
 */
package com.galretra.s3k.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galretra.s3k.ApiResult.GetForgotPassword;
import com.galretra.s3k.ApiResult.UserLoginResult;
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

public class LoginActivity extends AppCompatActivity {
    /**
     * Holds the number typed in the forgot-password dialog; the dialog's input callback sets it
     * just before forgetPasswordWebService reads it.
     */
    String forgotPasswordMobile;
    private EditText etLAMobileNumber, etLAPassword;
    private TextView tvLAForgetPassword, tvLACreateNewAccount, tvLALoginButton;
    private SharedPreferences sharedpreferences;
    /**
     * First character of the trimmed mobile number, kept between clicks; it is only refreshed when
     * the field is non-empty.
     */
    char firstDigit;
    String mobile;
    private String version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Log.d("Activity", "Login ");
        initView();

        //sharedpreference
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // "0" is the default when nothing is stored and counts as signed out; any other value is
        // the id saved by a successful login.
        Util.UserID = sharedpreferences.getString("user_id", "0");

        // A stored id skips the form: HomeActivity is started and this activity finished, though
        // the rest of onCreate still runs, since finish does not return from the method.
        if (!Util.UserID.equals("0")) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            // The action extra is forwarded only when its value is exactly "NotificationActivity";
            // any other value, or no extra, starts HomeActivity without it.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("action") &&
                    getIntent().getExtras().get("action").equals("NotificationActivity")) {
                intent.putExtra("action", getIntent().getExtras().get("action").toString());
            }
            startActivity(intent);
            finish();
        }

        SharedPreferences fcmPreferences = getApplicationContext().getSharedPreferences(getString(R.string.FCM_PREF), Context.MODE_PRIVATE);
        // The FCM token comes from its own private preference file and falls back to an empty
        // string; LoginAPI sends it with every login request.
        Util.token = fcmPreferences.getString(getString(R.string.FCM_TOKEN), "");
        Log.e("Tokenqweqwe", Util.token);

        // versionName is looked up for this app's own package; if the lookup throws, version stays
        // null.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        tvLACreateNewAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));

                // Clearing both fields leaves the form empty when the user comes back from
                // registration.
                etLAMobileNumber.setText("");
                etLAPassword.setText("");
            }
        });
        tvLALoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first digit of the trimmed number, the one that is sent, is captured before
                // validation. The empty check guards charAt(0) from an index exception.
                if (!etLAMobileNumber.getText().toString().trim().isEmpty()) {
                    mobile = etLAMobileNumber.getText().toString().trim();
                    firstDigit = mobile.charAt(0);
                }
                // The checks run in order and stop at the first failure: empty number, 9 or fewer
                // characters, a first digit from 0 to 6, then an empty password. For example,
                // "9876543210" passes the number checks, "6876543210" fails the first-digit rule,
                // and "987654321" fails the length rule.
                if (etLAMobileNumber.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please insert Mobile Number..", Toast.LENGTH_SHORT).show();

                } else if (etLAMobileNumber.getText().toString().trim().length() <= 9) {
                    Toast.makeText(LoginActivity.this, "Please insert correct Mobile Number..", Toast.LENGTH_SHORT).show();

                } else if (String.valueOf(firstDigit).equals("0") ||
                        String.valueOf(firstDigit).equals("1") ||
                        String.valueOf(firstDigit).equals("2") ||
                        String.valueOf(firstDigit).equals("3") ||
                        String.valueOf(firstDigit).equals("4") ||
                        String.valueOf(firstDigit).equals("5") ||
                        String.valueOf(firstDigit).equals("6")) {
                    Toast.makeText(LoginActivity.this, "Please insert correct Mobile Number..", Toast.LENGTH_SHORT).show();

                } else if (etLAPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please insert Password..", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when every check above passes.
                    LoginAPI();
                }
            }
        });
        tvLAForgetPassword.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View view) {
                // The dialog accepts digits only, and inputRange bounds the entry to 0–10
                // characters, using the given colour for the out-of-range state; the input
                // callback runs when Send is pressed.
                new MaterialDialog.Builder(LoginActivity.this)
                        .title("Forgot Password")
                        .content("Please insert mobile number")
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(0, 10, R.color.colorPrimaryDark)
                        .positiveText("Send")
                        .negativeText("Cancel")
                        .input("Mobile number", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                forgotPasswordMobile = input.toString();
                                // An empty entry closes the dialog without sending any request.
                                if (!forgotPasswordMobile.equals("")) {
                                    forgetPasswordWebService();
                                }
                            }
                        }).show();
            }
        });
    }

    /**
     * Sends the mobile number held in forgotPasswordMobile to the reset endpoint. A non-cancelable
     * progress dialog stays up until the callback dismisses it.
     */
    private void forgetPasswordWebService() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiServices service = adapter.create(ApiServices.class);
        Call<GetForgotPassword> call = service.getForgotPassword(forgotPasswordMobile);
        call.enqueue(new Callback<GetForgotPassword>() {
            @Override
            public void onResponse(Call<GetForgotPassword> call, Response<GetForgotPassword> response) {

                progressDialog.dismiss();
                // A body whose success is "true" or any other value shows the server's msg, a null
                // success shows nothing, and a missing body or a transport failure shows Util's
                // generic error.
                if (response.body() != null) {
                    if (response.body().getSuccess() != null) {
                        if (response.body().getSuccess().equals("true")) {
                            Toast.makeText(LoginActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(LoginActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Util.SomethingWentWrong(LoginActivity.this);
                }
            }

            @Override
            public void onFailure(Call<GetForgotPassword> call, Throwable t) {
                progressDialog.dismiss();
                Util.SomethingWentWrong(LoginActivity.this);
            }
        });
    }

    private void LoginAPI() {
        // Because the dialog is not cancelable, the form cannot be submitted again while the
        // request is in flight; both callbacks dismiss it first.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        Retrofit adapter = new Retrofit.Builder()
                .baseUrl(ApiUrl.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        ApiServices service = adapter.create(ApiServices.class);
        // The same trimmed values that passed validation are sent, together with the FCM token
        // read in onCreate.
        Call<UserLoginResult> call = service.userLogin(etLAMobileNumber.getText().toString().trim(), etLAPassword.getText().toString().trim(), Util.token);
        call.enqueue(new Callback<UserLoginResult>() {
            @Override
            public void onResponse(Call<UserLoginResult> call, Response<UserLoginResult> response) {

                progressDialog.dismiss();
                if (response.body() != null) {
                    if (response.body().getSuccess() != null) {
                        if (response.body().getSuccess().equals("true")) {
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            // Storing the id under "user_id" is what lets onCreate skip this
                            // screen on the next launch; commit writes synchronously, so the id is
                            // saved before HomeActivity starts.
                            editor.putString("user_id", response.body().getId());
                            editor.commit();

                            Toast.makeText(LoginActivity.this, "Login successfully", Toast.LENGTH_SHORT).show();

                            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                            // Same forwarding rule for the action extra as in onCreate.
                            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("action") &&
                                    getIntent().getExtras().get("action").equals("NotificationActivity")) {
                                i.putExtra("action", getIntent().getExtras().get("action").toString());
                            }
                            startActivity(i);
                            finish();
                        } else {
                            // A success other than "true" shows the server's message and leaves
                            // the form filled in.
                            Toast.makeText(LoginActivity.this, response.body().getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Util.SomethingWentWrong(LoginActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserLoginResult> call, Throwable t) {
                progressDialog.dismiss();
                Util.SomethingWentWrong(LoginActivity.this);

            }
        });
    }

    /**
     * Must run after setContentView and before onCreate attaches the click listeners, since those
     * listeners use these fields.
     */
    private void initView() {
        etLAMobileNumber = (EditText) findViewById(R.id.et_LA_mobile_number);
        etLAPassword = (EditText) findViewById(R.id.et_LA_password);

        tvLAForgetPassword = (TextView) findViewById(R.id.tv_LA_forget_password);
        tvLACreateNewAccount = (TextView) findViewById(R.id.tv_LA_create_new_account);
        tvLALoginButton = (TextView) findViewById(R.id.tv_LA_login_button);
    }

}
