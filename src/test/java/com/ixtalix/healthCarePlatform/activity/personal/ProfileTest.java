/*
 * Covers binding a hospital, identity authentication, editing and cancelling the profile, changing
 * the mobile number, and the logged-in and logged-out states of the Personal tab. Each test
 * registers its own phone number. Some server-side state is prepared directly through call with
 * the users(l) client rather than through screens. Checks read the static Consts fields, the
 * toasts, the backend login helper, and the user record that held fetches from the server.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import static com.ixtalix.healthCarePlatform.Backend.call;
import static com.ixtalix.healthCarePlatform.Backend.login;
import static com.ixtalix.healthCarePlatform.Backend.register;
import static com.ixtalix.healthCarePlatform.Backend.sms;
import static com.ixtalix.healthCarePlatform.Backend.users;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.common.PushService;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Bind a hospital, identity authentication, the profile screen and the Personal tab. */
public class ProfileTest extends Screens {

    /**
     * Fetches the record for Consts.userId from the backend, so saved fields are compared with
     * what the server stored rather than with what a screen shows.
     */
    private static MUser held() throws Exception {
        return (MUser) call(l -> users(l).getUserInfoById(Consts.userId));
    }

    @Test
    public void bindHospital() throws Exception {
        register("13800000021", "secret1");
        BindHospital bind = open(BindHospital.class);
        ListView list = bind.findViewById(R.id.list_view);
        // The list offers two hospitals. Picking the second finishes the screen and sets
        // Consts.hospitalName, and a fresh login then reports hospital id 3.
        Backend.await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Backend.await(bind::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals("四川大学华西空港医院", Consts.hospitalName);
        assertEquals("ok", login("13800000021", "secret1"));
        assertEquals(3, Consts.hospitalId);
    }

    @Test
    public void identityAuthentication() throws Exception {
        register("13800000022", "secret1");
        CompletePersonalInfo info = open(CompletePersonalInfo.class);
        // The phone number is shown masked, keeping its first three and last four digits.
        assertEquals("138****0022", text(info, R.id.tv_phone));
        // An empty name is refused. A full submit finishes the screen, sets
        // Consts.authenticationFlag to 1 and stores the id number on the server.
        assertEquals("请输入真实姓名", tapForToast(info, R.id.btn_submit));
        type(info, R.id.et_real_name, "张三");
        type(info, R.id.et_idcard, "510104198001011236");
        assertEquals("提交成功", tapForToast(info, R.id.btn_submit));
        assertTrue(info.isFinishing());
        assertEquals(1, Consts.authenticationFlag);
        assertEquals("510104198001011236", held().idCard);
    }

    @Test
    public void profileAddressAndCancel() throws Exception {
        register("13800000023", "secret1");
        // Authenticates through the backend client, so the profile screen has a name and id number
        // to load.
        call(l -> users(l).authentication("李四", "wu", "11010519491231002X", "SCHX", 115));
        PersonalInfo info = open(PersonalInfo.class);
        Backend.await(() -> text(info, R.id.tv_real_name).equals("李四"));
        assertEquals("11010519491231002X", text(info, R.id.tv_idcard));
        assertEquals("13800000023", text(info, R.id.et_mobile));
        type(info, R.id.et_address, "成都市武侯区一环路");
        type(info, R.id.et_address_code, "610041");
        ((TopBar) info.findViewById(R.id.titlebar)).getRightTextView().performClick();
        Backend.await(info::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("成都市武侯区一环路", held().address);

        PersonalInfo again = open(PersonalInfo.class);
        // The appeal row opens a confirmation dialog. Confirming finishes the screen and clears
        // Consts.userId, and the old password no longer logs in.
        tap(again, R.id.ll_add_appeal);
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        Backend.await(again::isFinishing);
        assertNull(Consts.userId);
        assertEquals("error:用户名或密码错误", login("13800000023", "secret1"));
    }

    @Test
    public void changeMobile() throws Exception {
        register("13800000024", "secret1");
        PersonalInfo info = open(PersonalInfo.class);
        Backend.await(() -> text(info, R.id.et_mobile).equals("13800000024"));
        // Changing the number takes two rounds of phone and SMS code: the current number is
        // confirmed first, then the new one. The final submit finishes all four screens, and the
        // same password then logs in with the new number.
        tap(info, R.id.ll_mobile);
        RegisterPhone old = next(info, RegisterPhone.class);
        tap(old, R.id.btn_get_security);
        RegisterSecurityCode oldCode = next(old, RegisterSecurityCode.class);
        type(oldCode, R.id.tv_security, sms("13800000024"));
        tap(oldCode, R.id.btn_submit);
        RegisterPhone fresh = next(oldCode, RegisterPhone.class);
        type(fresh, R.id.et_phone, "13800000025");
        tap(fresh, R.id.btn_get_security);
        RegisterSecurityCode code = next(fresh, RegisterSecurityCode.class);
        type(code, R.id.tv_security, sms("13800000025"));
        assertEquals("设置成功", tapForToast(code, R.id.btn_submit));
        assertTrue(old.isFinishing() && oldCode.isFinishing() && fresh.isFinishing() && code.isFinishing());
        assertEquals("ok", login("13800000025", "secret1"));
    }

    @Test
    public void expiredLoginOpensLogin() throws Exception {
        register("13800000026", "secret1");
        // With an invalid token, the profile screen goes to Login.
        Consts.token = "gone";
        PersonalInfo info = open(PersonalInfo.class);
        next(info, Login.class);
    }

    @Test
    public void logInFromTabShowsServerDataAndLogOutClears() throws Exception {
        register("13800000041", "secret1");
        call(l -> users(l).authentication("王五", "wu", "11010519491231002X", "SCHX", 115));
        // Creates an order on the server and marks it paid, so the account has a membership. The
        // trade number is the text between out_trade_no= and the first & of the returned string.
        Object order = call(l -> users(l).payAlipStoreFee("1", "12", "99.00", l));
        backend.Server.markPaid(String.valueOf(order).replaceAll("^out_trade_no=([^&]*).*", "$1"));
        // Clearing the user means ActIndex opens logged out, while the server keeps the account
        // data prepared above.
        UserService.clearUserInfo();

        ActivityController<ActIndex> index = Robolectric.buildActivity(ActIndex.class).setup();
        View tab = tab(index.get(), 3);
        // Logged out, the tab shows the login prompt and hides both the logout row and the
        // membership row.
        assertEquals("未登录，点击登录", text(tab, R.id.tv_name));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_logout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_vip).getVisibility());

        tab.findViewById(R.id.tv_name).performClick();
        Login login = next(index.get(), Login.class);
        type(login, R.id.et_phone, "13800000041");
        type(login, R.id.et_password, "secret1");
        // Logging in from the tab also starts PushService.
        tapForToast(login, R.id.btn_login);
        Intent push = shadowOf(login).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());

        // The tab refreshes on resume. Waiting for the membership end-date prefix shows that the
        // server data has arrived.
        index.pause().resume();
        Backend.await(() -> text(tab, R.id.tv_dealine).startsWith("（会员截至："));
        assertEquals("王五", text(tab, R.id.tv_name));
        assertEquals("(四川大学华西医院)", text(tab, R.id.tv_hospital_name));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_vip).getVisibility());

        // Logging out through the dialog restores the logged-out label, hides logout, empties the
        // end date, and leaves nothing for replace to restore.
        tab.findViewById(R.id.ll_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_dialog_ok).performClick();
        assertEquals("未登录，点击登录", text(tab, R.id.tv_name));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_logout).getVisibility());
        assertEquals("", text(tab, R.id.tv_dealine));
        assertFalse(UserService.replace());
    }
}
