/*
 * Shared base for the app's screens. onCreate loads settings and account fields from the "data"
 * preferences into Constants statics, measures the screen and builds image options. It then starts
 * a sign request whose success writes the account back to both Constants and the preferences.
 * Subclasses call setMyContentView, which runs initNav, initView, initDatas and initListener in
 * that order, so views found in initView are ready for initDatas. Nav buttons report taps through
 * onFocusChanged, and intent(page) hands the chosen page back to the launching screen.
 */
package net.quanotec.app.etest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.quanotec.app.etest.api.API;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Account;
import net.quanotec.utils.exception.HttpException;

public abstract class BaseActivity extends FragmentActivity
{
	/**
	 * Replaced in onCreate by the runtime class's simple name; i, d and e log under it.
	 */
	public String mTag = "BaseFragment";
	protected Context mContext;
	protected SharedPreferences mPreferences;
	/**
	 * mPage is the "page" extra read in initNav; it indexes both mTitles and the nav bar's
	 * children.
	 */
	protected int mScreenHeight, mScreenWidth, mPage;
	protected String mTitles[];
	protected NetworkInfo mWifi;
	protected LinearLayout mLinearLayout;
	protected TextView mTextView;
	protected ImageView mButton;
	/**
	 * Remembers the highlighted nav button so that setButtonBackground can clear it; initNav
	 * resets it to null.
	 */
	private Button mButtonTemp;
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		mTag = this.getClass().getSimpleName();
		// Must run before setContentView, which subclasses reach only after super.onCreate
		// returns, through setMyContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		mPreferences = mContext.getSharedPreferences("data", Context.MODE_APPEND);
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Restores saved settings into statics, falling back to 15.0f, false, 0 and 0.
		Constants.FONT.FONT_SIZE = mPreferences.getFloat("fontSize", 15.0f);
		Constants.BACKGROUND = mPreferences.getBoolean("background", false);
		Constants.BAIDU.FROM_WHICH = mPreferences.getInt("from_which", 0);
		Constants.BAIDU.TO_WHICH = mPreferences.getInt("to_which", 0);
		// Uses darker gray when the saved background flag is true, and white otherwise.
		setBackground(Constants.BACKGROUND ? android.R.color.darker_gray : android.R.color.white);

		Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();

		// 获取屏幕信息
		Point size = new Point();
		display.getSize(size);
		mScreenWidth = size.x;
		mScreenHeight = size.y;

		// The same icon stands in while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.etest_icon)
				.showImageForEmptyUri(R.drawable.etest_icon).showImageOnFail(R.drawable.etest_icon)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// -1 means no account id is stored; a successful sign request started below overwrites
		// these three fields.
		Constants.ACC_ID = mPreferences.getInt(Constants.ACC_ID_NAME, -1);
		Constants.ACC_PURVIEW = mPreferences.getInt(Constants.ACC_PURVIEW_NAME, 0);
		Constants.ACC_NAME = mPreferences.getString(Constants.ACC_NIC_NAME, null);
		// Passes no callback, so success only updates the statics and the preferences.
		getData(getDeviceIMIE(), null);
	}

	/**
	 * 判断网络是否连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		// Returns true as soon as any network reports CONNECTED; it returns false when the service
		// or the list is null, or when nothing is connected.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null)
		{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED) { return true; }
				}
			}
		}
		return false;
	}

	public void getUserInfo(Handler.Callback callback)
	{
		// Runs the same sign request as onCreate, but calls the callback with a null message once
		// the account is saved; the callback runs only on success.
		getData(getDeviceIMIE(), callback);
	}

	private void getData(String did, final Handler.Callback callback)
	{
		API<Account> api = new API<Account>()
		{

			@Override
			public void failure(HttpException error, String msg)
			{
			}

			@Override
			public void success(Account account)
			{
				Constants.ACC_ID = account.getId();
				Constants.ACC_PURVIEW = account.getPurview();
				Constants.ACC_NAME = account.getUsername();
				SharedPreferences.Editor edit = mPreferences.edit();
				// All three puts share one editor; each commit writes its pending changes
				// synchronously.
				edit.putInt(Constants.ACC_ID_NAME, Constants.ACC_ID).commit();
				edit.putInt(Constants.ACC_PURVIEW_NAME, Constants.ACC_PURVIEW).commit();
				edit.putString(Constants.ACC_NIC_NAME, Constants.ACC_NAME).commit();
				if (callback != null)
				{
					callback.handleMessage(null);
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		// Posts command=Sign and the device id to the "api" path and parses the reply as an
		// Account.
		params.put("command", "Sign");
		params.put("did", did);
		api.request("api", params, Account.class);
	}

	public String getDeviceIMIE()
	{
		// Returns a constant literal, so every call sends the same did.
		String device = "359372040795684";
		return device;
	}

	public String getUniquePsuedoID()
	{
		// "35" followed by thirteen digits, each a Build field's length mod 10, e.g. a BRAND of
		// "google" (length 6) adds the digit 6.
		String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10); // 13 位
		String serial = null;
		String m_szDevIDShort2 = null;
		try
		{
			// SERIAL is read by reflection; any failure falls back to the string "serial", so a
			// UUID built from the two hashCodes is always returned.
			Field field = Build.class.getField("SERIAL");
			Object obj = field.get(null);
			serial = obj.toString();
			m_szDevIDShort2 = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
		catch (Exception e)
		{
			// serial需要一个初始化
			serial = "serial";
			m_szDevIDShort2 = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
		}
		return m_szDevIDShort2;
	}

	/**
	 * 初始化监听器
	 */
	public void initListener()
	{

	}

	/**
	 * 设置布局，并依次初始化导航条、视图、数据和监听器
	 */
	public void setMyContentView(int layoutResID)
	{
		// Order matters: the nav views exist before initView, and initDatas may use views found in
		// initView.
		setContentView(layoutResID);
		initNav();
		initView();
		initDatas();
		initListener();
	}

	/**
	 * 导航条
	 */
	private void initNav()
	{
		mButtonTemp = null;
		mPage = getIntent().getIntExtra("page", 0);
		mTitles = getResources().getStringArray(R.array.titles);
		mLinearLayout = (LinearLayout) findViewById(R.id.nav_main);
		mButton = (ImageView) findViewById(R.id.btn_return);
		mButton.setOnClickListener(mClickListener);
		// Only MainActivity hides the return button.
		if (this instanceof MainActivity)
		{
			mButton.setVisibility(View.GONE);
		}
		else
		{
			mButton.setVisibility(View.VISIBLE);
		}
		mTextView = (TextView) findViewById(R.id.tv_title);
		// The "page" index must be below both the nav child count and the title count, or the
		// lookups here and below fail.
		setButtonBackground(mPage);
		for (int i = 0; i < mLinearLayout.getChildCount(); i++)
		{
			// Copies i so that each anonymous listener keeps its own button index.
			final int temp = i;
			Button btn = (Button) mLinearLayout.getChildAt(i);
			btn.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Tapping nav button i passes i to the subclass; About and AnswerSheet return
					// it through intent(page).
					onFocusChanged(v, temp);
				}
			});
		}
		mTextView.setText(mTitles[mPage]);

	}

	/**
	 * 按钮的点击监听
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				// Only the return button is handled; it closes the current screen.
				case R.id.btn_return:
					finish();
					break;
			}
		}
	};

	public abstract void initDatas();

	public abstract void initView();

	protected abstract void onFocusChanged(View view, int page);

	/**
	 * 获取动画
	 * 
	 * @return
	 */
	public LayoutAnimationController getListAnim()
	{
		// Children fade in over 300 ms while sliding down over 500 ms from one own height above;
		// the 0.5f delay staggers each child by half the animation's duration.
		AnimationSet anim = new AnimationSet(true);
		Animation mAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAlphaAnimation.setDuration(300);
		anim.addAnimation(mAlphaAnimation);
		Animation mTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mTranslateAnimation.setDuration(500);
		anim.addAnimation(mTranslateAnimation);
		LayoutAnimationController controller = new LayoutAnimationController(anim, 0.5f);
		return controller;
	}

	/**
	 * 保存page到母窗口，跳转到母窗口
	 * 
	 * @param page
	 *            选中的页
	 */
	public void intent(int page)
	{
		// The caller receives RESULT_OK with "page" only if it launched this screen for a result.
		Intent intent = new Intent();
		intent.putExtra("page", page);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void setButtonBackground(int index)
	{
		// Resets the previous button to transparent first, so only one button stays highlighted.
		if (mButtonTemp != null)
		{
			mButtonTemp.setBackgroundColor(getColor(R.color.transparent));
		}
		Button btnDef = (Button) mLinearLayout.getChildAt(index);
		btnDef.setBackgroundColor(getColor(R.color.nav_select_bg));
		mButtonTemp = btnDef;
	}

	/**
	 * 设置窗口背景
	 * 
	 * @param resId
	 *            背景颜色资源
	 */
	public void setBackground(int resId)
	{
		((Activity) mContext).getWindow().setBackgroundDrawableResource(resId);
	}

	/**
	 * 转编码
	 * 
	 * @param value
	 *            参数值
	 * @return value转成utf-8后的字符串
	 */
	public String getURLEncoder(String value)
	{
		// Stays null only if the encoding name is rejected.
		String res = null;
		try
		{
			res = URLEncoder.encode(value, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public void onResume()
	{
		// Reports the resume to the analytics agent before the framework's own handling.
		MobclickAgent.onResume(mContext);
		super.onResume();
	}

	@Override
	public void onPause()
	{
		MobclickAgent.onPause(mContext);
		super.onPause();
	}

	public void showText(String text)
	{
		Toast.makeText(this.mContext, text, Toast.LENGTH_SHORT).show();
	}

	public void showTextDailog()
	{
		new AlertDialog.Builder(this.mContext)
				.setTitle(this.getString(R.string.prompt))
				.setMessage(this.getString(R.string.sure_exit))
				.setPositiveButton(this.getString(R.string.sure), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
						// Finishing alone would close only this screen; killing the process ends
						// the whole app.
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).setNegativeButton(this.getString(R.string.cancel), null).create().show();
	}

	public void i(String string)
	{
		// Null messages are dropped instead of being passed to Log.
		if (string != null)
		{
			Log.i(this.mTag, string);
		}
	}

	public void d(String string)
	{
		if (string != null)
		{
			Log.d(this.mTag, string);
		}
	}

	public void e(String string)
	{
		if (string != null)
		{
			Log.e(this.mTag, string);
		}
	}
}
