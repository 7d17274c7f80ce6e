package net.quanotec.app.etest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import net.quanotec.app.etest.common.Constants;
import stub.StubServer;

/**
 * Plays the host's part for the tests: a fresh stub server for each test, activities started as
 * the app asks for them, and the main looper run while the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer(new File("stubs"), 0);
		Constants.HOST = server.getUrl();
		Constants.YOUDAO_HOST = server.getUrl();
		// The app's process would start with these; each test starts it anew.
		Constants.CACHES.CLEAR();
		Constants.PATH = Environment.getExternalStoragePublicDirectory("etest").getPath();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Starts the activity that from asked for, which must be of the class expected. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	/** Runs the main looper until the condition holds, while the server answers. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	protected static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of the list once it has rows. */
	protected static void tap(final ListView list, int position) throws Exception {
		waitFor(() -> list.getCount() > 0);
		shadowOf(list).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the nav bar's button. */
	protected static void nav(Activity activity, int button) {
		click(((ViewGroup) activity.findViewById(R.id.nav_main)).getChildAt(button));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/** Disconnects the device's networks. */
	protected static void offline(Context context) {
		ShadowConnectivityManager networks = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			networks.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0,
					false, NetworkInfo.State.DISCONNECTED));
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens a type's exams from the categories page as a user would: category, type. */
	protected static DetailActivity openExams(int category, int type) throws Exception {
		MainActivity main = start(MainActivity.class, null);
		tap((ListView) main.findViewById(R.id.lv_frg1), category);
		ListActivity types = next(main, ListActivity.class);
		tap((ListView) types.findViewById(R.id.lv_list), type);
		return next(types, DetailActivity.class);
	}

	/** Opens an exam as a user would: category, type, exam. */
	protected static AnswerActivity openExam(int category, int type, int exam) throws Exception {
		DetailActivity exams = openExams(category, type);
		tap((ListView) exams.findViewById(R.id.lv_detail), exam);
		AnswerActivity answer = next(exams, AnswerActivity.class);
		final ViewGroup options = answer.findViewById(R.id.radioGroup_answer);
		waitFor(() -> options.getChildCount() > 0);
		return answer;
	}
}
