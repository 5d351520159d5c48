/*
 * Tests the feedback screens with a test user logged in before each test. Suggestion checks its
 * fields in a fixed order and toasts the first problem without sending anything. A successful
 * submit toasts thanks and finishes the screen, and the entry then comes back from
 * UserService.getSuggestionList. SuggestList shows each entry's reply status and opens
 * SuggestDetail, which shows an answer written straight into the server's feedback table.
 */
package com.ixtalix.healthCarePlatform.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.model.MSuggestion;
import com.ixtalix.healthCarePlatform.service.UserService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class SuggestionTest extends Screens {

    /**
     * An ID number that IdcardValidator accepts. The same digits ending in 1 instead of X fail its
     * check character.
     */
    private static final String ID_CARD = "11010519491231002X";

    @Before
    public void logIn() throws Exception {
        Backend.logIn("13800000021");
    }

    /**
     * The toast is cleared first so that one left from an earlier submit cannot end the wait. The
     * latest toast after this click is returned.
     */
    private static String submit(Suggestion screen) throws Exception {
        ShadowToast.reset();
        screen.findViewById(R.id.btn_submit).performClick();
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submittedFeedbackIsStoredOnTheServer() throws Exception {
        Suggestion screen = Robolectric.buildActivity(Suggestion.class).setup().get();
        choose(screen.findViewById(R.id.rl_type), "其他意见");
        choose(screen.findViewById(R.id.rl_hospital), "四川大学华西医院");
        type(screen, R.id.et_real_name, "张三");
        type(screen, R.id.et_idcard, ID_CARD);
        type(screen, R.id.et_suggestion, "报告能否早点出来");
        assertEquals("提交成功，感谢您的反馈", submit(screen));
        assertTrue(screen.isFinishing());

        // Reads page 1 of the user's feedback; row 0 is the entry just sent.
        List<?> rows = (List<?>) Backend.call(l -> new UserService().getSuggestionList(1, l));
        MSuggestion sent = (MSuggestion) rows.get(0);
        assertEquals("其他意见", sent.type);
        assertEquals("报告能否早点出来", sent.content);
    }

    @Test
    public void eachMissingOrWrongFieldIsNamedBeforeAnythingIsSent() throws Exception {
        Suggestion screen = Robolectric.buildActivity(Suggestion.class).setup().get();
        // The checks run in this order: type, hospital, name, ID present, ID format, then content.
        // Each step fills one more field and expects the next message.
        assertEquals("请选择反馈类型", submit(screen));
        choose(screen.findViewById(R.id.rl_type), "其他意见");
        assertEquals("请选择医院", submit(screen));
        choose(screen.findViewById(R.id.rl_hospital), "四川大学华西医院");
        assertEquals("体检者姓名不能为空", submit(screen));
        type(screen, R.id.et_real_name, "张三");
        assertEquals("身份证号不能为空", submit(screen));
        type(screen, R.id.et_idcard, "110105194912310021");
        assertEquals("身份证格式不正确", submit(screen));
        type(screen, R.id.et_idcard, ID_CARD);
        assertEquals("反馈内容不能为空", submit(screen));

        // This type hides the content field and asks for a year instead, so the empty content no
        // longer blocks the submit.
        choose(screen.findViewById(R.id.rl_type), "体检报告问题");
        assertEquals(View.GONE, screen.findViewById(R.id.et_suggestion).getVisibility());
        assertEquals("请选择体检年度", submit(screen));
        choose(screen.findViewById(R.id.rl_year), "2020");
        assertEquals("提交成功，感谢您的反馈", submit(screen));
        List<?> rows = (List<?>) Backend.call(l -> new UserService().getSuggestionList(1, l));
        // Only the last submit reached the server, because each rejected one sent nothing.
        assertEquals(1, rows.size());
    }

    @Test
    public void theListOpensOneFeedbackWithItsReply() throws Exception {
        for (String text : new String[] {"第一条", "第二条"}) {
            // The two entries go straight through Backend.users, not through the screen.
            Backend.call(l -> Backend.users(l).submitSuggestionNew(3, "其他意见", null, "张三", ID_CARD, 115, text));
        }
        reply("第二条", "已安排专人处理", "2024-05-02 09:00");

        SuggestList list = Robolectric.buildActivity(SuggestList.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        Backend.await(() -> rows(rows) == 2);
        // The list has no window to lay it out, so it is measured and laid out by hand to give it
        // child rows to read and click.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        int first = rows.getHeaderViewsCount();
        // The first row shows as replied, so the answered second entry is listed ahead of the
        // first.
        assertEquals("已回复", ((TextView) rows.getChildAt(first).findViewById(R.id.item_status)).getText().toString());
        rows.performItemClick(rows.getChildAt(first), first, 0);

        SuggestDetail detail = next(list, SuggestDetail.class);
        // The detail fills in asynchronously, and a non-empty type field marks the load as done.
        Backend.await(() -> ((TextView) detail.findViewById(R.id.tv_type)).length() > 0);
        assertEquals("第二条", text(detail, R.id.tv_question));
        assertEquals("已回复", text(detail, R.id.tv_reply));
        assertEquals("已安排专人处理", text(detail, R.id.tv_content));
        assertEquals("2024-05-02 09:00", text(detail, R.id.tv_date_reply));

        // The next row is the unanswered first entry, whose reply block stays hidden.
        rows.performItemClick(rows.getChildAt(first + 1), first + 1, 1);
        SuggestDetail open = next(list, SuggestDetail.class);
        Backend.await(() -> ((TextView) open.findViewById(R.id.tv_type)).length() > 0);
        assertEquals("未回复", text(open, R.id.tv_reply));
        assertEquals(View.GONE, open.findViewById(R.id.ll_reply_content).getVisibility());
    }

    /** The platform's staff answer the feedback with the given text. */
    @SuppressWarnings("unchecked")
    private static void reply(String content, String answer, String time) throws Exception {
        // Writes into the rows of the feedback table that Backend.serverMap returns, matching on
        // content. Every row with that text gets the answer, and no match changes nothing.
        for (Map<String, Object> row : ((Map<String, List<Map<String, Object>>>) Backend.serverMap("tables")).get("feedback")) {
            if (content.equals(row.get("content"))) {
                row.put("answer", answer);
                row.put("answerTime", time);
            }
        }
    }
}
