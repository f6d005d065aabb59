/*
 * Robolectric test of the FAQ screen. The expandable list must show the checkout questions from
 * resources in order, and expanding a group must show its answer row. Clicking that row must log
 * an analytics event that names the question's index.
 */
package com.welvetix.checkout.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {

    @Test
    public void showsTheCheckoutQuestionsAndLogsTheChosenOne() {
        FAQActivity activity = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.list_faq);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> questions = Arrays.asList(activity.getResources().getStringArray(R.array.faq_group_checkout));
        String[] answers = activity.getResources().getStringArray(R.array.faq_children_checkout);

        assertEquals(questions.size(), adapter.getGroupCount());
        for (int i = 0; i < questions.size(); i++) {
            assertEquals(questions.get(i), adapter.getGroup(i));
        }
        // textView1 is expected hidden while the question list is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.textView1).getVisibility());

        // expandGroup returns true only when the group was collapsed. Idling the main looper lets
        // the list update before its rows are read.
        assertTrue(list.expandGroup(2));
        ShadowLooper.idleMainLooper();
        assertEquals(answers[2], adapter.getChild(2, 0));
        // The answer's position among all rows, groups and children together; it is also the
        // position used for the click below.
        int answerRow = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        // Laying out the list makes it create row views. getChildAt counts from the first visible
        // row, hence the subtraction.
        list.layout(0, 0, 480, 2000);
        View answerView = list.getChildAt(answerRow - list.getFirstVisiblePosition());
        assertEquals(answers[2], ((android.widget.TextView) answerView.findViewById(android.R.id.text1)).getText().toString());

        list.performItemClick(answerView, answerRow, adapter.getChildId(2, 0));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        Pair<String, Bundle> last = events.get(events.size() - 1);
        assertEquals("faq", last.first);
        assertEquals(2, last.second.getInt("selected_question", -1));
    }
}
