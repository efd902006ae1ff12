/*
 * Sign-up screen. On a register tap it reads the form, gathers device details, builds a one-off
 * token and validates the fields. It then posts all values, URL-encoded, to the registration
 * endpoint in a background task. A success reply shows the server's message and closes the screen;
 * a failure reply shows the message and keeps the form open. The token is rebuilt on every tap,
 * before validation.
 */
package photo.grid.editor;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.SecureKeys;

public class RegistrationActivity extends AppCompatActivity {
    private EditText usernameField;
    private EditText mobileField;
    private EditText passwordField;
    private EditText confirmPasswordField;
    private EditText referralField;
    private Button registerButton;
    private LoadingDialog loadingHelper;
    private NetworkHelper networkHelper;
    private AppPrefs prefs;
    /**
     * Character pool for randomString. It is reset to a new UUID string on each tap, so it holds
     * hexadecimal digits and hyphens.
     */
    private String alphabet;
    private String username;
    private String mobileNumber;
    private String password;
    private String confirmPassword;
    private String referralCode;
    private String randomPrefix;
    private String randomSuffix;
    private String authToken;
    private String deviceModel;
    private String androidId;
    private String deviceId;

    /**
     * Picks len random positions of alphabet, with replacement, and joins their characters.
     * alphabet must be set first or this throws a NullPointerException. With len 2 and a UUID
     * alphabet, a result such as "a-" is possible.
     */
    public String randomString(int len) {
        final Random rand = new Random();
        final StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++)
            sb.append(alphabet.charAt(rand.nextInt(alphabet.length())));
        return sb.toString();
    }

    /**
     * URL-encodes a form value as UTF-8 and returns null for null. Because UTF-8 is always
     * supported, the raw-value fallback is not expected to run.
     */
    private static String formValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, so only that field gets an error.
     * It returns the string "true" only when all checks pass. For example, username "ab" with a
     * bad mobile number marks only the username field.
     */
    public String validateInput() {
        String validate = "false";
        if (!username.isEmpty() && username.length() >= 3) {
            // The two length bounds together require exactly 10 characters; the characters
            // themselves are not checked to be digits.
            if (!mobileNumber.isEmpty() && mobileNumber.length() >= 10 && mobileNumber.length() <= 10) {
                if (!password.isEmpty() && password.length() >= 6) {
                    // The confirmation must match the password exactly, including case.
                    if (!confirmPassword.isEmpty() && confirmPassword.equals(password)) {
                        validate = "true";
                    } else {
                        confirmPasswordField.setError("retype your password correctly!");
                    }
                } else {
                    passwordField.setError("password must have 6 character long!");
                }
            } else {
                mobileField.setError("enter valid mobile number!");
            }
        } else {
            usernameField.setError("username must have 3 character!");
        }
        return validate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        ab.hide();

        networkHelper = new NetworkHelper(getApplicationContext());
        prefs = new AppPrefs(getApplicationContext());
        loadingHelper = new LoadingDialog(RegistrationActivity.this);

        usernameField = (EditText) findViewById(R.id.edt_username);
        mobileField = (EditText) findViewById(R.id.edt_mobileno);
        passwordField = (EditText) findViewById(R.id.edt_password);
        confirmPasswordField = (EditText) findViewById(R.id.edt_confirmpassword);
        referralField = (EditText) findViewById(R.id.edt_referralcode);
        registerButton = (Button) findViewById(R.id.btn_register);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                username = usernameField.getText().toString();
                mobileNumber = mobileField.getText().toString();
                password = passwordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();
                referralCode = referralField.getText().toString();
                deviceModel = Build.MODEL;
                // The device id comes from AppPrefs and the Android id from system settings; both
                // are sent with the registration.
                deviceId = prefs.getImei();
                androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                alphabet = UUID.randomUUID().toString();
                randomPrefix = randomString(1);
                randomSuffix = randomString(2);
                // The token is one random character, then the AppPrefs hash of a string resource,
                // the mobile number and a constant, then two random characters. It therefore
                // changes on each tap, even for the same number.
                authToken = randomPrefix + prefs.hash(getApplicationContext().getResources().getString(R.string.marsh) + mobileNumber + ApiConstants.loginParam) + randomSuffix;
                if (validateInput().equalsIgnoreCase("true")) {
                    loadingHelper.show();
                    if (networkHelper.isNetworkAvailable()) {
                        new RegisterTask().execute();
                    } else {
                        loadingHelper.dismiss();
                        Toast.makeText(RegistrationActivity.this, "network is not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /*Connect With API For Registration*/
    public class RegisterTask extends AsyncTask<Void, Void, Void> {
        String response = "";

        @Override
        protected Void doInBackground(Void... unused) {
            // The third format argument is always an empty string; every other value is
            // URL-encoded first.
            response = networkHelper.post(SecureKeys.loadKey()+ApiConstants.registrationPage, String.format(ApiConstants.registrationQuery, formValue(username), formValue(mobileNumber), "", formValue(password), formValue(deviceModel), formValue(referralCode), formValue(authToken), formValue(deviceId),
                    formValue(androidId)));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Dismiss the progress dialog
            loadingHelper.dismiss();

            // Any parse error or missing key is swallowed. A null or empty response just leaves
            // the dialog dismissed with no message.
            try {
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("Success").equalsIgnoreCase("true")) {
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
