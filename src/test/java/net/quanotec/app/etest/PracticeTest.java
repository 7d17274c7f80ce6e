/*
 * Walks splash, categories, types and exams against the stub server, and checks what each screen
 * shows and what it leaves in Constants and the default preferences. Some tests take the network
 * or the server away to check notices and the screens built from saved JSON. The VIP gate is
 * checked by tapping a VIP exam before and after Constants.ACC_PURVIEW is set to 9.
 */
package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Exam;

/**
 * Splash, main screen, categories, types and exams against the stub server.
 */
public class PracticeTest extends AppHost {

	/**
	 * The Exam entity behind a list row.
	 */
	private static Exam exam(ListView list, int position) {
		return (Exam) list.getAdapter().getItem(position);
	}

	@Test
	public void splashOpensTheMainScreenWithTheServersCategories() throws Exception {
		StartActivity splash = start(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		// The splash opens the main screen from a timer, so this polls for up to 100 × 50 ms = 5
		// s.
		for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
		}
		MainActivity main = next(splash, MainActivity.class);
		final ListView categories = main.findViewById(R.id.lv_frg1);
		waitFor(() -> categories.getCount() == 2);
		assertEquals("Practice", ((TextView) main.findViewById(R.id.tv_title)).getText());
		assertTrue(prefs().getString("catesJson", "").contains("CET-6"));
	}

	@Test
	public void categoryTypeAndExamOpenTheAnswerScreen() throws Exception {
		AnswerActivity answer = openExam(0, 0, 0);
		assertEquals("CET-4 Listening, June 2024", ((TextView) answer.findViewById(R.id.tv1_answer)).getText());
		assertEquals("CET-4 Listening, June 2024", Constants.CACHES.MY_EXAMS.get(101).getName());
	}

	@Test
	public void vipExamShowsTheVipDialogWhileThePurviewIsNotNine() throws Exception {
		DetailActivity detail = openExams(0, 0);
		ListView exams = detail.findViewById(R.id.lv_detail);
		// Row 1 is a VIP exam; with the purview below 9 the tap shows the VIP dialog and starts
		// nothing.
		tap(exams, 1);
		assertEquals(1, exam(exams, 1).getVip());
		AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(vip.isShowing());
		assertNull(shadowOf(detail).getNextStartedActivity());
		click(vip.findViewById(R.id.btn2_prompt));
		assertFalse(vip.isShowing());

		// Purview 9 lets the same tap open the exam.
		Constants.ACC_PURVIEW = 9;
		tap(exams, 1);
		assertNotNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void offlineAnExamNotYetLoadedGivesNotice() throws Exception {
		DetailActivity detail = openExams(0, 1);
		// Exams (0, 1) were listed but none was opened, so offline there is no saved copy to show.
		offline(detail);
		tap((ListView) detail.findViewById(R.id.lv_detail), 0);
		assertEquals("Not downloaded yet: connect to a network first", toast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aSecondStartWithoutTheServerShowsWhatTheFirstSaved() throws Exception {
		// Opening (1, 1, 0) saves that category's types and exams; the server is stopped and the
		// caches cleared, so the second start can only read them back from the preferences.
		openExam(1, 1, 0);
		server.stop();
		Constants.CACHES.CLEAR();

		start(StartActivity.class, null);
		MainActivity main = start(MainActivity.class, null);
		ListView categories = main.findViewById(R.id.lv_frg1);
		assertEquals(2, categories.getCount());
		tap(categories, 1);
		ListActivity types = next(main, ListActivity.class);
		ListView typeList = types.findViewById(R.id.lv_list);
		assertEquals(2, typeList.getCount());
		tap(typeList, 1);
		DetailActivity detail = next(types, DetailActivity.class);
		ListView exams = detail.findViewById(R.id.lv_detail);
		assertEquals("CET-6 Vocabulary, June 2024", exam(exams, 0).getName());
		assertEquals(1, Constants.CACHES.SUBJECTS.get(202).size());
	}

	@Test
	public void everyScreenSignsTheDeviceInAndKeepsTheAccount() throws Exception {
		start(AboutActivity.class, null);
		// Sign-in runs in the background, so the nickname shows up in the preferences only after
		// its reply.
		waitFor(() -> prefs().getString(Constants.ACC_NIC_NAME, null) != null);
		String name = prefs().getString(Constants.ACC_NIC_NAME, null);
		int id = prefs().getInt(Constants.ACC_ID_NAME, -1);
		assertEquals(0, prefs().getInt(Constants.ACC_PURVIEW_NAME, -1));

		// Without the server, the next screen keeps the stored account.
		server.stop();
		// Nulled so that the assertion below proves the next screen reloaded the name from the
		// preferences.
		Constants.ACC_NAME = null;
		start(AboutActivity.class, null);
		// Lets the failed request return and its main-thread work run.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(name, Constants.ACC_NAME);
		assertEquals(id, Constants.ACC_ID);
	}
}
