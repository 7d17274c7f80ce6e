/*
 * Lists exams by name, using a tagged view holder on recycled rows and hiding the divider on the
 * final row.
 */
package net.quanotec.app.etest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quanotec.app.etest.R;
import net.quanotec.app.etest.entity.Exam;

public class ListAdapter2 extends BaseAdapter {

	private Context mContext;

	private List<Exam> mExams;

	public ListAdapter2(Context context, List<Exam> exams) {
		mContext = context;
		mExams = exams;
	}

	@Override
	public int getCount() {
		return mExams.size();
	}

	@Override
	public Object getItem(int position) {
		return mExams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item2, null);
			ViewHolder holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.tv1_item);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		}
		Exam e = mExams.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.textView1.setText(e.getName());
		// Position equal to size minus one is the last row; visibility is reset on every other row
		// because rows are recycled.
		if (position == mExams.size() - 1) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Appends to the list held by reference, which is also the caller's list; the view shows the
	 * new row only after notifyDataSetChanged.
	 */
	public void addItem(Exam exam) {
		mExams.add(exam);
	}

	private class ViewHolder {
		TextView textView1;
		View view;
	}

}
