/*
 * Robolectric tests of sign-up and sign-in on loginMain, and of what they leave in the LoginInfo
 * shared preferences. fill types a phone and password and clicks the register or login button; the
 * test then waits with idleUntil for the activity to finish or for a toast. On success loginMain
 * finishes and a new MainActivity shows the user in its drawer. A refusal leaves loginMain open
 * and LoginInfo empty.
 */
package com.vc.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.vc.app.userLogReg.loginMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends Host {

    static SharedPreferences loginInfo() {
        // Reads the test application's private LoginInfo file; the name must match the one the
        // login screen writes, or these checks see an empty file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
    }

    static void fill(loginMain login, String phone, String pwd, int button) {
        ((EditText) login.findViewById(R.id.phone_input)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd_input)).setText(pwd);
        // Both fields are set before the click, so the button acts on the new phone and password.
        login.findViewById(button).performClick();
    }

    @Test
    public void registerFromTheDrawerShowsTheUserAtHome() {
        MainActivity home = HomeTest.openHome();
        ((android.support.design.widget.NavigationView) home.findViewById(R.id.navigationView))
                .getHeaderView(0).findViewById(R.id.imageView3).performClick();
        loginMain login = next(home, loginMain.class);
        fill(login, "13900000001", "secret", R.id.reg_btn);
        // loginMain finishing marks the end of registration; only after that is the new
        // MainActivity looked up.
        idleUntil("the new home", login::isFinishing);
        MainActivity fresh = next(login, MainActivity.class);
        assertEquals("影迷1", HomeTest.drawerText(fresh, R.id.textView3));
        // The bonus shows up later than the name, so it is polled instead of asserted at once.
        idleUntil("the bonus", () -> HomeTest.drawerText(fresh, R.id.textView5).equals("5"));
    }

    @Test
    public void loginWithTheRightPasswordStoresLoginInfo() throws Exception {
        // The account is registered straight through the server, so only the login path goes
        // through the screen.
        post("userReg.php", "phone=13900000002&pwd=secret");
        loginMain login = Robolectric.buildActivity(loginMain.class).setup().get();
        fill(login, "13900000002", "secret", R.id.login_btn);
        idleUntil("the new home", login::isFinishing);
        next(login, MainActivity.class);
        // The default "0" would mean nothing was stored; the first account here gets id 1 and the
        // name 影迷1.
        assertEquals("1", loginInfo().getString("UserId", "0"));
        assertEquals("影迷1", loginInfo().getString("UserName", null));
    }

    @Test
    public void wrongPasswordAndTakenPhoneAreRefused() throws Exception {
        post("userReg.php", "phone=13900000003&pwd=secret");
        loginMain login = Robolectric.buildActivity(loginMain.class).setup().get();
        fill(login, "13900000003", "wrong", R.id.login_btn);
        idleUntil("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        fill(login, "13900000003", "other", R.id.reg_btn);
        // Registering a phone that is already taken is refused with its own toast, distinct from
        // the wrong-password one.
        idleUntil("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Neither refusal may store anything, so the preferences file has no keys at all.
        assertTrue(loginInfo().getAll().isEmpty());
    }
}
