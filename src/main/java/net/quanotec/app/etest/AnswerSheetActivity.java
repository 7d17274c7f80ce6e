/*
 * Shows one exam's subjects in a grid, and tapping a subject opens AnswerActivity at that
 * subject's offset within the list, then closes this sheet. The exam id comes from the "exam"
 * extra (default 0). The subjects are read from the shared cache during the initDatas step of
 * setMyContentView.
 */
package net.quanotec.app.etest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import net.quanotec.app.etest.adapter.GridAdapter;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Exam;
import net.quanotec.app.etest.entity.Subject;

public class AnswerSheetActivity extends BaseActivity
{

	private GridView mGridView;

	private int mExam;

	private GridAdapter mAdapter;

	private List<Subject> mSubjects;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.anctivity_answer_sheet);
	}

	@Override
	public void initView()
	{
		mGridView = (GridView) findViewById(R.id.gv_sheet);
	}

	@Override
	public void initDatas()
	{
		mExam = getIntent().getIntExtra("exam", 0);
		// Whatever list the cache holds for this exam id, or null if it has none, is shared by the
		// adapter and by the offset calculation in the click listener.
		mSubjects = Constants.CACHES.SUBJECTS.get(mExam);
		mTextView.setText(getString(R.string.answer_sheet));
		mAdapter = new GridAdapter(this.mContext);
		mAdapter.addItems(mSubjects);
		mGridView.setAdapter(mAdapter);
	}

	@Override
	public void initListener()
	{
		mGridView.setOnItemClickListener(mClickListener);
	}

	/**
	 * item 按钮的点击监听
	 */
	private AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The tapped position indexes the adapter, which was filled from mSubjects.
			Subject subject = (Subject) mAdapter.getItem(position);

			// Looks the exam up by the tapped subject's own exam id; its name is read on the next
			// lines.
			Exam exam = Constants.CACHES.MY_EXAMS.get(subject.getExam());
			Intent intent = new Intent(mContext, AnswerActivity.class);
			intent.putExtra("exam", subject.getExam());
			intent.putExtra("name", exam.getName());
			System.out.println(mSubjects.size());
			int no = subject.getNo();
			if (mSubjects != null && mSubjects.size() > 0)
			{
				Subject first = mSubjects.get(0);
				System.out.println(first.getNo());
				// Converts the absolute number into an offset from the first subject, e.g. first
				// no 101 and tapped no 105 give 4; with a null or empty list the absolute number
				// is passed.
				no = no - first.getNo();
				System.out.println(no);
			}
			intent.putExtra("no", no);
			startActivity(intent);
			// Finishing here means that backing out of AnswerActivity does not return to this
			// sheet.
			finish();
		}
	};

	@Override
	protected void onFocusChanged(View view, int page)
	{
		this.intent(page);
	}

}
