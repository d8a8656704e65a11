/*
 * Signs an officer in and hands over to MainActivity. onCreate injects the shared objects, then
 * skips the form when DBhandler already holds an officer. Otherwise signIn checks the two fields,
 * posts them through HttpRestService.login and, on a true status, stores the officer parsed from
 * the response data before opening MainActivity. Every failed path ends in showError, which also
 * hides the progress bar so the form can be used again.
 */
package com.selrovik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrovik.data.DBhandler;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.data.models.responses.GeneralObjectResponse;
import com.selrovik.retrofitapi.HttpRestService;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Signs the field officer in with their phone and account number. An officer already stored goes
 * straight to the main screen.
 */
public class LoginActivity extends AppCompatActivity {

    @Inject Retrofit retrofit;
    @Inject Gson gson;
    @Inject DBhandler dBhandler;

    private EditText editTextPhone, editTextAccount;
    private TextView textViewError;
    private ProgressBar progressBar;
    private Button btnSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MyApp) getApplication()).getAppComponent().inject(this);

        // Checked before setContentView, so a stored officer never sees the login layout; the
        // return keeps the view lookups below from running on an activity that is already
        // finishing.
        if (dBhandler.getFieldOfficer() != null) {
            openMainActivity();
            return;
        }

        setContentView(R.layout.activity_login);
        editTextPhone = findViewById(R.id.editTextPhone);
        editTextAccount = findViewById(R.id.editTextAccount);
        textViewError = findViewById(R.id.textViewError);
        progressBar = findViewById(R.id.progressBar);
        btnSignIn = findViewById(R.id.btnSignIn);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    private void signIn() {
        String phone = editTextPhone.getText().toString().trim();
        String account = editTextAccount.getText().toString().trim();

        // Both fields are trimmed first, so input of only spaces counts as empty; the phone is
        // checked before the account, so only the first missing field is reported.
        if (phone.isEmpty()) {
            showError("Please enter your phone number");
            return;
        }
        if (account.isEmpty()) {
            showError("Please enter your account number");
            return;
        }

        // The old error is hidden and the button disabled, so a second tap cannot enqueue another
        // login while this one is in flight.
        textViewError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        btnSignIn.setEnabled(false);

        Call<GeneralObjectResponse> call = retrofit.create(HttpRestService.class)
                .login(new FieldOfficer(phone, Integer.parseInt(account)));

        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, which is why they can touch the views directly.
        call.enqueue(new Callback<GeneralObjectResponse>() {
            @Override
            public void onResponse(Call<GeneralObjectResponse> call, Response<GeneralObjectResponse> response) {
                btnSignIn.setEnabled(true);
                // A non-2xx HTTP status gets a fixed message, a 2xx with status false shows the
                // server's own message, and only a 2xx with status true signs in.
                if (!response.isSuccessful()) {
                    showError("Oops! Something went wrong while signing you in");
                } else if (!response.body().status) {
                    showError(response.body().message);
                } else {
                    // The officer decoded from the response data is stored, not the one built from
                    // the form, so later screens read the server's copy of the officer.
                    dBhandler.addFieldOfficer(gson.fromJson(response.body().data, FieldOfficer.class));
                    openMainActivity();
                }
            }

            @Override
            public void onFailure(Call<GeneralObjectResponse> call, Throwable t) {
                // Reached when no HTTP response arrives; the button is re-enabled and showError
                // hides the spinner, so the user can simply try again.
                btnSignIn.setEnabled(true);
                showError("Could not sign in. Check your internet connection and try again.");
            }
        });
    }

    /**
     * Hides the spinner as well as showing the text, so every failure path leaves the form idle;
     * callers that disabled the button re-enable it themselves.
     */
    private void showError(String error) {
        progressBar.setVisibility(View.GONE);
        textViewError.setText(error);
        textViewError.setVisibility(View.VISIBLE);
    }

    /**
     * finish() removes this activity from the back stack, so Back from MainActivity does not
     * return to the login form.
     */
    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
