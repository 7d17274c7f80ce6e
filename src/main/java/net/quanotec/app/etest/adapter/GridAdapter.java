/*
 * Adapter for a numbered grid of subjects whose cell background reflects the saved record: nomal
 * by default, complete once an answer exists, and sign when flagged. Cells are new TextViews on
 * every call, and items are only appended through addItems.
 */
package net.quanotec.app.etest.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.etest.R;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Record;
import net.quanotec.app.etest.entity.Subject;

public class GridAdapter extends BaseAdapter {

	private Context mContext;

	private List<Subject> mItems;

	public GridAdapter(Context context) {
		mContext = context;
		this.mItems = new ArrayList<Subject>();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Subject subject = mItems.get(position);
		// Needs a RECORDS map for the subject's exam; a missing record leaves the default
		// background.
		Record record = Constants.CACHES.RECORDS.get(subject.getExam()).get(subject.getId());
		TextView tv = new TextView(mContext);
		tv.setBackgroundResource(R.drawable.nomal);
		if (record != null) {
			if (record.getAnswer() != null) {
				tv.setBackgroundResource(R.drawable.complete);
			}
			// The flag check runs after the answer check, so a flagged subject that was answered
			// shows sign, not complete.
			if (record.isFlag()) {
				tv.setBackgroundResource(R.drawable.sign);
			}
		}
		tv.setText(String.valueOf(subject.getNo()));
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(mContext.getResources().getColor(R.color.white));
		return tv;
	}

	public void addItems(List<Subject> items) {
		mItems.addAll(items);
	}

}
