package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirotix.R;
import com.prirotix.model.UserModel;
import com.prirotix.voicy.Fragments.ProfileScreenViews.ProfileFragment;
import com.prirotix.voicy.Fragments.ProfileScreenViews.ProfileSettingsActivity;
import com.prirotix.voicy.LoginScreens.LoginWithPasswordActivity;
import com.prirotix.voicy.LoginScreens.UserBasicInfoActivity;
import com.prirotix.voicy.WebService.RequestService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: sign up, log in (e-mail, Google, Facebook), forgot/reset password, privacy pages, log out, e-mail update. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * The user has granted what the screens ask for through Dexter (location at sign-up/sign-in, storage on the profile's
     * tabs): an ungranted one would start DexterActivity, which Robolectric never creates, and Dexter would stay busy.
     */
    @Before
    public void userGrantsPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void signUpFromLoginDialogStoresUserAtServer() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, fromLoginDialog(R.id.btn_signup));
        String email = newEmail("signup");
        fillSignUp(signUp, "Asha", "Rao", email, "secret1");
        signUp.findViewById(R.id.btnRegister).performClick();
        waitForScreen(MainActivity.class);
        assertTrue(prefs.getBoolean("LOGIN_STATUS", false));
        assertEquals(email, prefs.getString("EMAIL", null));
        assertFalse(prefs.contains("PASSWORD"));
        assertEquals("1", new JSONObject(new RequestService(app).userLoginNew(email, "secret1")).getString("Status"));
    }

    @Test
    public void logInFromLoginDialogThenAccountTabShowsProfile() throws Exception {
        String email = userAtServer("Ravi Kumar", "pass123");
        MainActivity main = logIn(start(LoginActivity.class, fromLoginDialog(R.id.btn_login)), email, "pass123");
        assertEquals(email, prefs.getString("EMAIL", null));
        assertEquals("Ravi Kumar", prefs.getString("USER_NAME", null));
        assertFalse(prefs.contains("PASSWORD"));
        main.findViewById(R.id.action_account).performClick();
        TextView name = profileShown(main).getView().findViewById(R.id.tv_displayName);
        AppTest.waitFor(() -> "Ravi Kumar".contentEquals(name.getText()));
    }

    @Test
    public void googleSignInSignsUpAtServerUploadsPictureAndReturnsToAccountTab() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        Intent loginIntent = fromLoginDialog(main, R.id.btn_login);
        LoginActivity login = start(LoginActivity.class, loginIntent);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent signIn = nextStarted();
        String email = newEmail("google");
        String picture = pictureAtServer("google" + System.nanoTime() + ".png");
        JSONObject account = new JSONObject().put("id", "g" + System.nanoTime()).put("email", email)
                .put("displayName", "Gita Devi").put("givenName", "Gita").put("familyName", "Devi").put("photoUrl", picture)
                .put("expirationTime", "4102444800").put("obfuscatedIdentifier", "o").put("grantedScopes", new JSONArray());
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()));
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, result);
        AppTest.waitFor(login::isFinishing);
        assertTrue(prefs.getBoolean("LOGIN_STATUS", false));
        assertEquals(email, prefs.getString("EMAIL", null));
        JSONObject user = profileAtServer(email);
        assertEquals("Gita Devi", user.getString("UserName"));
        String key = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) + "_profilepic.jpg";
        AppTest.waitFor(() -> httpGet("https://prirotix-user.s3.amazonaws.com/profilepic/" + key) != null);
        shadowOf(main).receiveResult(loginIntent, Activity.RESULT_CANCELED, null);
        TextView name = profileShown(main).getView().findViewById(R.id.tv_displayName);
        AppTest.waitFor(() -> "Gita Devi".contentEquals(name.getText()));
    }

    @Test
    @Config(shadows = SentGraphRequests.class)
    public void facebookSignInSignsUpAtServer() throws Exception {
        LoginActivity login = facebookLogin();
        String email = newEmail("facebook");
        answerGraphMe(new JSONObject().put("id", "f" + System.nanoTime()).put("name", "Farah Khan").put("email", email)
                .put("first_name", "Farah").put("last_name", "Khan"));
        AppTest.waitFor(login::isFinishing);
        assertTrue(prefs.getBoolean("LOGIN_STATUS", false));
        assertNotNull(prefs.getString("FB_ID", null));
        assertEquals("Farah Khan", profileAtServer(email).getString("UserName"));
    }

    @Test
    @Config(shadows = SentGraphRequests.class)
    public void facebookWithoutEmailSignsUpWithUpdatedEmail() throws Exception {
        LoginActivity login = facebookLogin();
        answerGraphMe(new JSONObject().put("id", "f" + System.nanoTime()).put("name", "Nila Das")
                .put("first_name", "Nila").put("last_name", "Das"));
        assertTrue(login.isFinishing());
        assertTrue(prefs.getBoolean("EMAIL_REQUIRED", false));
        start(MainActivity.class, new Intent()).findViewById(R.id.action_account).performClick();
        UpdateEmailActivity update = start(UpdateEmailActivity.class, waitForScreen(UpdateEmailActivity.class));
        type(update, R.id.et_email, "not-an-email");
        update.findViewById(R.id.btn_update_email).performClick();
        assertEquals("Invalid Email", ((EditText) update.findViewById(R.id.et_email)).getError().toString());
        String email = newEmail("fbmail");
        type(update, R.id.et_email, email);
        update.findViewById(R.id.btn_update_email).performClick();
        waitForScreen(MainActivity.class);
        assertEquals(email, prefs.getString("EMAIL", null));
        assertFalse(prefs.getBoolean("EMAIL_REQUIRED", false));
        assertEquals("Nila Das", profileAtServer(email).getString("UserName"));
    }

    @Test
    public void forgotPasswordThenResetCodeSetsNewPasswordThatLogsIn() throws Exception {
        String email = userAtServer("Meera Iyer", "oldpass");
        ResetPasswordActivity reset = resetScreenFor(email);
        String code = outboxCode(email);
        fillReset(reset, "000000".equals(code) ? "111111" : "000000", "newpass");
        reset.findViewById(R.id.btn_Reset).performClick();
        AppTest.waitFor(() -> "Invalid verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        fillReset(reset, code, "newpass");
        reset.findViewById(R.id.btn_Reset).performClick();
        LoginWithPasswordActivity login = start(LoginWithPasswordActivity.class, waitForScreen(LoginWithPasswordActivity.class));
        type(login, R.id.input_emai, email);
        type(login, R.id.input_password, "newpass");
        login.findViewById(R.id.btn_signIn).performClick();
        waitForScreen(MainActivity.class);
        assertTrue(prefs.getBoolean("LOGIN_STATUS", false));
        assertEquals("Meera Iyer", prefs.getString("USER_NAME", null));
        assertFalse(prefs.contains("PASSWORD"));
    }

    @Test
    public void userBasicInfoChecksUniqueNameAndSignsUp() throws Exception {
        String phone = String.valueOf(System.nanoTime() % 10000000000L);
        UserBasicInfoActivity info = start(UserBasicInfoActivity.class, new Intent().putExtra("INTENT_MOBILE_NUMBER", phone));
        String unique = "u" + System.nanoTime();
        fillBasicInfo(info, unique, "Kiran");
        info.findViewById(R.id.btn_Continue).performClick();
        waitForScreen(MainActivity.class);
        assertTrue(prefs.getBoolean("LOGIN_STATUS", false));
        JSONObject user = profileAtServer(prefs.getString("EMAIL", null));
        assertEquals(unique, user.getString("UniqueName"));
        assertEquals("Kiran", user.getString("UserName"));

        // the same unique name is taken now: the screen shows its notice and signs nobody up
        UserBasicInfoActivity again = start(UserBasicInfoActivity.class, new Intent().putExtra("INTENT_MOBILE_NUMBER", phone + "1"));
        fillBasicInfo(again, unique, "Other");
        again.findViewById(R.id.btn_Continue).performClick();
        AppTest.waitFor(() -> again.findViewById(R.id.layout4).getVisibility() == View.VISIBLE);
        assertEquals("This user name is already taken. Try another one.",
                ((TextView) ((ViewGroup) again.findViewById(R.id.layout4)).getChildAt(0)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void privacyAndTermsPagesOpenFromLogin() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.privacy).performClick();
        PrivacyActivity privacy = start(PrivacyActivity.class, nextStarted());
        assertEquals("http://app.example/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.web_privacy)).getLastLoadedUrl());
        login.findViewById(R.id.terms).performClick();
        PrivacyActivity terms = start(PrivacyActivity.class, nextStarted());
        assertEquals("http://app.example/terms.html", shadowOf((WebView) terms.findViewById(R.id.web_privacy)).getLastLoadedUrl());
        assertTrue(httpGet("http://app.example/privacy.html").contains("Privacy Policy"));
        assertTrue(httpGet("http://app.example/terms.html").contains("Terms of Use"));
    }

    @Test
    public void logOutClearsLoginAndAccountTabShowsLoginDialog() throws Exception {
        String email = userAtServer("Tara Sen", "pw1234");
        MainActivity main = logIn(start(LoginActivity.class, new Intent()), email, "pw1234");
        main.findViewById(R.id.action_account).performClick();
        profileShown(main).getView().findViewById(R.id.action_settings_ib).performClick();
        Intent settingsIntent = nextStarted();
        // Android answers a for-result start into a new task at once with RESULT_CANCELED: the LOGOUT result would be lost
        assertEquals(0, settingsIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        ProfileSettingsActivity settings = start(ProfileSettingsActivity.class, settingsIntent);
        settings.findViewById(R.id.btn_logout).performClick();
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertFalse(prefs.getBoolean("LOGIN_STATUS", false));
        assertNull(prefs.getString("EMAIL", null));
        assertEquals(R.id.action_feed, ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).getSelectedItemId());
        main.findViewById(R.id.action_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_login));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void signUpRefusesEmptyInvalidShortAndTakenEmail() throws Exception {
        SignUpActivity signUp = start(SignUpActivity.class, new Intent());
        signUp.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter First name", errorOf(signUp, R.id.input_first_name));
        assertEquals("Enter Email", errorOf(signUp, R.id.input_email));
        assertEquals("Enter Password", errorOf(signUp, R.id.input_password));
        fillSignUp(signUp, "Asha", "Rao", "asha@", "ab");
        signUp.findViewById(R.id.btnRegister).performClick();
        assertEquals("Invalid Email", errorOf(signUp, R.id.input_email));
        assertEquals("Password must be greater than 3 characters", errorOf(signUp, R.id.input_password));
        assertNull(shadowOf(app).getNextStartedActivity());

        String taken = userAtServer("First Owner", "secret");
        fillSignUp(signUp, "Asha", "Rao", taken, "secret2");
        signUp.findViewById(R.id.btnRegister).performClick();
        AppTest.waitFor(() -> "User Already Exists".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("LOGIN_STATUS", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String email = userAtServer("Dev Patel", "rightpw");
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Enter Email", errorOf(login, R.id.input_emai));
        type(login, R.id.input_emai, email);
        type(login, R.id.input_password, "wrongpw");
        login.findViewById(R.id.btnLogin).performClick();
        AppTest.waitFor(() -> "Email or password are incorrect".equals(ShadowToast.getTextOfLatestToast()));

        LoginWithPasswordActivity newer = start(LoginWithPasswordActivity.class, new Intent());
        type(newer, R.id.input_emai, email);
        type(newer, R.id.input_password, "wrongpw2");
        ShadowToast.reset();
        newer.findViewById(R.id.btn_signIn).performClick();
        AppTest.waitFor(() -> "Email or password are incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs.getBoolean("LOGIN_STATUS", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordForUnknownEmailShowsServerMessage() {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, new Intent());
        type(forgot, R.id.input_emai, newEmail("nobody"));
        forgot.findViewById(R.id.btnVerify).performClick();
        AppTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("User doesn't exist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void userBasicInfoRefusesShortUniqueName() {
        UserBasicInfoActivity info = start(UserBasicInfoActivity.class, new Intent().putExtra("INTENT_MOBILE_NUMBER", "9000000001"));
        fillBasicInfo(info, "short", "Kiran");
        info.findViewById(R.id.btn_Continue).performClick();
        assertEquals("User name must be 8 characters", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private static String newEmail(String tag) {
        return tag + System.nanoTime() + "@mail.example";
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return next;
    }

    private Intent waitForScreen(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        AppTest.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String errorOf(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** MainActivity's account tab while logged out shows the login dialog; one of its buttons is tapped. */
    private Intent fromLoginDialog(int button) {
        return fromLoginDialog(start(MainActivity.class, new Intent()), button);
    }

    private Intent fromLoginDialog(MainActivity main, int button) {
        main.findViewById(R.id.action_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue("the button shows no label", ((TextView) dialog.findViewById(button)).getText().length() > 0);
        dialog.findViewById(button).performClick();
        return nextStarted();
    }

    /** Logs in with e-mail and password on LoginActivity, which goes on to MainActivity. */
    private MainActivity logIn(LoginActivity login, String email, String pwd) {
        type(login, R.id.input_emai, email);
        type(login, R.id.input_password, pwd);
        login.findViewById(R.id.btnLogin).performClick();
        return start(MainActivity.class, waitForScreen(MainActivity.class));
    }

    /** The account tab's fragment once MainActivity has loaded it. */
    private static ProfileFragment profileShown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentByTag(main.ACCOUNT_FRAGMENT_TAG);
        assertNotNull("the account tab shows no profile", profile);
        return profile;
    }

    private static void fillSignUp(Activity a, String first, String last, String email, String pwd) {
        type(a, R.id.input_first_name, first);
        type(a, R.id.input_last_name, last);
        type(a, R.id.input_email, email);
        type(a, R.id.input_password, pwd);
    }

    private static void fillReset(Activity a, String code, String pwd) {
        type(a, R.id.et_Code, code);
        type(a, R.id.txtNewPassword, pwd);
        type(a, R.id.txtConfirmPassword, pwd);
    }

    private static void fillBasicInfo(UserBasicInfoActivity a, String unique, String display) {
        type(a, R.id.et_UserName, unique);
        type(a, R.id.et_DisplayName, display);
        a.findViewById(R.id.iv_female).performClick();
        ((Spinner) a.findViewById(R.id.spinner_showLanguages)).setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** LoginActivity → Forgot password → the server mails a code → ResetPasswordActivity for that e-mail. */
    private ResetPasswordActivity resetScreenFor(String email) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.forgotPwd).performClick();
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class, nextStarted());
        type(forgot, R.id.input_emai, email);
        forgot.findViewById(R.id.btnVerify).performClick();
        Intent reset = waitForScreen(ResetPasswordActivity.class);
        assertEquals(email, reset.getStringExtra("emailId"));
        return start(ResetPasswordActivity.class, reset);
    }

    /** A user signed up at the server through the app's own call. */
    private String userAtServer(String name, String pwd) throws Exception {
        String email = newEmail("user");
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setEmailAddress(email);
        user.setPassword(pwd);
        user.setLoginWith("Email");
        assertEquals("1", new JSONObject(new RequestService(app).loginOrSignUpServiceCall(user)).getString("Status"));
        return email;
    }

    private JSONObject profileAtServer(String email) throws Exception {
        JSONObject profile = new JSONObject(new RequestService(app).getUserProfileDetails(email));
        assertEquals(1, profile.getInt("Status"));
        return profile.getJSONObject("UserDetails");
    }

    private static String outboxCode(String email) throws Exception {
        JSONArray mails = new JSONObject(httpGet("https://api.backend.example/stub/outbox?to=" + email)).getJSONArray("Mails");
        return mails.getJSONObject(mails.length() - 1).getString("VeriCode");
    }

    /** A picture stored at the server's S3, served at the CDN URL the app builds. */
    private static String pictureAtServer(String name) throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        HttpURLConnection put = (HttpURLConnection) new URL("https://prirotix-user.s3.amazonaws.com/profilepic/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(png.toByteArray());
        }
        assertEquals(200, put.getResponseCode());
        return "http://cdn.example/profilepic/" + name;
    }

    private static String httpGet(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c.getResponseCode() != 200) return null;
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ Facebook, as the host hands its answers in

    /** LoginActivity's Facebook button; Facebook's login screen answers with a token, as FacebookActivity does. */
    private LoginActivity facebookLogin() throws Exception {
        SentGraphRequests.sent.clear();
        LoginActivity login = start(LoginActivity.class, new Intent());
        login.findViewById(R.id.fb_login_button).performClick();
        Intent facebook = nextStarted();
        Object request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token", "1234567890", "fbuser", Arrays.asList("email", "public_profile"), null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK, result);
        return login;
    }

    /** Facebook's Graph API answers the app's /me request (the one that asks for the e-mail). */
    private static void answerGraphMe(JSONObject me) {
        for (GraphRequest r : new ArrayList<>(SentGraphRequests.sent)) {
            if (String.valueOf(r.getParameters().getString("fields")).contains("email")) {
                r.getCallback().onCompleted(new GraphResponse(r, null, me.toString(), me));
                return;
            }
        }
        throw new AssertionError("the app sent no /me request");
    }

    /** Graph requests go to Facebook, which has no server here: they are kept for the test to answer. */
    @Implements(GraphRequest.class)
    public static class SentGraphRequests {
        static final List<GraphRequest> sent = new ArrayList<>();
        @RealObject
        GraphRequest real;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() {
            sent.add(real);
            return null;
        }
    }
}
