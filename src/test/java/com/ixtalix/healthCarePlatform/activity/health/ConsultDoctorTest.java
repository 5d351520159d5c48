/*
 * Robolectric tests cover choosing a doctor, starting a consultation with a picture, and a
 * consultation begun from a report. These tests also hold the helpers AskTest shares. pickPicture
 * answers a gallery pick, and picture writes a small PNG to pick. asks and info read consultations
 * back from the server. Filters are set through the dropdowns with choose, and each test logs in
 * with its own number.
 */
package com.ixtalix.healthCarePlatform.activity.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.adapter.AskDetailAdapter;
import com.ixtalix.healthCarePlatform.model.MAsk;
import com.ixtalix.healthCarePlatform.model.MConsult;
import com.ixtalix.healthCarePlatform.service.AskService;
import com.ixtalix.healthCarePlatform.service.HealthyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The results of Backend.call come back as Object and are cast to lists and maps.
 */
@SuppressWarnings("unchecked")
public class ConsultDoctorTest extends Screens {

    @Test
    public void findsADoctorByHospitalDepartmentAndLevelAndOpensADoctorOrATeam() throws Exception {
        Backend.logIn("13800000011");
        ConsultChooseDoctorList page = open(ConsultChooseDoctorList.class);
        ListView list = (ListView) page.findViewById(R.id.listView);
        // Without filters, the list shows 4 entries, the team included.
        Backend.await(() -> rows(list) == 4);

        choose(page.findViewById(R.id.tv_depart), "内科", "内分泌科");
        // 内科 then 内分泌科 narrows the list to 1, and 全部 twice restores all 4.
        Backend.await(() -> rows(list) == 1);
        assertEquals("内分泌科", ((TextView) page.findViewById(R.id.tv_depart)).getText().toString());
        choose(page.findViewById(R.id.tv_depart), "全部", "全部");
        Backend.await(() -> rows(list) == 4);

        choose(page.findViewById(R.id.tv_level), "主任医师");
        // Level 主任医师 leaves 2 entries, 李明 among them.
        Backend.await(() -> rows(list) == 2);

        shadowOf(list).clickFirstItemContainingText("李明");
        ConsultDoctorDetail detail = next(page, ConsultDoctorDetail.class);
        // The detail fills in after a backend reply, so the wait is for a non-empty name.
        Backend.await(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        assertEquals("李明", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("主任医师", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());

        shadowOf(list).clickFirstItemContainingText("专家团队");
        ConsultTeamDoctorList team = next(page, ConsultTeamDoctorList.class);
        ListView teamList = (ListView) team.findViewById(R.id.list_view);
        Backend.await(() -> rows(teamList) == 3);

        choose(page.findViewById(R.id.tv_hospital), "成都市", "双流区", "空港医院");
        // With the level still at 主任医师, this hospital has no match. Setting the level back to 全部
        // leaves 1.
        Backend.await(() -> rows(list) == 0);
        assertEquals("四川大学华西空港医院", ((TextView) page.findViewById(R.id.tv_hospital)).getText().toString());
        choose(page.findViewById(R.id.tv_level), "全部");
        Backend.await(() -> rows(list) == 1);
    }

    /** Answers the gallery pick the screen has just started with a picture at this path. */
    static void pickPicture(Activity screen, String path) {
        // The hashCode of the path makes the fake content uri distinct for each path.
        Uri uri = Uri.parse("content://gallery/images/" + path.hashCode());
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // A single row whose DATA column is the path lets a screen that resolves the uri find the
        // file behind it.
        cursor.setResults(new Object[][]{{path}});
        shadowOf(screen.getContentResolver()).setCursor(uri, cursor);
        // This takes the pick request the screen started, so it only works after the pick button
        // was tapped.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static String picture(Activity screen) throws Exception {
        File file = new File(screen.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap is written as PNG to a fixed name in the cache directory. A second
            // call writes over the same file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The user's ongoing (1) or ended (2) consultations as the server lists them, newest first. */
    static List<MAsk> asks(int type) throws Exception {
        AskService service = new AskService();
        return (List<MAsk>) Backend.call(l -> {
            // getAskList takes no listener, so it is set on the service first. The list asked for
            // is page 1 of the given type.
            service.setResultListener(l);
            service.getAskList(1, type);
        });
    }

    static Map<String, Object> info(int consultId) throws Exception {
        return (Map<String, Object>) Backend.call(l -> new HealthyService().getConsultInfo(String.valueOf(consultId), 0, l));
    }

    @Test
    public void startsAConsultationWithADoctorAndAPicture() throws Exception {
        Backend.logIn("13800000012");
        ConsultChooseDoctorList page = open(ConsultChooseDoctorList.class);
        ListView list = (ListView) page.findViewById(R.id.listView);
        Backend.await(() -> rows(list) == 4);
        shadowOf(list).clickFirstItemContainingText("李明");
        ConsultDoctorDetail detail = next(page, ConsultDoctorDetail.class);
        Backend.await(() -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        detail.findViewById(R.id.btn_consult).performClick();
        AskBegin begin = next(detail, AskBegin.class);
        // The doctor chosen on the detail screen is carried into AskBegin.
        assertEquals("李明", ((TextView) begin.findViewById(R.id.tv_doctor)).getText().toString());

        type(begin, R.id.et_title, "血压偏高");
        type(begin, R.id.et_content, "最近血压 150/95，需要吃药吗？");
        // Picking the disease 高血压 fills in its department 内科 on its own.
        choose(begin.findViewById(R.id.tv_disease), "高血压", "内科");
        assertEquals("内科", ((TextView) begin.findViewById(R.id.tv_depart)).getText().toString());
        begin.findViewById(R.id.tv_pictures).performClick();
        pickPicture(begin, picture(begin));
        // After one picture is picked, the field shows the count.
        assertEquals("已选1张", ((TextView) begin.findViewById(R.id.tv_pictures)).getText().toString());
        begin.findViewById(R.id.btn_submit).performClick();
        Backend.await(begin::isFinishing);

        assertEquals("医生已接受您的咨询，请立即支付", ShadowToast.getTextOfLatestToast());
        // Submitting also closes the doctor detail and the chooser, and the chooser starts
        // AskList.
        assertTrue(detail.isFinishing() && page.isFinishing());
        Intent asks = shadowOf(page).getNextStartedActivity();
        assertEquals(AskList.class.getName(), asks.getComponent().getClassName());
        // The mask checks that the FLAG_FROM_BEGIN bit is set without requiring the other flag
        // bits to match.
        assertEquals(AskList.FLAG_FROM_BEGIN, asks.getFlags() & AskList.FLAG_FROM_BEGIN);
        MAsk held = asks(1).get(0);
        assertEquals("血压偏高", held.title);
        // The new consultation is accepted (status 20) and waits for payment.
        assertEquals(20, held.status);
        Map<String, Object> info = info(held.id);
        assertEquals("李明", info.get("doctorName"));
        MConsult first = (MConsult) ((List<?>) info.get("consultList")).get(0);
        assertEquals(1, first.attsList.size());
        // The picture goes out as the conversation's first entry, typed as a picture with one
        // attachment.
        assertEquals(Integer.valueOf(AskDetailAdapter.TYPE_PICTURE), first.type);
        // one order: the one AskBegin asks for
        assertEquals(1, ((Map<String, List<?>>) Backend.serverMap("tables")).get("orders").size());
    }

    @Test
    public void aConsultationFromAReportNeedsItsFieldsAndADepartment() throws Exception {
        Backend.logIn("13800000013");
        // Coming from a report, the screen gets an idRows extra and no doctor.
        Intent fromReport = new Intent(RuntimeEnvironment.getApplication(), AskBegin.class).putExtra("idRows", "7");
        AskBegin begin = Robolectric.buildActivity(AskBegin.class, fromReport.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)).setup().get();
        begin.findViewById(R.id.btn_submit).performClick();
        // Fields are checked in order: first the title, then the description, then disease or
        // department. Each submit shows only the first problem it finds.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(begin, R.id.et_title, "胆囊结石");
        begin.findViewById(R.id.btn_submit).performClick();
        assertEquals("请描述您的病情", ShadowToast.getTextOfLatestToast());
        type(begin, R.id.et_content, "体检发现胆囊结石，要手术吗？");
        begin.findViewById(R.id.btn_submit).performClick();
        Backend.await(() -> "请选择病种或科室".equals(ShadowToast.getTextOfLatestToast()));
        // A missing department keeps the screen open.
        assertTrue(!begin.isFinishing());

        choose(begin.findViewById(R.id.tv_depart), "外科", "普外科");
        begin.findViewById(R.id.btn_submit).performClick();
        Backend.await(begin::isFinishing);
        MAsk held = asks(1).get(0);
        Map<String, Object> info = info(held.id);
        // With no doctor chosen, the server gives the consultation to 张强 for the department 普外科.
        assertEquals("张强", info.get("doctorName"));
    }
}
