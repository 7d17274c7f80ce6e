/*
 * Shows the about screen: the base setup chain sets its title from a string resource, and tapping
 * a nav button returns that page to the caller.
 */
package net.quanotec.app.etest;

import android.os.Bundle;
import android.view.View;

public class AboutActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_about);
	}

	@Override
	public void initView()
	{

	}

	@Override
	public void initDatas()
	{
		mTextView.setText(getString(R.string.tv3_frg3));
	}

	@Override
	protected void onFocusChanged(View view, int page)
	{
		this.intent(page);
	}

}
