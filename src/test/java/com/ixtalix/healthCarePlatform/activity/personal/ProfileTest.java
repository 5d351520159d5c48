package com.ixtalix.healthCarePlatform.activity.personal;

import static com.ixtalix.healthCarePlatform.activity.personal.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Bind a hospital, identity authentication and the profile screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MUser held() throws Exception {
        UserService s = new UserService();
        return (MUser) call(s, l -> s.getUserInfoById(Consts.userId));
    }

    @Test
    public void bindHospital() throws Exception {
        register("13800000021", "secret1");
        BindHospital bind = Robolectric.buildActivity(BindHospital.class).setup().get();
        ListView list = bind.findViewById(R.id.list_view);
        Backend.await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Backend.await(bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals(10, shadowOf(bind).getResultCode());
        assertEquals("四川大学华西空港医院", Consts.hospitalName);
        assertEquals("ok", login("13800000021", "secret1"));
        assertEquals(3, Consts.hospitalId);
    }

    @Test
    public void identityAuthentication() throws Exception {
        register("13800000022", "secret1");
        CompletePersonalInfo info = Robolectric.buildActivity(CompletePersonalInfo.class).setup().get();
        assertEquals("138****0022", text(info, R.id.tv_phone));
        assertEquals("请输入真实姓名", tapForToast(info, R.id.btn_submit));
        type(info, R.id.et_real_name, "张三");
        type(info, R.id.et_idcard, "510104198001011235");
        assertEquals("身份证格式不正确", tapForToast(info, R.id.btn_submit));
        assertNull(ShadowDialog.getLatestDialog());
        type(info, R.id.et_idcard, "510104198001011236");
        assertEquals("提交成功", tapForToast(info, R.id.btn_submit));
        assertTrue(info.isFinishing());
        assertEquals(1, Consts.authenticationFlag);
        assertEquals("510104198001011236", held().idCard);
    }

    @Test
    public void profileAddressAndCancel() throws Exception {
        register("13800000023", "secret1");
        UserService s = new UserService();
        call(s, l -> s.authentication("李四", "wu", "11010519491231002X", "SCHX", 115));
        PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
        Backend.await(() -> text(info, R.id.tv_real_name).equals("李四"));
        assertEquals("11010519491231002X", text(info, R.id.tv_idcard));
        assertEquals("13800000023", text(info, R.id.et_mobile));
        type(info, R.id.et_address, "成都市武侯区一环路");
        type(info, R.id.et_address_code, "610041");
        ((TopBar) info.findViewById(R.id.titlebar)).getRightTextView().performClick();
        Backend.await(info::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("成都市武侯区一环路", held().address);

        PersonalInfo again = Robolectric.buildActivity(PersonalInfo.class).setup().get();
        tap(again, R.id.ll_add_appeal);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        Backend.await(again::isFinishing);
        assertNull(Consts.userId);
        assertEquals("error:用户名或密码错误", login("13800000023", "secret1"));
    }

    @Test
    public void changeMobile() throws Exception {
        register("13800000024", "secret1");
        PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
        Backend.await(() -> text(info, R.id.et_mobile).equals("13800000024"));
        tap(info, R.id.ll_mobile);
        RegisterPhone old = next(info, RegisterPhone.class).get();
        tap(old, R.id.btn_get_security);
        RegisterSecurityCode oldCode = next(old, RegisterSecurityCode.class).get();
        type(oldCode, R.id.tv_security, sms("13800000024"));
        tap(oldCode, R.id.btn_submit);
        RegisterPhone fresh = next(oldCode, RegisterPhone.class).get();
        type(fresh, R.id.et_phone, "13800000025");
        tap(fresh, R.id.btn_get_security);
        RegisterSecurityCode code = next(fresh, RegisterSecurityCode.class).get();
        type(code, R.id.tv_security, sms("13800000025"));
        assertEquals("设置成功", tapForToast(code, R.id.btn_submit));
        assertTrue(old.isFinishing() && oldCode.isFinishing() && fresh.isFinishing() && code.isFinishing());
        assertEquals("ok", login("13800000025", "secret1"));
    }

    @Test
    public void expiredLoginOpensLogin() throws Exception {
        register("13800000026", "secret1");
        Consts.token = "gone";
        PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
        next(info, Login.class);
        CompletePersonalInfo complete = Robolectric.buildActivity(CompletePersonalInfo.class).setup().get();
        type(complete, R.id.et_real_name, "张三");
        type(complete, R.id.et_idcard, "510104198001011236");
        tap(complete, R.id.btn_submit);
        next(complete, Login.class);
    }
}
