/*
 * Shows a result summary for one exam, read from the shared caches: the subject total, and the
 * answered, wrong and right counts taken from the saved records. The button opens ErrorActivity
 * for the same exam and waits for a result. A RESULT_OK reply carries a page number that is passed
 * to intent(page), as is the page given to onFocusChanged.
 */
package net.quanotec.app.etest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Map;

import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Record;

public class ScoreActivity extends BaseActivity implements View.OnClickListener {

	private TextView score1, score2, score3, score4;

	private Button mButton;

	/**
	 * Exam id from the "exam" extra, 0 when the extra is absent; it is the key into both SUBJECTS
	 * and RECORDS.
	 */
	private int mExam;

	private int mTotal, mAnswered, mWrong, mRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setMyContentView(R.layout.activity_score);
	}

	@Override
	public void initView() {
		score1 = (TextView) findViewById(R.id.tv1_score);
		score2 = (TextView) findViewById(R.id.tv2_score);
		score3 = (TextView) findViewById(R.id.tv3_score);
		score4 = (TextView) findViewById(R.id.tv4_score);
		mButton = (Button) findViewById(R.id.btn33_answer);
	}

	@Override
	public void initDatas() {
		mTextView.setText(getString(R.string.score));
		mExam = getIntent().getIntExtra("exam", 0);
		// setScore writes into the score views, so initView must have bound them first; CACHES
		// must already hold SUBJECTS and RECORDS entries for mExam, or those lookups return null.
		setScore();
	}

	@Override
	public void initListener() {
		super.initListener();
		mButton.setOnClickListener(this);
	}

	private void setScore() {
		// mAnswered == mWrong + mRight. For example, 20 subjects and 12 records with 9 correct
		// show 20, 12, 3, 9.
		mTotal = Constants.CACHES.SUBJECTS.get(mExam).size();
		Map<Integer, Record> map = Constants.CACHES.RECORDS.get(mExam);
		for (Integer key : map.keySet()) {
			Record record = map.get(key);
			if (record.isCorrect()) {
				mRight++;
			} else {
				mWrong++;
			}
			mAnswered++;
		}
		score1.setText(mTotal + "");
		score2.setText(mAnswered + "");
		score3.setText(mWrong + "");
		score4.setText(mRight + "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Falls back to page 0 when the reply has no "page" extra.
			int page = data.getIntExtra("page", 0);
			intent(page);
			break;
		case RESULT_CANCELED:
			break;
		}
	}

	@Override
	protected void onFocusChanged(View btn, int page) {
		intent(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn33_answer:
			Intent intent = new Intent(mContext, ErrorActivity.class);
			intent.putExtra("exam", mExam);
			startActivityForResult(intent, 0);
			break;
		}
	}
}
