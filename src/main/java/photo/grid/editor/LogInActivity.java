/*
 * Signs a user in by sending the entered mobile and password, with device details and a generated
 * token, to a login endpoint, then acting on the JSON reply. Tapping the login button fills the
 * credential fields and runs LoginTask if a network is available. LoginTask reads those fields on
 * a background thread. On success, it stores the user's details in AppPrefs and replaces this
 * screen with MainActivity. A separate link opens RegistrationActivity.
 */
package photo.grid.editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONObject;

import photo.grid.editor.common.ApiConstants;
import photo.grid.editor.common.AppPrefs;
import photo.grid.editor.common.LoadingDialog;
import photo.grid.editor.common.NetworkHelper;
import photo.grid.editor.common.SecureKeys;

public class LogInActivity extends AppCompatActivity {


    /**
     * Set in the login click handler and read later by LoginTask on its background thread.
     */
    private String mobile, password, deviceModel, authToken, sessionCode, uuid, prefix, suffix, androidId;
    private AppPrefs userSettings;
    private NetworkHelper networkChecker;
    private EditText mobileInput, passwordInput;
    private TextView registerLink;
    private LoadingDialog loadingDialog;
    private Button loginButton;

    /**
     * Picks length characters at random, with SecureRandom, from the current uuid string, so uuid
     * must be assigned first. The result therefore holds only hex digits and hyphens.
     */
    public String randomString(int length) {
        SecureRandom rng = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(uuid.charAt(rng.nextInt(uuid.length())));
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        getSupportActionBar().hide();
        // Hides the status bar together with the action bar hidden above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        userSettings = new AppPrefs(getApplicationContext());
        networkChecker = new NetworkHelper(getApplicationContext());
        loadingDialog = new LoadingDialog(this);
        mobileInput = (EditText) findViewById(R.id.edt_mobile_login);
        passwordInput = (EditText) findViewById(R.id.edt_password_login);
        registerLink = (TextView) findViewById(R.id.txt_register);
        loginButton = (Button) findViewById(R.id.btn_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = mobileInput.getText().toString();
                password = passwordInput.getText().toString();
                deviceModel = Build.MODEL;
                // A new uuid is made on each tap before randomString uses it as its character
                // pool.
                uuid = UUID.randomUUID().toString();
                prefix = randomString(2);
                suffix = randomString(1);
                // The token is two random characters, then the hash of a string resource, the
                // mobile and a login constant, then one random character. Its length is 3 plus the
                // hash length.
                authToken = prefix + userSettings.hash(getApplicationContext().getResources()
                        .getString(R.string.jelly) + mobile + ApiConstants.loginParam) + suffix;
                sessionCode = userSettings.getImei();
                // The device's ANDROID_ID setting, sent as the last query value.
                androidId= Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);


                // The dialog is shown before the network check and dismissed on either branch: in
                // onPostExecute, or right away when offline.
                loadingDialog.show();
                if (networkChecker.isNetworkAvailable()) {
                    new LoginTask().execute();
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "network is not available", Toast
                            .LENGTH_LONG).show();
                }
            }
        });

        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerIntent = new Intent(getApplicationContext(), RegistrationActivity
                        .class);
                startActivity(registerIntent);
            }
        });


    }

    /**
     * Runs the POST off the main thread and handles the reply on the main thread.
     */
    public class LoginTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty so that a missing reply is treated like an empty one and skipped.
         */
        String response = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The seven values fill ApiConstants.loginQuery in this order, with the literal "temp"
            // as the sixth.
            response = networkChecker.post(SecureKeys.loadKey() + ApiConstants.loginPage, String.format(ApiConstants.loginQuery, mobile, password, deviceModel, authToken, sessionCode, "temp", androidId));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissed before parsing, so the dialog closes even when the reply is empty or
            // malformed.
            loadingDialog.dismiss();
            try {
                // A null or empty reply shows nothing; a non-JSON reply or a missing key throws
                // and is swallowed by the catch below.
                if (response != null && !response.equalsIgnoreCase("")) {
                    JSONObject responseObj = new JSONObject(response);
                    // Success is compared as text without regard to case, so "TRUE" also counts.
                    if (responseObj.getString("Success").equalsIgnoreCase("true")) {

                        //Welcome message

                        Toast.makeText(LogInActivity.this,
                                "" + responseObj.getString("Message"),
                                Toast.LENGTH_LONG).show();

                        userSettings.setUserId(responseObj.getString("UserId"));
                        userSettings.setName(responseObj.getString("Name"));
                        userSettings.setReferralCode(responseObj.getString("ref_code"));
                        // The stored contact is the number typed on this screen, not one from the
                        // reply.
                        userSettings.setContact(mobile);
                        userSettings.setLogin(true);
                        Intent home = new Intent(LogInActivity.this,
                                MainActivity.class);
                        startActivity(home);
                        // Finishing removes the login screen from the back stack.
                        finish();
                    } else {

                        //Error message
                        Toast.makeText(LogInActivity.this,
                                "" + responseObj.getString("Message"),
                                Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
