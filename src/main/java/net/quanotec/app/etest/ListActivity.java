/*
 * Lists the types of the category given by the intent. The list is filled first from the TYPES
 * cache, then replaced by the server's "ListTypeNew" response, which is stored in preferences as
 * JSON. Tapping a type opens DetailActivity for a result, passing the type code, the category and
 * a title extended with the type name. A RESULT_OK result with a "page" extra is handed to
 * intent(page), as in DetailActivity.
 */
package net.quanotec.app.etest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.etest.adapter.ListAdapter3;
import net.quanotec.app.etest.api.API;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Type;
import net.quanotec.app.etest.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class ListActivity extends BaseActivity {

	private int mCate;
	private ListView mListView;
	private String mTitle;
	private List<Type> mTypes;
	private ListAdapter3 mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_list);
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.lv_list);
	}

	@Override
	public void initDatas() {
		mTypes = new ArrayList<Type>();
		// The adapter wraps mTypes, so getData fills that same list and then notifies the adapter.
		mListAdapter = new ListAdapter3(mContext, mTypes, mImageLoader, options);
		mListView.setAdapter(mListAdapter);
		mTitle = getIntent().getStringExtra("index");
		mCate = getIntent().getIntExtra("cate", 0);
		mTextView.setText(mTitle);
		getData();
	}

	@Override
	public void initListener() {
		mListView.setOnItemClickListener(mItemClickListener);
	}

	@Override
	protected void onFocusChanged(View v, int page) {
		intent(page);
	}

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.lv_list:
				Type type = mTypes.get(position);
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("type", type.getCode());
				// The title is joined with no separator, e.g. title "A" and type name "B" give
				// "AB".
				intent.putExtra("index", mTitle + type.getName());
				intent.putExtra("cate", mCate);
				startActivityForResult(intent, 0);
				break;
			}
		}
	};

	private void getData() {
		// 从缓存中读取
		if (Constants.CACHES.TYPES != null && Constants.CACHES.TYPES.containsKey(String.valueOf(mCate))) {
			Map<Integer, Type> map = Constants.CACHES.TYPES.get(String.valueOf(mCate));
			if (map != null) {
				for (Integer key : map.keySet()) {
					Type type = map.get(key);
					mTypes.add(type);
				}
				mListAdapter.notifyDataSetChanged();
			}
		}
		// 获取最新数据
		API<ArrayList<Type>> api = new API<ArrayList<Type>>() {

			@Override
			public void success(ArrayList<Type> list) {
				// Clearing first replaces the cached items with the server list rather than adding
				// to them.
				mTypes.clear();
				mTypes.addAll(list);
				mListAdapter.notifyDataSetChanged();
				// The saved key is "typesJson" followed by the category, e.g. "typesJson2" for
				// category 2.
				mPreferences.edit().putString("typesJson" + mCate, JsonDecoder.objectToJson(list)).commit();
			}

			@Override
			public void failure(HttpException exception, String message) {
			}

		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "ListTypeNew");
		params.put("cate", String.valueOf(mCate));
		api.request("api", params, new TypeToken<ArrayList<Type>>() {
		}.getType());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and in that case data is expected to be non-null.
		switch (resultCode) {
		case RESULT_OK:
			intent(data.getIntExtra("page", 0));
			break;
		}
	}
}
