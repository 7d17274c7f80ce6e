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

	private int mExam;

	private int s1, s2, s3, s4;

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
		setScore();
	}

	@Override
	public void initListener() {
		super.initListener();
		mButton.setOnClickListener(this);
	}

	/**
	 * setScore writes into the TextViews found in initView, so initView must have run before
	 * initDatas.
	 */
	private void setScore() {
		// s1 is the exam's question count, s2 the answered count, s3 the wrong count and s4 the
		// right count, so s2 == s3 + s4. For example, 20 subjects and 12 records with 9 correct
		// show 20, 12, 3, 9.
		s1 = Constants.CACHES.SUBJECTS.get(mExam).size();
		Map<Integer, Record> map = Constants.CACHES.RECORDS.get(mExam);
		// Records are keyed by subject id, so each subject is counted at most once.
		for (Integer key : map.keySet()) {
			Record record = map.get(key);
			if (record.isCorrect()) {
				s4++;
			} else {
				s3++;
			}
			s2++;
		}
		score1.setText(s1 + "");
		score2.setText(s2 + "");
		score3.setText(s3 + "");
		score4.setText(s4 + "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK carries a "page" extra to jump to; a cancel leaves this screen as it is.
		switch (resultCode) {
		case RESULT_OK:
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
			// The request code is not checked on return; only resultCode is.
			startActivityForResult(intent, 0);
			break;
		}
	}
}
