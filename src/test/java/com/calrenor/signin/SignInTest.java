package com.calrenor.signin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.calrenor.AppDriver;
import com.calrenor.R;
import com.calrenor.activities.DashBoard;
import com.calrenor.activities.Home;
import com.calrenor.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static Login openLogin() {
        AppDriver.server();
        Home home = AppDriver.launch(Home.class, new Intent(RuntimeEnvironment.getApplication(), Home.class));
        home.findViewById(R.id.login_button).performClick();
        return AppDriver.follow(home, Login.class);
    }

    private static void typeAndLogin(Login login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Waits for an alert (not the loading dialog) and returns its message. */
    private static String alertMessage() {
        AppDriver.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void loginWithPasswordOpensDashboard() {
        Login login = openLogin();
        typeAndLogin(login, "user@example.com", "Passw0rd!");
        AppDriver.follow(login, DashBoard.class);
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        Login login = openLogin();
        typeAndLogin(login, "user@example.com", "wrong");
        assertEquals("The e-mail address or password is incorrect.", alertMessage());
    }
}
