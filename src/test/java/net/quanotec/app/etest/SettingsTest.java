/*
 * Checks the settings page, reached through the main screen's third nav button, against the stub
 * server or without it: activation, account display, shop link, background, font size, clearing
 * and the update check. Several tests stop the server first, so that the account seen is only what
 * the preferences hold. Background and font choices are checked on a screen started after the
 * change, to show that they were saved.
 */
package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import net.quanotec.app.etest.common.Constants;

/**
 * The settings page and About, through the main screen.
 */
public class SettingsTest extends AppHost {

	/**
	 * MainActivity moved to its settings page.
	 */
	static MainActivity settings() {
		MainActivity main = start(MainActivity.class, null);
		nav(main, 2);
		return main;
	}

	static int background(Activity activity) {
		// Colour of the window's decor background; it expects a ColorDrawable.
		return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
	}

	@Test
	public void theActivationCodeIsSentAndRefused() throws Exception {
		final MainActivity main = settings();
		// Waits for sign-in, which fills the account label.
		waitFor(() -> text(main, R.id.et1_login).equals("My account: " + Constants.ACC_NAME));
		assertTrue(main.findViewById(R.id.et2_login).isShown());
		assertFalse(main.findViewById(R.id.tv1_logined).isShown());
		// An empty code gives notice without sending anything.
		click(main.findViewById(R.id.btn2_login));
		assertEquals("Please enter an activation code", toast());

		((EditText) main.findViewById(R.id.et2_login)).setText("1234-5678");
		click(main.findViewById(R.id.btn2_login));
		// The server refuses this code, so the purview stays 0.
		waitFor(() -> "Activation failed".equals(toast()));
		assertEquals(0, Constants.ACC_PURVIEW);
	}

	@Test
	public void aRegisteredAccountSeesItsNameInsteadOfTheCodeEntry() {
		server.stop();
		// With the server stopped, sign-in cannot replace this stored account; purview 9 makes the
		// page show the name and hide the code entry.
		prefs().edit().putInt(Constants.ACC_PURVIEW_NAME, 9).putString(Constants.ACC_NIC_NAME, "user9").commit();
		MainActivity main = settings();
		assertTrue(main.findViewById(R.id.tv1_logined).isShown());
		assertEquals("My account: user9", text(main, R.id.tv1_logined));
		assertFalse(main.findViewById(R.id.btn2_login).isShown());
	}

	@Test
	public void withoutAnAccountTheCodeEntryAsksForOne() throws Exception {
		// No server means no sign-in, so there is no account to activate.
		server.stop();
		MainActivity main = settings();
		((EditText) main.findViewById(R.id.et2_login)).setText("1234-5678");
		click(main.findViewById(R.id.btn2_login));
		assertEquals("No account yet: please wait for sign-in", toast());
	}

	@Test
	public void theShopButtonHandsTheShopToABrowser() {
		MainActivity main = settings();
		click(main.findViewById(R.id.btn1_login));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://store.example/item.htm?id=0", intent.getDataString());
	}

	@Test
	public void theBackgroundToggleIsSavedAndHoldsOnTheNextScreen() {
		MainActivity main = settings();
		int light = background(main);
		// The button's label names the background it switches to next; the next screen opened
		// takes the saved choice.
		click(main.findViewById(R.id.btn1_frg3));
		assertEquals("Light background", text(main, R.id.btn1_frg3));
		int dark = main.getColor(android.R.color.darker_gray);
		assertEquals(dark, background(main));
		assertEquals(dark, background(start(AboutActivity.class, null)));

		click(main.findViewById(R.id.btn1_frg3));
		assertEquals("Dark background", text(main, R.id.btn1_frg3));
		assertEquals(light, background(start(AboutActivity.class, null)));
	}

	@Test
	public void theFontSizeChosenIsSavedAndUsedByTheAnswerScreen() throws Exception {
		MainActivity main = settings();
		click(main.findViewById(R.id.btn2_frg3));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		RadioGroup sizes = dialog.findViewById(R.id.radioGroup_font);
		// The third size is checked on open; the first is chosen and saved with the positive
		// button.
		assertTrue(((RadioButton) sizes.getChildAt(2)).isChecked());
		((RadioButton) sizes.getChildAt(0)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Constants.FONT.FONT_SIZE = 15;
		AnswerActivity answer = openExam(0, 0, 0);
		assertEquals(25f, ((TextView) answer.findViewById(R.id.tv3_answer)).getTextSize(), 0.01);
	}

	@Test
	public void clearEmptiesTheSavedDataAndCaches() throws Exception {
		openExam(0, 0, 0);
		MainActivity main = settings();
		final ListView categories = main.findViewById(R.id.lv_frg1);
		waitFor(() -> categories.getCount() == 2);
		click(main.findViewById(R.id.btn5_frg3));
		assertEquals("Saved data cleared", toast());
		// Screens still running may save again; what the exam's screens saved stays gone.
		for (String key : new String[] { "catesJson", "typesJson4", "4examsJson1", "101subjectsJson", "101resourcesJson" }) {
			assertFalse(key, prefs().contains(key));
		}
		assertTrue(Constants.CACHES.MY_EXAMS.isEmpty());
		assertTrue(Constants.CACHES.SUBJECTS.isEmpty());
	}

	@Test
	public void theUpdateCheckSaysThereIsNoUpdate() throws Exception {
		MainActivity main = settings();
		// Against this server, the check finds no newer version.
		click(main.findViewById(R.id.btn6_frg3));
		assertEquals("You have the latest version", toast());
	}
}
