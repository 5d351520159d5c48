/*
 * Exercises the account screens against the test backend. Registration runs from phone to SMS
 * code, password and hospital binding, ending on the personal-info screen. Login falls back to a
 * picture code after failed attempts, and the tests also cover forgotten and changed passwords and
 * the gesture lock kept in the gesture preferences. Tests that need an account register their own
 * phone number. Results are checked on screen through toasts, visibility and finishing, and
 * through the backend's login helper, which returns ok or an error: text.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import static com.ixtalix.healthCarePlatform.Backend.login;
import static com.ixtalix.healthCarePlatform.Backend.picture;
import static com.ixtalix.healthCarePlatform.Backend.register;
import static com.ixtalix.healthCarePlatform.Backend.sms;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.gesture.GestureLockActivity;
import com.ixtalix.healthCarePlatform.gesture.GestureVerifyActivity;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Register, log in, forgot password, change password and the gesture lock. */
public class AccountTest extends Screens {

    /**
     * Reads the stored gesture as its point numbers joined into one string, so points 1, 4, 7, 8
     * read as 1478; an empty string means no gesture is stored.
     */
    private static String saved() {
        return PreferenceUtils.getInstance("gesture").getPrefString("gesturePsw", "");
    }

    /** Flips the settings switch, runs the screen it opens and hands its end back. */
    private static void flip(GuesturePckSetup setup, boolean on, int... gesture) throws Exception {
        ((CheckBox) setup.findViewById(R.id.switch_gesture)).setChecked(on);
        // The started-for-result intent is only peeked, so next can still take it, and is kept to
        // send the result back once the opened screen finishes.
        Intent sent = shadowOf(setup).peekNextStartedActivityForResult().intent;
        // Switching on opens the lock screen to draw a new gesture; switching off opens the verify
        // screen, which asks for the current gesture.
        Activity screen = next(setup, (Class<? extends Activity>) (on ? GestureLockActivity.class : GuestureChangeVerify.class));
        draw(screen, gesture);
        // A new gesture is drawn a second time to confirm it, while verifying needs a single
        // drawing.
        if (on) {
            draw(screen, gesture);
        }
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver a finished screen's result by itself, so RESULT_OK is
        // handed back here for the settings screen to act on.
        shadowOf(setup).receiveResult(sent, Activity.RESULT_OK, null);
    }

    @Test
    public void registerChainEndsWithGestureLock() throws Exception {
        // REGISTER_FLAG opens RegisterPhone for registration; forgotPasswordFromLogin reaches the
        // same screen from the login link instead.
        RegisterPhone phone = open(RegisterPhone.class, new Intent().addFlags(RegisterPhone.REGISTER_FLAG));
        // The get-code button stays unclickable until both the agreement box and the privacy box
        // are ticked.
        assertFalse(phone.findViewById(R.id.btn_get_security).isClickable());
        ((CheckBox) phone.findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) phone.findViewById(R.id.privacybox)).setChecked(true);
        assertTrue(phone.findViewById(R.id.btn_get_security).isClickable());
        type(phone, R.id.et_phone, "13800000011");
        tap(phone, R.id.btn_get_security);

        RegisterSecurityCode code = next(phone, RegisterSecurityCode.class);
        // sms reads the code the backend last sent to this phone. The resend replaces that code,
        // so the first one is refused afterwards.
        String first = sms("13800000011");
        tap(code, R.id.btn_send_again);
        // the screen holds the code the resend answered with
        Field held = RegisterSecurityCode.class.getDeclaredField("mRealSercurityCode");
        held.setAccessible(true);
        Backend.await(() -> !first.equals(held.get(code)));
        type(code, R.id.tv_security, first);
        assertEquals("验证码错误", tapForToast(code, R.id.btn_submit));
        // Retries typing the backend's latest code and submitting until some screen has been
        // started; each pass reads the code afresh.
        Backend.await(() -> {
            type(code, R.id.tv_security, sms("13800000011"));
            tap(code, R.id.btn_submit);
            return shadowOf(code).peekNextStartedActivity() != null;
        });

        RegisterPassword password = next(code, RegisterPassword.class);
        type(password, R.id.et_password, "secret1");
        type(password, R.id.et_password_confirm, "secret1");
        tap(password, R.id.btn_submit);
        BindHospital bind = next(password, BindHospital.class);
        assertEquals("注册成功", toast());
        // A finished registration closes all three earlier screens, leaving BindHospital on top.
        assertTrue(phone.isFinishing() && code.isFinishing() && password.isFinishing());

        ListView list = bind.findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() > 0);
        // Picking the first hospital binds it, finishes BindHospital and opens the personal-info
        // screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<CompletePersonalInfo> info = nextController(bind, CompletePersonalInfo.class);
        assertTrue(bind.isFinishing());
        // the appeal page opens with no gesture lock over it; leaving the screen sets the lock
        tap(info.get(), R.id.tv_appeal);
        // Stopping the screen while the appeal page is the started activity queues nothing after
        // it.
        info.pause().stop();
        assertEquals(Suggestion.class.getName(), started(info.get()));
        assertNull(shadowOf(info.get()).peekNextStartedActivity());
        // Coming back, pressing back and stopping again is what queues GestureLockActivity.
        info.restart().resume();
        info.get().onBackPressed();
        info.pause().stop();
        next(info.get(), GestureLockActivity.class);

        // The stored user is cleared, then the backend login checks that the account has the
        // password typed during registration.
        UserService.clearUserInfo();
        assertEquals("ok", login("13800000011", "secret1"));
    }

    @Test
    public void loginAsksForPictureCodeAndIsKept() throws Exception {
        register("13800000012", "secret1");
        UserService.clearUserInfo();
        Login login = open(Login.class);
        // An empty phone number is refused before any login attempt.
        assertEquals("请输入手机号码", tapForToast(login, R.id.btn_login));
        type(login, R.id.et_phone, "13800000012");
        type(login, R.id.et_password, "wrong12");
        // The picture-code row stays hidden before each of the first three wrong passwords and is
        // visible after the third.
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, login.findViewById(R.id.ll_authenticode).getVisibility());
            assertEquals("用户名或密码错误", tapForToast(login, R.id.btn_login));
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_authenticode).getVisibility());

        type(login, R.id.et_password, "secret1");
        // Once the row is shown, even the right password needs a code: an empty code is refused
        // with its own message, and a wrong code with 图片验证码错误.
        assertEquals("请输入验证码", tapForToast(login, R.id.btn_login));
        type(login, R.id.et_authenticode, "x");
        assertEquals("图片验证码错误", tapForToast(login, R.id.btn_login));
        // Tapping the image gets a new picture code, so the test waits until the backend's current
        // code for this phone changes, then types that new code.
        String shown = picture("13800000012");
        tap(login, R.id.iv_authenticode);
        Backend.await(() -> !shown.equals(picture("13800000012")));
        type(login, R.id.et_authenticode, picture("13800000012"));
        assertEquals("登录成功", tapForToast(login, R.id.btn_login));
        assertTrue(login.isFinishing());

        // With the in-memory user id cleared, replace returns true and brings the id back, showing
        // the login was kept.
        Consts.userId = null;
        assertTrue(UserService.replace());
        assertEquals("13800000012", Consts.userId);
    }

    @Test
    public void forgotPasswordFromLogin() throws Exception {
        register("13800000013", "secret1");
        UserService.clearUserInfo();
        Login login = open(Login.class);
        // The unregistered number typed on Login carries over to the reset screen, which refuses
        // it when a code is requested.
        type(login, R.id.et_phone, "13800000099");
        tap(login, R.id.tv_forget_password);
        RegisterPhone phone = next(login, RegisterPhone.class);
        assertEquals("该手机号未注册", tapForToast(phone, R.id.btn_get_security));
        type(phone, R.id.et_phone, "13800000013");
        tap(phone, R.id.btn_get_security);
        RegisterSecurityCode code = next(phone, RegisterSecurityCode.class);
        type(code, R.id.tv_security, sms("13800000013"));
        tap(code, R.id.btn_submit);
        RegisterPassword password = next(code, RegisterPassword.class);
        type(password, R.id.et_password, "newpass1");
        type(password, R.id.et_password_confirm, "newpass1");
        assertEquals("设置成功", tapForToast(password, R.id.btn_submit));
        // Idling the main looper lets the posted work run. The three reset screens then finish,
        // Login stays open, and no session is stored, since replace returns false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(phone.isFinishing() && code.isFinishing() && password.isFinishing());
        assertFalse(login.isFinishing() || UserService.replace());

        assertEquals("error:用户名或密码错误", login("13800000013", "secret1"));
        assertEquals("ok", login("13800000013", "newpass1"));
    }

    @Test
    public void passwordRules() throws Exception {
        // The password checks run in a fixed order: empty password, empty confirmation, a length
        // outside 6 to 16 (abc fails), then a mismatch.
        RegisterPassword password = open(RegisterPassword.class);
        assertEquals("请输入密码", tapForToast(password, R.id.btn_submit));
        type(password, R.id.et_password, "abc");
        assertEquals("请再次输入密码", tapForToast(password, R.id.btn_submit));
        type(password, R.id.et_password_confirm, "abc");
        assertEquals("密码长度为6-16位", tapForToast(password, R.id.btn_submit));
        type(password, R.id.et_password, "abcdef");
        assertEquals("两次输入的密码不一致", tapForToast(password, R.id.btn_submit));

        ChangePassword change = open(ChangePassword.class);
        // ChangePassword checks, in order, the old password, the new one and the confirmation for
        // emptiness, then whether the two new entries match.
        assertEquals("原密码不能为空！", tapForToast(change, R.id.btn_submit));
        type(change, R.id.et_old_password, "secret1");
        assertEquals("新密码不能为空！", tapForToast(change, R.id.btn_submit));
        type(change, R.id.et_password, "newpass1");
        assertEquals("确认新密码不能为空！", tapForToast(change, R.id.btn_submit));
        type(change, R.id.et_password_confirm, "newpass2");
        assertEquals("两次密码不一致", tapForToast(change, R.id.btn_submit));
    }

    @Test
    public void changePassword() throws Exception {
        register("13800000014", "secret1");
        ChangePassword change = open(ChangePassword.class);
        type(change, R.id.et_old_password, "wrong12");
        type(change, R.id.et_password, "newpass1");
        type(change, R.id.et_password_confirm, "newpass1");
        // A wrong old password passes the screen's checks but is refused (原密码错误). On success the
        // screen finishes, and only the new password logs in.
        assertEquals("原密码错误", tapForToast(change, R.id.btn_submit));
        type(change, R.id.et_old_password, "secret1");
        assertEquals("修改成功", tapForToast(change, R.id.btn_submit));
        assertTrue(change.isFinishing());
        assertEquals("error:用户名或密码错误", login("13800000014", "secret1"));
        assertEquals("ok", login("13800000014", "newpass1"));
    }

    @Test
    public void setVerifyChangeAndSwitchOff() throws Exception {
        register("13800000031", "secret1");
        GuesturePckSetup setup = open(GuesturePckSetup.class);
        View change = setup.findViewById(R.id.ll_pck_gesture);
        // The change-gesture row is hidden while no gesture is set and is shown once one is saved.
        assertEquals(View.GONE, change.getVisibility());
        flip(setup, true, 1, 4, 7, 8);
        assertEquals("1478", saved());
        assertEquals(View.VISIBLE, change.getVisibility());

        GestureVerifyActivity verify = open(GestureVerifyActivity.class);
        draw(verify, 1, 2, 3, 6);
        // The unlock screen counts down the tries left, four after one miss. The last test shows
        // that a fifth miss ends at Login.
        assertEquals("密码错误，还可以再输入4次", text(verify, R.id.text_tip));
        draw(verify, 1, 4, 7, 8);
        assertTrue(verify.isFinishing());

        tap(setup, R.id.ll_pck_gesture);
        // Changing a gesture first verifies the old one; a wrong drawing there only asks for a
        // redraw, and the right one opens the lock screen.
        GuestureChangeVerify old = next(setup, GuestureChangeVerify.class);
        draw(old, 1, 2, 3, 6);
        assertEquals("密码错误，请重新输入！", text(old, R.id.text_tip));
        draw(old, 1, 4, 7, 8);
        GestureLockActivity lock = next(old, GestureLockActivity.class);
        // Three points are refused. A confirmation that differs (3579 after 3578) restarts the
        // pair, so two matching 3578 drawings are needed before it is saved.
        draw(lock, 3, 5, 7);
        assertEquals("至少连接4个点，请重新绘制", text(lock, R.id.text_tip));
        draw(lock, 3, 5, 7, 8);
        draw(lock, 3, 5, 7, 9);
        assertEquals("与上次绘制不一致，请重新绘制", text(lock, R.id.text_tip));
        draw(lock, 3, 5, 7, 8);
        draw(lock, 3, 5, 7, 8);
        assertEquals("3578", saved());

        // Switching off verifies the current gesture, then clears the open flag and the stored
        // gesture, unchecks the switch and hides the change row.
        flip(setup, false, 3, 5, 7, 8);
        assertFalse(PreferenceUtils.getInstance("gesture").getPrefBoolean("isOpen", true));
        assertEquals("", saved());
        assertFalse(((CheckBox) setup.findViewById(R.id.switch_gesture)).isChecked());
        assertEquals(View.GONE, change.getVisibility());
    }

    @Test
    public void lockedOutOrLoggedOutGoesToLogin() throws Exception {
        // With nobody logged in, turning the switch on opens Login instead, and the switch goes
        // back to off.
        GuesturePckSetup setup = open(GuesturePckSetup.class);
        ((CheckBox) setup.findViewById(R.id.switch_gesture)).setChecked(true);
        next(setup, Login.class);
        assertFalse(((CheckBox) setup.findViewById(R.id.switch_gesture)).isChecked());

        register("13800000032", "secret1");
        // The lock is written into the preferences directly, so the verify screen has a gesture to
        // compare against.
        PreferenceUtils.getInstance("gesture").setPrefBoolean("isOpen", true);
        PreferenceUtils.getInstance("gesture").setPrefString("gesturePsw", "1478");
        GestureVerifyActivity verify = open(GestureVerifyActivity.class);
        // Five wrong drawings use up the tries. The screen then finishes, opens Login, clears the
        // user id and removes the stored gesture.
        for (int i = 0; i < 5; i++) {
            draw(verify, 1, 2, 3, 6);
        }
        next(verify, Login.class);
        assertTrue(verify.isFinishing());
        assertNull(Consts.userId);
        assertEquals("", saved());
    }
}
