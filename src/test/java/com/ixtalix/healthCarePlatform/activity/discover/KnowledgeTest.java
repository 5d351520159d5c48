/*
 * Covers the knowledge screens. Knowledge shows one library chosen by a type extra. KnowledgeBase
 * switches among three libraries with tab buttons. KnowledgeBaseSearch searches and keeps a
 * history of opened results. Each library view lists departments on the left and the chosen
 * department's entries on the right. Opening an entry starts a page whose address carries the
 * entry id and library type. The last test runs on a screen 140dp tall, where the department list
 * scrolls.
 */
package com.ixtalix.healthCarePlatform.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.R;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.commontools.ui.TopBar;
import com.ixtalix.healthCarePlatform.service.DiscoverService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class KnowledgeTest extends Screens {

    @Test
    public void browsesOneLibraryByCategory() throws Exception {
        // Type "1" selects the library shown here; the discover tab passes "2" for another one.
        Knowledge activity = open(Knowledge.class, new Intent().putExtra("type", "1").putExtra("name", "疾病库"));
        ListView left = (ListView) activity.findViewById(R.id.lv_depart_name);
        ListView right = (ListView) activity.findViewById(R.id.lv_depart_data);
        // Departments load asynchronously. Once they arrive, the right list already shows the
        // first department's entries.
        Backend.await(() -> rows(left) == 2);
        assertEquals("心血管内科", ((TextView) row(left, 0)).getText().toString());
        assertEquals("高血压", text(row(right, 0), R.id.tv_name));

        tap(left, 1);
        // The right list is checked only after the main looper has run 500 ms of posted work
        // following the department tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String page = page(tap(right, 0));
        assertTrue(page.startsWith("糖尿病\n") && page.contains("id=32&type=1") && page.contains("代谢性疾病"));

        ((TopBar) activity.findViewById(R.id.titlebar)).getRightTextView().performClick();
        // The title bar's right text opens the search screen.
        assertEquals(KnowledgeBaseSearch.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void browsesAllThreeLibrariesInTabs() throws Exception {
        KnowledgeBase activity = open(KnowledgeBase.class);
        ListView left = (ListView) activity.findViewById(R.id.lv_depart_name);
        ListView right = (ListView) activity.findViewById(R.id.lv_depart_data);
        Backend.await(() -> rows(left) == 2);
        assertEquals("高血压", text(row(right, 0), R.id.tv_name));

        // No wait follows the tab click. Both lists are expected to show the new library at once.
        activity.findViewById(R.id.btn_target).performClick();
        assertEquals("血常规", text(row(left, 0), R.id.tv_name));
        tap(left, 1);
        String page = page(tap(right, 0));
        assertTrue(page.startsWith("空腹血糖\n") && page.contains("id=42&type=2") && page.contains("3.9-6.1mmol/L"));

        activity.findViewById(R.id.btn_term).performClick();
        // The term library has a single department.
        assertEquals(1, rows(left));
        assertEquals("体重指数", text(row(right, 0), R.id.tv_name));
    }

    @Test
    public void searchesAndKeepsTheHistory() throws Exception {
        KnowledgeBaseSearch activity = open(KnowledgeBaseSearch.class);
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(0, rows(list));
        // With an empty keyword and no history there are no rows, only one footer view.
        assertEquals(1, list.getFooterViewsCount());

        ((EditText) activity.findViewById(R.id.keyword_edit)).setText("血");
        Backend.await(() -> rows(list) == 2);
        // Once results arrive, the footer is removed and the clear button shows.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_clear).getVisibility());
        assertEquals(R.drawable.btn_back, shadowOf(((ImageView) activity.findViewById(R.id.back)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_clear, shadowOf(((ImageView) activity.findViewById(R.id.iv_clear)).getDrawable()).getCreatedFromResId());
        String page = page(tap(list, 1));
        assertTrue(page.startsWith("空腹血糖\n") && page.contains("id=42&type=2"));
        // Results are opened in the order 1 then 0. On reopening, the history lists the one opened
        // last first, so row 1 holds the id=42 entry.
        tap(list, 0);

        activity = open(KnowledgeBaseSearch.class);
        ListView history = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(2, rows(history));
        assertEquals("高血压", text(row(history, 0), R.id.item_name));
        assertTrue(tap(history, 1).getStringExtra("url").contains("id=42&type=2"));
        // Position rows(history) is just past the last row, which is the footer. Tapping it
        // empties the history.
        tap(history, rows(history));
        assertEquals(0, rows(history));

        EditText keyword = (EditText) activity.findViewById(R.id.keyword_edit);
        // Typing and then clearing the keyword returns to the history view. The Backend.call after
        // it lets any pending reply come in, and the history must still have no rows.
        keyword.setText("血");
        keyword.setText("");
        Backend.call(l -> new DiscoverService().getCommendNews(l));
        assertEquals(0, rows(history));
    }

    /** On a short screen the department list shows one row and scrolls. */
    @Test
    @Config(qualifiers = "h140dp")
    public void highlightsTheTappedDepartmentOnAScrolledList() throws Exception {
        KnowledgeBase activity = open(KnowledgeBase.class);
        ListView left = (ListView) activity.findViewById(R.id.lv_depart_name);
        Backend.await(() -> rows(left) == 2);
        // setSelection(1) scrolls so the second department is the first visible child.
        // getChildAt(0) is then the row for data position 1.
        left.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        View shown = left.getChildAt(0);
        // The click names position 1 together with child view 0. The highlight must land on that
        // visible view, which shows the second department.
        left.performItemClick(shown, 1, 1);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_left).getVisibility());
        assertEquals("内分泌科", text(shown, R.id.tv_name));
    }
}
