/*
 * Drives the answer screen's translation dialog: it opens an exam's answer screen, presses the
 * button that shows the dialog, types a word and presses look-up. The reply arrives
 * asynchronously, so each check first waits for changed text or a logged error code.
 */
package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The word look-up in the answer screen, against the dictionary stand-in.
 */
public class TranslateTest extends AppHost {

	/**
	 * The field et_tran is both the input and the output, since the looked-up result is written
	 * back into it.
	 */
	private static void lookUp(Dialog dialog, String word) {
		((EditText) dialog.findViewById(R.id.et_tran)).setText(word);
		click(dialog.findViewById(R.id.btn4_tran));
	}

	@Test
	public void aWordIsLookedUpWithItsPhoneticsMeaningsAndWebMeanings() throws Exception {
		AnswerActivity answer = openExam(0, 0, 0);
		click(answer.findViewById(R.id.btn2_answer));
		Dialog dialog = ShadowDialog.getLatestDialog();
		final EditText result = dialog.findViewById(R.id.et_tran);
		lookUp(dialog, "train");
		// "火车" appears only once the reply for "train" has been written back.
		waitFor(() -> result.getText().toString().contains("火车"));
		String text = result.getText().toString();
		assertTrue(text, text.contains("UK \u00a0[treɪn]"));
		assertTrue(text, text.contains("US \u00a0[tren]"));
		assertTrue(text, text.contains("n. 火车；列车"));
		assertTrue(text, text.contains("Web meanings"));
		assertTrue(text, text.contains("train station\u00a0\u00a0火车站"));

		lookUp(dialog, "fresh");
		// Waiting for text starting with "fresh" keeps the earlier "train" result from satisfying
		// the wait.
		waitFor(() -> result.getText().toString().startsWith("fresh"));
		assertTrue(result.getText().toString().contains("Pronunciation \u00a0[freʃ]"));

		click(dialog.findViewById(R.id.btn3_tran));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anUnknownWordLeavesTheTextAsItWas() throws Exception {
		AnswerActivity answer = openExam(0, 0, 0);
		click(answer.findViewById(R.id.btn2_answer));
		Dialog dialog = ShadowDialog.getLatestDialog();
		lookUp(dialog, "xyzzy");
		// The dictionary service answers an unknown word with errorCode 60. This logged line is
		// the only sign that the reply came back, because the text stays unchanged.
		waitFor(() -> ShadowLog.getLogsForTag("AnswerActivity").stream()
				.anyMatch(log -> "errorCode 60".equals(log.msg)));
		assertEquals("xyzzy", ((EditText) dialog.findViewById(R.id.et_tran)).getText().toString());
	}
}
