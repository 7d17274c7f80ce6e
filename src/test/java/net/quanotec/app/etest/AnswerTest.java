/*
 * Drives the answer screen with the taps a user makes: openExam(category, type, exam) walks
 * categories, types and exams, and next() starts whichever activity the current one asked for, so
 * each test follows the app's own hand-offs. The tests check recording a choice, stopping at the
 * ends, the parts each question type shows, the analysis toggle, the answer sheet, the score with
 * its review, and loading an exam once the server is back.
 */
package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;

import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Record;
import stub.StubServer;

/**
 * Answering, the answer sheet, the score and the review.
 */
public class AnswerTest extends AppHost {

	/**
	 * These are indices into nav_main's children, so reordering the layout's buttons must be
	 * mirrored here.
	 */
	static final int PREVIOUS = 0, FLAG = 1, SCORE = 2, NEXT = 3;

	/**
	 * Option n is the radio group's nth child; click() idles the looper, so the record is written
	 * before the caller goes on.
	 */
	static void choose(Activity answer, int option) {
		click(((ViewGroup) answer.findViewById(R.id.radioGroup_answer)).getChildAt(option));
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The drawables that the grid's cells were given, in order. */
	static void assertCells(Activity activity, int... drawables) {
		GridView grid = activity.findViewById(R.id.gv_sheet);
		assertEquals(drawables.length, grid.getCount());
		for (int i = 0; i < drawables.length; i++) {
			View view = grid.getAdapter().getView(i, null, grid);
			// Robolectric's shadow gives the resource id a drawable was created from, so each
			// cell's state is compared by drawable id.
			assertEquals(drawables[i], shadowOf(view.getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void aChoiceIsRecordedAndRightWhenItIsTheSubjectsText() throws Exception {
		AnswerActivity answer = openExam(0, 1, 0);
		nav(answer, NEXT);
		assertEquals("Tom gets up at six o'clock.\nHe walks to school because he likes the fresh air.\n"
				+ "2.Why does Tom walk to school?", text(answer, R.id.tv3_answer));
		ViewGroup options = answer.findViewById(R.id.radioGroup_answer);
		assertEquals("D.He likes the fresh air", ((TextView) options.getChildAt(3)).getText());

		choose(answer, 3);
		// Records are keyed by exam id, then by subject id; 1032 is the second question of exam
		// 103, and its right letter is D.
		Record record = Constants.CACHES.RECORDS.get(103).get(1032);
		assertEquals("D", record.getAnswer());
		assertTrue(record.isCorrect());
		// The same record object is updated in place, so picking A makes the earlier reference
		// read wrong.
		choose(answer, 0);
		assertFalse(record.isCorrect());

		// Leaving and coming back redraws the question from its record, which must check option A
		// again.
		nav(answer, PREVIOUS);
		nav(answer, NEXT);
		assertTrue(((android.widget.RadioButton) options.getChildAt(0)).isChecked());
	}

	@Test
	public void theEndsShowTheirNoticesAndStay() throws Exception {
		AnswerActivity answer = openExam(0, 1, 0);
		nav(answer, PREVIOUS);
		assertEquals("This is the first question", toast());
		assertTrue(text(answer, R.id.tv3_answer).startsWith("Look at the picture."));
		nav(answer, NEXT);
		nav(answer, NEXT);
		nav(answer, NEXT);
		// From the first of three questions, two NEXT presses reach the last one, and the third
		// only toasts and stays there.
		assertEquals("This is the last question", toast());
		// no passage of its own, so none from the question before
		assertEquals("3.When does Tom get up?", text(answer, R.id.tv3_answer));
	}

	@Test
	public void eachQuestionTypeShowsItsParts() throws Exception {
		AnswerActivity answer = openExam(0, 1, 0);
		// type 6: the picture, no number or title
		assertTrue(shown(answer, R.id.iv3_answer));
		// rl_answer holds the audio controls, which a picture question hides.
		assertFalse(shown(answer, R.id.rl_answer));

		answer = openExam(0, 0, 0);
		// type 1: the audio controls, the memo, the number and title only
		assertTrue(shown(answer, R.id.rl_answer));
		assertEquals("Questions 1 to 3 are based on the conversation you have just heard.",
				text(answer, R.id.tv2_answer));
		assertEquals("1.What does the man want to do?", text(answer, R.id.tv3_answer));
		assertFalse(shown(answer, R.id.answer));
		assertFalse(shown(answer, R.id.iv3_answer));
		// type 2: the answer field too
		nav(answer, NEXT);
		assertTrue(shown(answer, R.id.answer));
		assertTrue(shown(answer, R.id.rl_answer));
		// type 7: no title, no audio
		nav(answer, NEXT);
		assertFalse(shown(answer, R.id.tv3_answer));
		assertFalse(shown(answer, R.id.rl_answer));
		assertFalse(shown(answer, R.id.answer));
	}

	@Test
	public void theAnalysisToggleShowsTheReferenceAnswer() throws Exception {
		AnswerActivity answer = openExam(0, 1, 0);
		assertFalse(shown(answer, R.id.sv_answer));
		click(answer.findViewById(R.id.btn3_answer));
		assertTrue(shown(answer, R.id.sv_answer));
		assertEquals("Reference answer: A", text(answer, R.id.tv4_answer));
		assertEquals("Analysis: The picture is blue.", text(answer, R.id.tv5_answer));
		// A second click hides the panel again, so the button toggles rather than only opening.
		click(answer.findViewById(R.id.btn3_answer));
		assertFalse(shown(answer, R.id.sv_answer));
	}

	@Test
	public void theAnswerSheetTellsTheQuestionsApartAndReopensOne() throws Exception {
		AnswerActivity answer = openExam(0, 1, 0);
		choose(answer, 0);
		nav(answer, NEXT);
		nav(answer, FLAG);
		click(answer.findViewById(R.id.btn33_answer));
		AnswerSheetActivity sheet = next(answer, AnswerSheetActivity.class);
		// Answered, flagged and untouched questions get the complete, sign and nomal drawables, in
		// that order.
		assertCells(sheet, R.drawable.complete, R.drawable.sign, R.drawable.nomal);

		shadowOf((GridView) sheet.findViewById(R.id.gv_sheet)).performItemClick(2);
		AnswerActivity again = next(sheet, AnswerActivity.class);
		assertTrue(text(again, R.id.tv3_answer).endsWith("3.When does Tom get up?"));
	}

	@Test
	public void theScoreCountsTheRecordsAndTheReviewTellsRightFromWrong() throws Exception {
		AnswerActivity answer = openExam(0, 1, 0);
		choose(answer, 0);
		nav(answer, NEXT);
		choose(answer, 0);
		nav(answer, SCORE);
		ScoreActivity score = next(answer, ScoreActivity.class);
		// There are three questions and two answers: the picture's A is right and the second
		// question's A is wrong, so the last two counts are 1 and 1.
		assertEquals("3", text(score, R.id.tv1_score));
		assertEquals("2", text(score, R.id.tv2_score));
		assertEquals("1", text(score, R.id.tv3_score));
		assertEquals("1", text(score, R.id.tv4_score));

		click(score.findViewById(R.id.btn33_answer));
		ErrorActivity review = next(score, ErrorActivity.class);
		// The review marks the right answer complete, the wrong one error and the unanswered one
		// nomal.
		assertCells(review, R.drawable.complete, R.drawable.error, R.drawable.nomal);
		shadowOf((GridView) review.findViewById(R.id.gv_sheet)).performItemClick(1);
		AnswerActivity again = next(review, AnswerActivity.class);
		assertTrue(text(again, R.id.tv3_answer).endsWith("2.Why does Tom walk to school?"));
	}

	@Test
	public void anExamFirstOpenedWithoutTheServerShowsItsQuestionsOnceItAnswers() throws Exception {
		Intent intent = new Intent().putExtra("exam", 103).putExtra("name", "CET-4 Reading, June 2024");
		// With the server stopped, the first open's request fails; the sleep and the looper idle
		// let that failure reach the main thread before the retry.
		server.stop();
		start(AnswerActivity.class, intent);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		// Port 0 lets the server take a new port, so HOST is pointed at the new URL.
		server = new StubServer(new File("stubs"), 0);
		Constants.HOST = server.getUrl();
		final AnswerActivity answer = start(AnswerActivity.class, intent);
		final ViewGroup options = answer.findViewById(R.id.radioGroup_answer);
		// The second open has to request again rather than rely on anything the failed one left;
		// four option rows show that the first question loaded.
		waitFor(() -> options.getChildCount() == 4);
		assertEquals(3, Constants.CACHES.SUBJECTS.get(103).size());
	}
}
