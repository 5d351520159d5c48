package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.model.MAsk;
import com.ixtalix.healthCarePlatform.model.MConsult;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.AskService;
import com.ixtalix.healthCarePlatform.service.HealthyService;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ConsultDoctorTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Runs a service call and returns what it answered (an Exception for an error). */
    static Object call(Consumer<OnResultListener> request) throws Exception {
        final Object[] answer = new Object[1];
        request.accept(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            @Override
            public void onError(String msg) {
                answer[0] = new Exception(msg);
            }
        });
        Backend.await(() -> answer[0] != null);
        return answer[0];
    }

    static void login(String mobile) throws Exception {
        UserService service = new UserService();
        MUser sent = (MUser) call(l -> {
            service.setResultListener(l);
            service.getSecurityCode(mobile, 1, 0);
        });
        call(l -> {
            service.setResultListener(l);
            service.userRegister(mobile, "secret1", "secret1", sent.securityCode);
        });
        call(l -> {
            service.setResultListener(l);
            service.userLogin(mobile, "secret1", null);
        });
    }

    static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the anchor and, in each popup list it opens in turn, the entry with the text. */
    static void choose(View anchor, String... texts) throws Exception {
        PopupWindow before = popup();
        anchor.performClick();
        Backend.await(() -> popup() != before);
        for (String text : texts) {
            View popup = popup().getContentView();
            shadowOf((ListView) popup.findViewById(R.id.pop_view)).clickFirstItemContainingText(text);
        }
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void findsADoctorByHospitalDepartmentAndLevelAndOpensADoctorOrATeam() throws Exception {
        login("13800000011");
        ConsultChooseDoctorList page = Robolectric.buildActivity(ConsultChooseDoctorList.class).setup().get();
        ListView list = (ListView) page.findViewById(R.id.listView);
        Backend.await(() -> rows(list) == 4);

        choose(page.findViewById(R.id.tv_depart), "内科", "内分泌科");
        Backend.await(() -> rows(list) == 1);
        assertEquals("内分泌科", ((TextView) page.findViewById(R.id.tv_depart)).getText().toString());
        choose(page.findViewById(R.id.tv_depart), "全部", "全部");
        Backend.await(() -> rows(list) == 4);

        choose(page.findViewById(R.id.tv_level), "主任医师");
        Backend.await(() -> rows(list) == 2);

        shadowOf(list).clickFirstItemContainingText("李明");
        ConsultDoctorDetail detail = next(page, ConsultDoctorDetail.class);
        Backend.await(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        assertEquals("李明", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("主任医师", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        shadowOf(list).clickFirstItemContainingText("专家团队");
        ConsultTeamDoctorList team = next(page, ConsultTeamDoctorList.class);
        ListView teamList = (ListView) team.findViewById(R.id.list_view);
        Backend.await(() -> rows(teamList) == 3);

        choose(page.findViewById(R.id.tv_hospital), "成都市", "双流区", "空港医院");
        Backend.await(() -> rows(list) == 0);
        assertEquals("四川大学华西空港医院", ((TextView) page.findViewById(R.id.tv_hospital)).getText().toString());
        choose(page.findViewById(R.id.tv_level), "全部");
        Backend.await(() -> rows(list) == 1);
    }
}
