/*
 * Shows in a grid the subjects cached for the exam id given by the intent. Tapping one reopens
 * AnswerActivity for that subject's exam, positioned by its offset from the first cached subject,
 * then closes this screen. The exam name is read from MY_EXAMS, which DetailActivity fills when an
 * exam is opened.
 */
package net.quanotec.app.etest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import net.quanotec.app.etest.adapter.ErrorAdapter;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Exam;
import net.quanotec.app.etest.entity.Subject;

public class ErrorActivity extends BaseActivity {
	private GridView mGridView;
	private ErrorAdapter mAdapter;
	private int mExam;
	private List<Subject> mSubjects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_error);
	}

	@Override
	public void initView() {
		mGridView = (GridView) findViewById(R.id.gv_sheet);
	}

	@Override
	public void initDatas() {
		mExam = getIntent().getIntExtra("exam", 0);
		// This may be null if the exam's subjects were never cached; it is passed to the adapter
		// as is.
		mSubjects = Constants.CACHES.SUBJECTS.get(mExam);
		mTextView.setText(getString(R.string.error));
		mAdapter = new ErrorAdapter(mContext);
		mAdapter.addItems(mSubjects);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	protected void onFocusChanged(View v, int page) {
		intent(page);
	}

	@Override
	public void initListener() {
		mGridView.setOnItemClickListener(mItemClickListener);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Subject subject = (Subject) mAdapter.getItem(position);
			// The exam must already be in MY_EXAMS, because its name is read on the next lines
			// without a null check.
			Exam exam = Constants.CACHES.MY_EXAMS.get(subject.getExam());
			Intent intent = new Intent(mContext, AnswerActivity.class);
			intent.putExtra("exam", subject.getExam());
			intent.putExtra("name", exam.getName());
			int no = subject.getNo();
			if (mSubjects != null && mSubjects.size() > 0) {
				Subject first = mSubjects.get(0);
				System.out.println(first.getNo());
				// The position sent is relative to the first cached subject, e.g. first no 101 and
				// tapped no 104 give 3; with no cached subjects the raw number is sent.
				no = no - first.getNo();
				System.out.println(no);
			}
			intent.putExtra("no", no);
			startActivity(intent);
			// Finishing here means backing out of the reopened answer screen does not return to
			// this grid.
			finish();
		}
	};
}
