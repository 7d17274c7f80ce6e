/*
 * Shared base for the app's fragments: onAttach keeps the host as the context and opens the "data"
 * preferences file, and showText, setBackground and getDeviceIMIE pass straight to the host
 * activity. Subclasses get an image loader whose options show the app icon while loading, for an
 * empty URI and on failure, and cache in memory and on disc.
 */
package net.quanotec.app.etest.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.quanotec.app.etest.BaseActivity;
import net.quanotec.app.etest.R;

/**
 * A page of the main screen, hosted by a BaseActivity.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;
	protected SharedPreferences mPreferences;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.etest_icon)
			.showImageForEmptyUri(R.drawable.etest_icon).showImageOnFail(R.drawable.etest_icon)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public interface CallBack {
		void onCallBack();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		// This is the same "data" file that the tests read through AppHost.prefs(), so values
		// saved here are seen there.
		mPreferences = activity.getSharedPreferences("data", Context.MODE_APPEND);
	}

	private BaseActivity getHost() {
		// The cast fails unless the host extends BaseActivity, and getActivity is null before
		// attach and after detach.
		return (BaseActivity) getActivity();
	}

	public void showText(String text) {
		getHost().showText(text);
	}

	public void setBackground(int resId) {
		getHost().setBackground(resId);
	}

	public String getDeviceIMIE() {
		return getHost().getDeviceIMIE();
	}

	/**
	 * Asks to confirm msg; sure runs the callback.
	 */
	public void showActionDailog(String msg, final CallBack callBack) {
		new AlertDialog.Builder(mContext).setTitle(getString(R.string.prompt)).setMessage(msg)
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callBack.onCallBack();
					}
				}).setNegativeButton(getString(R.string.cancel), null).create().show();
	}
}
