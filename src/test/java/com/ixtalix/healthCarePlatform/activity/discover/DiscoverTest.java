/*
 * Exercises the discover tab and the screens it opens: news, hospital notices, exam packages and
 * healthy-life answers, all filled from the test backend. Lists fill asynchronously. list waits
 * until a list holds an exact row count before handing it back. opened clicks an entry and returns
 * the class of the activity it started, consuming that intent. Two tests cover failure timing: a
 * backend that is down, and a news reply that comes after the screen is gone.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.ActIndex;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.commontools.ui.AutoListView;
import com.ixtalix.healthCarePlatform.service.DiscoverService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DiscoverTest extends Screens {

    private static ListView list(Activity activity, int id, int rows) throws Exception {
        ListView list = (ListView) activity.findViewById(id);
        // The wait is for an exact count, so a list that holds some other number of rows never
        // satisfies it.
        Backend.await(() -> rows(list) == rows);
        return list;
    }

    private static String opened(Activity activity, int entry) {
        activity.findViewById(entry).performClick();
        // getNextStartedActivity removes the intent it returns. If the click started nothing, it
        // returns null and this line throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void discoverTabShowsFeaturedNewsAndOpensItsEntries() throws Exception {
        ActIndex activity = open(ActIndex.class);
        tab(activity, 2);
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
        // The banner fills asynchronously with the two featured news items.
        Backend.await(() -> banner.getChildCount() == 2);
        String[] titles = {"春季流感防护指南", "家庭医生签约服务上线"};
        for (int i = 0; i < 2; i++) {
            banner.getChildAt(i).performClick();
            String page = page(shadowOf(activity).getNextStartedActivity());
            // Each banner item opens a page with the same heading line. Its address carries newsId
            // 1 or 2, in banner order, and the matching title.
            assertTrue(page.startsWith("热门资讯\n") && page.contains("newsId=" + (i + 1)) && page.contains(titles[i]));
        }

        assertEquals(NewsList.class.getName(), opened(activity, R.id.ll_news));
        assertEquals(NoticeHospitalList.class.getName(), opened(activity, R.id.ll_notice));
        assertEquals(GuideHospitalList.class.getName(), opened(activity, R.id.ll_guide));
        // While logged out, the plan entry leads to Login instead of its own screen.
        assertEquals(Login.class.getName(), opened(activity, R.id.ll_plan));
        activity.findViewById(R.id.ll_target).performClick();
        Intent knowledge = shadowOf(activity).getNextStartedActivity();
        assertEquals(Knowledge.class.getName(), knowledge.getComponent().getClassName());
        // The knowledge entry passes the library type "2" and its display name as string extras.
        assertEquals("2", knowledge.getStringExtra("type"));
        assertEquals("指标库", knowledge.getStringExtra("name"));
    }

    @Test
    public void newsListShowsTheNewsAndOpensOne() throws Exception {
        ListView list = list(open(NewsList.class), R.id.news_list_view, 2);
        assertEquals("家庭医生签约服务上线", text(row(list, 0), R.id.tv_title));
        String page = page(tap(list, 1));
        assertTrue(page.startsWith("新闻详情\n") && page.contains("勤洗手、常通风"));
    }

    @Test
    public void serverDownIsToldOnTheNewsList() throws Exception {
        // With the backend stopped, the news list shows the network error toast and stays empty.
        Backend.stop();
        NewsList activity = open(NewsList.class);
        Backend.await(() -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
        AutoListView list = (AutoListView) activity.findViewById(R.id.news_list_view);
        assertEquals(0, rows(list));

        Backend.start();
        // After the restart, an idle scroll state on the AutoListView triggers a reload that
        // brings the two rows.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Backend.await(() -> rows(list) == 2);
    }

    @Test
    public void newsAnsweredAfterLeavingIsDropped() throws Exception {
        // A controller is used so the activity can be paused, stopped and destroyed while the
        // banner view is still held.
        ActivityController<ActIndex> app = Robolectric.buildActivity(ActIndex.class).setup();
        app.get().findViewById(R.id.third).performClick();
        ViewGroup banner = (ViewGroup) app.get().findViewById(R.id.banner);
        app.pause().stop().destroy();
        // The news request runs again after destruction. The banner must still hold one child
        // rather than the two featured items, so a late reply is not applied to the gone screen.
        Backend.call(l -> new DiscoverService().getCommendNews(l));
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void noticesOfAHospital() throws Exception {
        ListView list = list(open(NoticeHospitalList.class), R.id.list_view, 2);
        assertEquals("四川大学华西医院", text(row(list, 0), R.id.tv_hospital_name));
        String page = page(tap(list, 0));
        // A notice page's address carries the hospital's addr id 115.
        assertTrue(page.startsWith("健康检查注意事项\n") && page.contains("addr=115") && page.contains("晚10点后禁食"));
    }

    @Test
    public void personalAndTeamPackages() throws Exception {
        ExaminationPackage activity = open(ExaminationPackage.class);
        ListView list = list(activity, R.id.package_list_view, 1);
        assertEquals("入职体检套餐", text(row(list, 0), R.id.tv_comboName));
        // The value checked is the female total price shown in the row.
        assertEquals("360.00", text(row(list, 0), R.id.tv_comboPriceTotalFemale));
        activity.findViewById(R.id.btn_team).performClick();
        // The team button swaps the list contents in place, so the test waits on the first row's
        // name.
        Backend.await(() -> text(row(list, 0), R.id.tv_comboName).equals("团体年度体检"));
        String page = page(tap(list, 0));
        assertTrue(page.startsWith("套餐详情\n") && page.contains("medicalPackageId=2") && page.contains("检验科：血常规"));
    }

    @Test
    public void healthyLifeArticlesAndQuestions() throws Exception {
        ListView list = list(open(HealthyAnswer.class), R.id.healthy_answer_list_view, 1);
        String page = page(tap(list, 0));
        assertTrue(page.contains("newsId=3") && page.contains("每天步行6000至10000步"));

        // The answer detail screen is opened with its category id as a string extra.
        Intent category = new Intent().putExtra("id", "1");
        ListView answers = list(open(HealthyAnswerDetail.class, category), R.id.listView, 2);
        assertEquals("体检前需要空腹吗？", text(row(answers, 0), R.id.tv_question));
        assertEquals("一般3至5个工作日，可在档案中查看。", text(row(answers, 1), R.id.tv_answer));
    }
}
