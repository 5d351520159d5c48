package com.ixtalix.healthCarePlatform.activity.personal;

import static com.ixtalix.healthCarePlatform.activity.personal.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.commontools.utils.PreferenceUtils;
import com.ixtalix.healthCarePlatform.gesture.GestureLockActivity;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Register, log in, forgot password and change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void registerChainEndsWithGestureLock() throws Exception {
        RegisterPhone phone = Robolectric.buildActivity(RegisterPhone.class,
                new Intent().addFlags(RegisterPhone.REGISTER_FLAG)).setup().get();
        assertFalse(phone.findViewById(R.id.btn_get_security).isClickable());
        ((CheckBox) phone.findViewById(R.id.checkbox)).setChecked(true);
        ((CheckBox) phone.findViewById(R.id.privacybox)).setChecked(true);
        assertTrue(phone.findViewById(R.id.btn_get_security).isClickable());
        type(phone, R.id.et_phone, "13800000011");
        tap(phone, R.id.btn_get_security);

        RegisterSecurityCode code = next(phone, RegisterSecurityCode.class).get();
        String first = sms("13800000011");
        tap(code, R.id.btn_send_again);
        Backend.await(() -> !first.equals(sms("13800000011")));
        type(code, R.id.tv_security, first);
        tap(code, R.id.btn_submit);
        assertEquals("验证码错误", toast());
        Backend.await(() -> {
            type(code, R.id.tv_security, sms("13800000011"));
            tap(code, R.id.btn_submit);
            return shadowOf(code).peekNextStartedActivity() != null;
        });

        RegisterPassword password = next(code, RegisterPassword.class).get();
        type(password, R.id.et_password, "secret1");
        type(password, R.id.et_password_confirm, "secret1");
        tap(password, R.id.btn_submit);
        BindHospital bind = next(password, BindHospital.class).get();
        assertEquals("注册成功", toast());
        assertTrue(phone.isFinishing() && code.isFinishing() && password.isFinishing());

        ListView list = bind.findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() > 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityController<CompletePersonalInfo> info = next(bind, CompletePersonalInfo.class);
        assertTrue(bind.isFinishing());
        info.pause().stop();
        GestureLockActivity lock = next(info.get(), GestureLockActivity.class).get();
        draw(lock, 1, 2, 3, 6);
        draw(lock, 1, 2, 3, 6);
        assertTrue(lock.isFinishing());
        assertTrue(PreferenceUtils.getInstance("gesture").getPrefBoolean("isOpen", false));

        UserService.clearUserInfo();
        assertEquals("ok", login("13800000011", "secret1"));
    }
}
