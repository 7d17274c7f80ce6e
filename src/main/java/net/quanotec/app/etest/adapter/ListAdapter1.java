/*
 * Lists categories, each row showing the category name and an icon loaded through the given
 * ImageLoader with the caller's options. Rows use the view-holder pattern: a holder is created and
 * tagged only when a row is inflated, and recycled rows reuse it. The divider view is hidden on
 * the last row only.
 */
package net.quanotec.app.etest.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quanotec.app.etest.R;
import net.quanotec.app.etest.entity.Category;

public class ListAdapter1 extends BaseAdapter {

	private Context mContext;

	private List<Category> mCategories;

	private ImageLoader mImageLoader;

	private DisplayImageOptions options;

	/**
	 * The list is kept by reference, not copied, so later changes to it appear on the next redraw.
	 */
	public ListAdapter1(Context context, List<Category> categories, ImageLoader imageLoader, DisplayImageOptions options) {
		mContext = context;
		mCategories = categories;
		mImageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item1, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item);
			holder.textView1 = (TextView) convertView.findViewById(R.id.tv1_item);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		}
		Category c = mCategories.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		mImageLoader.displayImage(c.getIcon(), holder.imageView, options);
		holder.textView1.setText(c.getName());
		// Visibility is set in both branches because a recycled row may have been the last row
		// before; with 4 categories only position 3 hides its divider.
		if (position == mCategories.size() - 1) {
			holder.view.setVisibility(View.GONE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView1;
		View view;
	}

}
