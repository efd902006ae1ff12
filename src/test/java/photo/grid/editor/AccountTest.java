package photo.grid.editor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import photo.grid.editor.common.AppPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTestBase {

    private RegistrationActivity fill(String name, String mobile, String password, String confirm) {
        LogInActivity login = follow(launch(), LogInActivity.class);
        login.findViewById(R.id.txt_register).performClick();
        RegistrationActivity registration = follow(login, RegistrationActivity.class);
        type(registration, R.id.edt_username, name);
        type(registration, R.id.edt_mobileno, mobile);
        type(registration, R.id.edt_password, password);
        type(registration, R.id.edt_confirmpassword, confirm);
        type(registration, R.id.edt_referralcode, "PG1001");
        return registration;
    }

    @Test
    public void registerClosesOnSuccessAndTheServerRefusesATakenMobile() {
        RegistrationActivity registration = fill("Ann Lee", MOBILE, PASSWORD, PASSWORD);
        registration.findViewById(R.id.btn_register).performClick();
        idle();
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertTrue(registration.isFinishing());

        RegistrationActivity again = fill("Bob", MOBILE, "other12", "other12");
        again.findViewById(R.id.btn_register).performClick();
        idle();
        assertEquals("This mobile number is already registered", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void offlineRegisterAndLogInCloseTheLoadingDialog() {
        RegistrationActivity registration = fill("Ann Lee", MOBILE, PASSWORD, PASSWORD);
        LogInActivity login = follow(launch(), LogInActivity.class);
        goOffline();
        registration.findViewById(R.id.btn_register).performClick();
        assertFalse(latestDialog().isShowing());
        login.findViewById(R.id.btn_login).performClick();
        assertFalse(latestDialog().isShowing());
        assertEquals("network is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void validateInputFlagsEachFailingField() {
        String[][] cases = {
                {"Al", MOBILE, PASSWORD, PASSWORD},
                {"Ann", "987654321", PASSWORD, PASSWORD},
                {"Ann", "98765432101", PASSWORD, PASSWORD},
                {"Ann", MOBILE, "short", "short"},
                {"Ann", MOBILE, PASSWORD, "secret2"},
        };
        int[] fields = {R.id.edt_username, R.id.edt_mobileno, R.id.edt_mobileno, R.id.edt_password, R.id.edt_confirmpassword};
        for (int i = 0; i < cases.length; i++) {
            RegistrationActivity registration = fill(cases[i][0], cases[i][1], cases[i][2], cases[i][3]);
            registration.findViewById(R.id.btn_register).performClick();
            assertEquals("false", registration.validateInput());
            for (int field : fields) {
                CharSequence error = ((android.widget.EditText) registration.findViewById(field)).getError();
                assertEquals("case " + i + " field " + field, field == fields[i], error != null);
            }
            assertFalse(registration.isFinishing());
        }
    }

    @Test
    public void logInStoresTheProfileAndOpensMain() {
        startLoggedIn();
        AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
        assertEquals("1", prefs.getUserId());
        assertEquals("Ann", prefs.getName());
        assertEquals("PG1001", prefs.getReferralCode());
        assertEquals(MOBILE, prefs.getContact());
        assertTrue(prefs.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStays() {
        registerUser("Ann", MOBILE, PASSWORD);
        LogInActivity login = follow(launch(), LogInActivity.class);
        type(login, R.id.edt_mobile_login, MOBILE);
        type(login, R.id.edt_password_login, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("Wrong mobile number or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new AppPrefs(RuntimeEnvironment.getApplication()).isLogin());
    }
}
