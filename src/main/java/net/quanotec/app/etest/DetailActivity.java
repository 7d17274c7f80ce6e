/*
 * Shows the exams for the category and type given by the launching intent. The list is filled
 * first from the in-memory exam cache, then replaced by the server's "ListExam" response, which is
 * also saved to preferences as JSON. Tapping an exam opens AnswerActivity, except in two cases:
 * the device is offline and the exam's subjects are not cached, or the exam is VIP and the account
 * purview is not 9. A RESULT_OK result carrying a "page" extra is handed to intent(page).
 */
package net.quanotec.app.etest;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.etest.adapter.ListAdapter2;
import net.quanotec.app.etest.api.API;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Exam;
import net.quanotec.app.etest.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class DetailActivity extends BaseActivity {

	private ListView mListView;

	private ListAdapter2 mListAdapter;

	private int mCate, mType;

	private List<Exam> mExams;

	private AlertDialog mVIPDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_detail);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.lv_detail);
	}

	@Override
	public void initDatas() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("index");
		mCate = intent.getIntExtra("cate", 0);
		mType = intent.getIntExtra("type", 0);
		mExams = new ArrayList<Exam>();
		// The adapter is built on mExams itself, so getData's clear and addAll change what the
		// list shows once the adapter is notified.
		mListAdapter = new ListAdapter2(mContext, mExams);
		mListView.setAdapter(mListAdapter);
		mTextView.setText(title);
		// getData must run after mExams and mListAdapter exist, since both the cache fill and the
		// success callback write into them.
		getData();
	}

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(mItemClickListener);
	}

	@Override
	protected void onFocusChanged(View v, int page) {
		intent(page);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.lv_detail:
				Exam exam = mExams.get(position);
				// Offline, an exam can still be opened if its subjects are already in SUBJECTS
				// under the exam id; otherwise only a message is shown.
				if (!isNetworkAvailable(mContext) && Constants.CACHES.SUBJECTS.get(exam.getId()) == null) {
					showText(getString(R.string.not_download));
				} else {
					if (check(exam)) {
						Intent intent = new Intent(mContext, AnswerActivity.class);
						intent.putExtra("exam", exam.getId());
						intent.putExtra("name", exam.getName());
						startActivityForResult(intent, 0);
						// The opened exam is recorded in MY_EXAMS by id, which is where
						// ErrorActivity later looks up exam names.
						Constants.CACHES.MY_EXAMS.put(exam.getId(), exam);
					}
				}
			}
		}
	};

	private void getData() {
		// The cache nests category then type; if either level is missing, the list stays empty
		// until the request succeeds.
		Map<Integer, List<Exam>> typeExams = Constants.CACHES.EXAMS.get(mCate);
		if (typeExams != null) {
			List<Exam> exams = typeExams.get(mType);
			if (exams != null) {
				mExams.addAll(exams);
			}
		}
		API<ArrayList<Exam>> api = new API<ArrayList<Exam>>() {

			@Override
			public void success(ArrayList<Exam> list) {
				// Clearing before adding replaces the cached entries instead of appending
				// duplicates of them.
				mExams.clear();
				mExams.addAll(list);
				mListAdapter.notifyDataSetChanged();
				String examsJson = JsonDecoder.objectToJson(list);
				// The preference key joins category, a fixed word and type, e.g. cate 3 and type 5
				// give "3examsJson5".
				mPreferences.edit().putString(mCate + "examsJson" + mType, examsJson).commit();
			}

			@Override
			public void failure(HttpException exception, String message) {
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "ListExam");
		params.put("cate", mCate + "");
		params.put("type", mType + "");
		api.request("api", params, new TypeToken<ArrayList<Exam>>() {
		}.getType());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and then data must carry the result intent; other result
		// codes are ignored.
		switch (resultCode) {
		case RESULT_OK:
			intent(data.getIntExtra("page", 0));
			break;
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both prompt buttons only dismiss the dialog.
			case R.id.btn1_prompt:
				mVIPDialog.dismiss();
				break;
			case R.id.btn2_prompt:
				mVIPDialog.dismiss();
				break;
			}
		}
	};

	private void showVIPDialog() {
		View loginView = View.inflate(mContext, R.layout.prompt, null);
		Button btnLogin = (Button) loginView.findViewById(R.id.btn1_prompt);
		btnLogin.setOnClickListener(mClickListener);
		Button btnRegs = (Button) loginView.findViewById(R.id.btn2_prompt);
		btnRegs.setOnClickListener(mClickListener);
		mVIPDialog = new AlertDialog.Builder(mContext).create();
		// The dialog is not cancelable, so only the two prompt buttons close it; its window is
		// drawn at 0.8 alpha.
		mVIPDialog.setCancelable(false);
		Window window = mVIPDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.8f;
		window.setAttributes(lp);
		mVIPDialog.setView(loginView);
		mVIPDialog.show();
	}

	private boolean check(Exam exam) {
		boolean result = true;
		// Any nonzero vip value blocks the exam unless ACC_PURVIEW is exactly 9; a blocked exam
		// shows the prompt and returns false.
		if (exam.getVip() != 0 && Constants.ACC_PURVIEW != 9) {
			showVIPDialog();
			result = false;
		}
		return result;
	}
}
