/*
 * Lists types with a rounded icon and a name, using recycled rows with a tagged view holder and
 * hiding the divider on the last row. The constructor builds the image options: the app icon is
 * shown while loading, for an empty URI and on failure. Corners are rounded at a 25 dp radius
 * converted to pixels, and images are cached in memory and on disc.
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import net.quanotec.app.etest.R;
import net.quanotec.app.etest.entity.Type;
import net.quanotec.app.etest.utils.UnitConvertUtil;

public class ListAdapter3 extends BaseAdapter {

	private Context mContext;

	private List<Type> mTypes;

	private ImageLoader mImageLoader;

	private DisplayImageOptions options;

	public ListAdapter3(Context context, List<Type> types, ImageLoader imageLoader, DisplayImageOptions options) {
		mContext = context;
		mTypes = types;
		mImageLoader = imageLoader;
		this.options = options;
		// The radius comes from dip2px, so it scales with screen density; these built options are
		// used by the displayImage call in getView.
		this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.etest_icon)
				.showImageForEmptyUri(R.drawable.etest_icon).showImageOnFail(R.drawable.etest_icon)
				.displayer(new RoundedBitmapDisplayer(UnitConvertUtil.dip2px(context, 25))).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return mTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item3, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item);
			holder.textView1 = (TextView) convertView.findViewById(R.id.tv1_item);
			holder.view = convertView.findViewById(R.id.view);
			convertView.setTag(holder);
		}
		Type t = mTypes.get(position);
		// A null type skips binding, so the row keeps whatever it showed when it was inflated or
		// last bound.
		if (t != null) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			mImageLoader.displayImage(t.getIcon(), holder.imageView, options);
			holder.textView1.setText(t.getName());
			if (position == mTypes.size() - 1) {
				holder.view.setVisibility(View.GONE);
			} else {
				holder.view.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView1;
		View view;
	}

}
