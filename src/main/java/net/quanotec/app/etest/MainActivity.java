/*
 * Hosts three fragments in a ViewPager and starts an Umeng update check that may pop up a prompt.
 * Selecting a page sets the title from mTitles, updates the button backgrounds and calls the
 * fragment's onResume. mCurr records the selected page for onBackPressed: on page 0 back shows a
 * dialog, on any other page it returns to page 0. Pages requested through onFocusChanged or a
 * RESULT_OK result select the matching pager item.
 */
package net.quanotec.app.etest;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.etest.adapter.FragmentAdapter;
import net.quanotec.app.etest.fragment.Fragment1;
import net.quanotec.app.etest.fragment.Fragment2;
import net.quanotec.app.etest.fragment.Fragment3;

public class MainActivity extends BaseActivity {

	private ViewPager mViewPager;
	private List<Fragment> mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_main);
	}

	@Override
	public void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vp_main);
	}

	@Override
	public void initDatas() {
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.update(mContext);
		mFragments = new ArrayList<Fragment>();
		mFragments.add(new Fragment1());
		mFragments.add(new Fragment2());
		mFragments.add(new Fragment3());
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), mFragments));
	}

	@Override
	public void initListener() {
		mViewPager.setOnPageChangeListener(mPageChangeListener);
	}

	@Override
	protected void onFocusChanged(View v, int page) {
		// onFocusChanged can arrive before initView has set the pager, so it is skipped then; page
		// must be 0 to 2 to index mFragments.
		if (mViewPager != null) {
			mViewPager.setCurrentItem(page);
			// onResume is called directly so the fragment refreshes each time its page is shown.
			mFragments.get(page).onResume();
		}
	}

	/**
	 * Only onPageSelected updates mCurr, so it follows the pager's actual selection.
	 */
	private int mCurr;
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mCurr = position;
			mTextView.setText(mTitles[position]);
			setButtonBackground(position);
			mFragments.get(position).onResume();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onBackPressed() {
		if (mCurr == 0)
			showTextDailog();
		else {
			// Changing the item fires onPageSelected, which resets mCurr to 0; the background is
			// still set explicitly.
			mViewPager.setCurrentItem(0);
			setButtonBackground(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			int page = data.getIntExtra("page", 0);
			// The page switch is animated; the button background is updated alongside it, as in
			// onBackPressed.
			mViewPager.setCurrentItem(page, true);
			setButtonBackground(page);
			break;
		}
	}
}
