/*
 * Checks the report screens: a single report page in Conclution, choosing and comparing two
 * reports in ReportCompare and ReportCompareDetail, and one indicator's trend in
 * ReportAnalysisList and ReportAnalysis. Most tests first run on sample data while logged out.
 * They then log in and bind a card with ArchiveTest.verify to reach the user's own reports, whose
 * ids (101, 102) and page addresses differ from the samples' (1, 2, 3). Pages are read out of
 * their WebViews with page. tapLink follows a link inside a page by handing it to the screen's own
 * WebViewClient and reports which activity that started.
 */
package com.ixtalix.healthCarePlatform.activity.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.activity.health.AskBegin;
import com.ixtalix.healthCarePlatform.activity.personal.Login;
import com.ixtalix.healthCarePlatform.activity.personal.VipPayMember;
import com.ixtalix.healthCarePlatform.common.Consts;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends Screens {

    /** Taps the page's link whose address holds the text; answers the screen it opened. */
    private static String tapLink(Activity activity, int webView, String page, String part) throws Exception {
        // Group 1 captures the whole href value around the given part. For part "btn_vip" it
        // matches href="…btn_vip…" and yields the address without its quotes. Pattern.quote keeps
        // the dot in "consultation.action" literal.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(page);
        assertTrue(part, m.find());
        WebView view = (WebView) activity.findViewById(webView);
        // A relative href is resolved against the address the WebView last loaded, as a browser
        // resolves it, before it reaches the client.
        String link = new URL(new URL(shadowOf(view).getLastLoadedUrl()), m.group(1)).toString();
        // shouldOverrideUrlLoading is where the screen decides which activity a link starts. The
        // started intent is read right after.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Joins the class name and the idRows extra so one string can be compared. An absent extra
        // appears as "null".
        return next.getComponent().getClassName() + "?idRows=" + next.getStringExtra("idRows");
    }

    private static Conclution report(int idRow) {
        // Every report here is opened with examType 1; only idRow changes between cases.
        return open(Conclution.class, new Intent().putExtra("idRow", idRow).putExtra("examType", 1));
    }

    @Test
    public void conclusionShowsTheReportWithItsLinks() throws Exception {
        Conclution sample = report(1);
        String page = page(sample, R.id.wv_archive);
        assertTrue(page.contains("type=exam_result&ids=1") && page.contains("空腹血糖偏高"));
        assertEquals(View.VISIBLE, sample.findViewById(R.id.archive_example).getVisibility());
        // Logged out, the consultation link on a sample report leads to Login.
        assertTrue(tapLink(sample, R.id.wv_archive, page, "consultation.action").startsWith(Login.class.getName()));

        Backend.logIn("13800000021");
        sample = report(1);
        assertEquals(AskBegin.class.getName() + "?idRows=1", tapLink(sample, R.id.wv_archive, page(sample, R.id.wv_archive), "consultation.action"));
        WebView web = (WebView) sample.findViewById(R.id.wv_archive);
        // The address has an empty forwardedId and a forwardedName with no "=". forwardedName must
        // reach AskBegin as absent (null), while idRows still reads "1".
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/healthy/consultation.action?idRows=1&forwardedId=&forwardedName");
        Intent ask = shadowOf(sample).getNextStartedActivity();
        assertEquals("1", ask.getStringExtra("idRows"));
        assertNull(ask.getStringExtra("forwardedName"));

        ArchiveTest.verify();
        Conclution own = report(101);
        page = page(own, R.id.wv_archive);
        // The bound user's report page comes from the suggestion action with idRow and
        // Consts.userId, and the sample marker is hidden.
        assertTrue(page.contains("html_getExamSuggestionHtml.action?idRow=101&userId=" + Consts.userId) && page.contains("血压偏高"));
        assertEquals(View.GONE, own.findViewById(R.id.archive_example).getVisibility());
        assertTrue(tapLink(own, R.id.wv_archive, page, "btn_vip").startsWith(VipPayMember.class.getName()));

        // The test also needs a Conclution started with no extras at all to set up and be
        // destroyed without throwing.
        Robolectric.buildActivity(Conclution.class).setup().destroy();
    }

    /**
     * Clicks the checkbox in each listed row, in the order given.
     */
    private static void check(ListView list, int... rows) {
        for (int i : rows) {
            row(list, i).findViewById(R.id.cb_check).performClick();
        }
    }

    @Test
    public void comparesTwoSampleReports() throws Exception {
        ReportCompare activity = open(ReportCompare.class);
        ListView list = (ListView) activity.findViewById(R.id.archive_list_view);
        View compare = activity.findViewById(R.id.btn_compare);
        assertEquals(2, rows(list));
        check(list, 0);
        // With one report checked, the compare button is not clickable.
        assertFalse(compare.isClickable());
        check(list, 1);
        compare.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        String page = page(open(ReportCompareDetail.class, detail), R.id.wv_compare);
        // The detail page names both sample ids in the order 1,2 and shows both report titles.
        assertTrue(page.contains("type=exam_compare&ids=1,2") && page.contains("2014-04-18 体检报告") && page.contains("2012-12-21 体检报告"));
    }

    @Test
    public void comparesTwoOwnReportsOfOneHospital() throws Exception {
        Backend.logIn("13800000022");
        ArchiveTest.verify();
        ReportCompare activity = open(ReportCompare.class);
        ListView list = (ListView) activity.findViewById(R.id.archive_list_view);
        View compare = activity.findViewById(R.id.btn_compare);
        Backend.await(() -> rows(list) == 3);
        // Checking all three own reports and pressing compare gives a toast asking for exactly
        // two, and no screen opens.
        check(list, 0, 1, 2);
        compare.performClick();
        assertEquals("请选择两份报告进行对比", ShadowToast.getTextOfLatestToast());

        // The arrow next to the hospital filter starts as the downward icon.
        assertEquals(R.drawable.icon_down, shadowOf(((ImageView) activity.findViewById(R.id.iv_bottom)).getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.iv_bottom).performClick();
        Backend.await(() -> popup() != null);
        ListView hospitals = (ListView) popup().getContentView().findViewById(R.id.pop_view);
        assertEquals(2, rows(hospitals));
        // The test does not rely on the popup's row order. It picks whichever row has item_id "3",
        // position 0 or 1.
        int airport = "3".equals(text(row(hospitals, 0), R.id.item_id)) ? 0 : 1;
        hospitals.performItemClick(row(hospitals, airport), airport, airport);
        // Filtering to that hospital leaves two own reports. The compare below uses both of them.
        Backend.await(() -> rows(list) == 2);
        assertEquals("四川大学华西空港医院", text(row(list, 1), R.id.archive_item_hospital));
        check(list, 0, 1);
        compare.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        String page = page(open(ReportCompareDetail.class, detail), R.id.wv_compare);
        // The compare page address carries both own report ids, as reportId1 and reportId2, and
        // the current user id.
        assertTrue(page.contains("reportId1=102&reportId2=101&userId=" + Consts.userId));
        assertTrue(page.contains("2024-05-12 体检报告") && page.contains("2023-05-10 体检报告"));
    }

    private static Intent tapChild(ExpandableListView list, int group, int child) {
        // performItemClick on an ExpandableListView needs the flat list position. The packed child
        // position is turned into it first. The view passed is a fresh child view from the
        // adapter.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), pos, 0);
        // Returns the Intent the hosting activity started, or null if the click started none.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private static ExpandableListView indicators() throws Exception {
        ReportAnalysisList activity = open(ReportAnalysisList.class);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listView);
        // Indicator groups load asynchronously, so the helper waits until the adapter has two
        // groups.
        Backend.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        return list;
    }

    @Test
    public void trendOfOneIndicator() throws Exception {
        ExpandableListView list = indicators();
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // In the sample data, group 1 child 0 is the indicator whose title extra the next line
        // checks. Group 0 has two children.
        Intent trend = tapChild(list, 1, 0);
        assertEquals("空腹血糖", trend.getStringExtra("title"));
        String page = page(open(ReportAnalysis.class, trend), R.id.webview);
        assertTrue(page.contains("type=analysis&ids=3") && page.contains("<td>2014-04-18</td><td>6.8</td>"));

        Backend.logIn("13800000023");
        ArchiveTest.verify();
        // indicators() opens a fresh list after login, so the groups come from the bound user's
        // data.
        trend = tapChild(indicators(), 0, 0);
        ReportAnalysis shown = open(ReportAnalysis.class, trend);
        page = page(shown, R.id.webview);
        // The own trend page comes from the trend action with hospitalId 3 and id 1. Its VIP link
        // leads to VipPayMember.
        assertTrue(page.contains("html_trendAnalysisHtml.action?hospitalId=3&id=1"));
        assertTrue(tapLink(shown, R.id.webview, page, "btn_vip").startsWith(VipPayMember.class.getName()));
    }
}
