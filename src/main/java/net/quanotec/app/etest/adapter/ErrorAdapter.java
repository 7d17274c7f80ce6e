/*
 * Adapter that shows subject numbers as colored cells, each colored from the exam's saved record.
 * No record gives the nomal background; a correct record, or one with a null answer, gives
 * complete; any other record gives error. A new TextView is built on every call instead of reusing
 * convertView, and addItems only appends.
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

public class ErrorAdapter extends BaseAdapter {

	private Context mContext;

	private List<Subject> mItems;

	public ErrorAdapter(Context context) {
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
		// The subject's exam must have a map in RECORDS; a subject with no record in that map
		// yields null and keeps the default background.
		Record record = Constants.CACHES.RECORDS.get(subject.getExam()).get(subject.getId());
		TextView tv = new TextView(mContext);
		tv.setBackgroundResource(R.drawable.nomal);
		if (record != null) {
			if (record.getAnswer() == null || record.isCorrect()) {
				tv.setBackgroundResource(R.drawable.complete);
			} else {
				tv.setBackgroundResource(R.drawable.error);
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
