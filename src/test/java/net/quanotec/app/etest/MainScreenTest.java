/*
 * Drives the main screen's three-page pager through its nav buttons, the back key and a result
 * handed back by a child screen. The My exams list is then checked against Constants.CACHES and
 * the default preferences: "examsJson" for the list and the exam's own key for its answers.
 * Helpers read a nav button's background colour and call a row's long-press listener and a dialog
 * button directly.
 */
package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import net.quanotec.app.etest.common.Constants;

/**
 * The main screen's pages and the my exams page, and what outlives a restart.
 */
public class MainScreenTest extends AppHost {

	/**
	 * Background colour of the given child of nav_main; it expects a ColorDrawable there, and an
	 * unselected button reads 0.
	 */
	static int highlighted(Activity activity, int button) {
		View view = ((ViewGroup) activity.findViewById(R.id.nav_main)).getChildAt(button);
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	@Test
	public void theNavButtonsTitleAndBackFollowThePage() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		ViewPager pager = main.findViewById(R.id.vp_main);
		nav(main, 2);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Settings", text(main, R.id.tv_title));
		int selected = main.getColor(R.color.nav_select_bg);
		assertEquals(selected, highlighted(main, 2));
		assertEquals(0, highlighted(main, 0));

		// Back on page 2 returns to page 0; back on page 0 asks whether to exit.
		main.onBackPressed();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(selected, highlighted(main, 0));
		main.onBackPressed();
		assertEquals("Exit the app?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aPageHandedBackByAChildScreenIsShown() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		nav(main, 2);
		click(main.findViewById(R.id.btn3_frg3));
		// The About intent was started for a result; the child is built from that intent, and its
		// result is handed back to main by receiveResult.
		Intent about = shadowOf(main).getNextStartedActivityForResult().intent;
		AboutActivity child = start(AboutActivity.class, about);
		assertEquals("About", text(child, R.id.tv_title));
		nav(child, 1);
		assertTrue(child.isFinishing());
		shadowOf(main).receiveResult(about, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
		assertEquals("My exams", text(main, R.id.tv_title));
	}

	@Test
	public void myExamsListsTheOpenedExamsReopensAndDeletesThem() throws Exception {
		// Two exams opened give the list two rows, in the order opened.
		openExam(0, 0, 0);
		openExam(0, 1, 0);
		MainActivity main = start(MainActivity.class, null);
		nav(main, 1);
		ListView list = main.findViewById(R.id.lv_frg2);
		assertEquals(2, list.getCount());
		tap(list, 1);
		AnswerActivity answer = next(main, AnswerActivity.class);
		assertEquals("CET-4 Reading, June 2024", text(answer, R.id.tv1_answer));

		// The categories page has saved both on resume.
		waitFor(() -> prefs().getString("examsJson", "").matches(".*Listening.*Reading.*"));
		longPress(list, 0);
		// The positive button deletes one row: Listening goes, and Reading (103) stays in the
		// cache and in "examsJson".
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		assertTrue(Constants.CACHES.MY_EXAMS.containsKey(103));
		assertTrue(prefs().getString("examsJson", "").contains("CET-4 Reading"));
		assertTrue(!prefs().getString("examsJson", "").contains("CET-4 Listening"));

		longPress(list, 0);
		// The neutral button empties the list, the cache and the saved JSON, leaving "[]".
		dialogButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(0, list.getCount());
		assertTrue(Constants.CACHES.MY_EXAMS.isEmpty());
		assertEquals("[]", prefs().getString("examsJson", null));
	}

	@Test
	public void answersAndMyExamsOutliveARestart() throws Exception {
		AnswerActivity answer = openExam(0, 1, 0);
		AnswerTest.choose(answer, 1);
		// The categories page saves them when it resumes.
		start(MainActivity.class, null);
		// The choice of option 1 is saved as answer "B" under the exam's key "103"; clearing the
		// caches then makes the splash restore all of it from the preferences.
		waitFor(() -> prefs().getString("103", "").contains("\"answer\":\"B\""));
		Constants.CACHES.CLEAR();

		start(StartActivity.class, null);
		assertEquals("CET-4 Reading, June 2024", Constants.CACHES.MY_EXAMS.get(103).getName());
		assertEquals("B", Constants.CACHES.RECORDS.get(103).get(1031).getAnswer());
		assertEquals(2, Constants.CACHES.RESOURCES.size());
	}

	/**
	 * Builds the row's view and calls the listener with the position as both position and id, as a
	 * list would pass them.
	 */
	private static void longPress(ListView list, int position) {
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		// Consumed, so the row's click does not follow.
		assertTrue(listener.onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position));
	}

	private static void dialogButton(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Runs what the button's handler posted, so the list and the preferences are updated
		// before the caller checks them.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
