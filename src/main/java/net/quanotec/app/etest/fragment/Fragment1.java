/*
 * Shows the exam categories as a tappable list. Each time the fragment resumes, it writes the
 * in-memory exam and record caches in Constants.CACHES to mPreferences as JSON. Categories appear
 * first from Constants.CACHES.CATEGORIES, then from an API "ListCate" request whose result
 * replaces them and is stored under "catesJson". The adapter and the fragment share one
 * mCategories list, so the rows update when that list is filled in place and notifyDataSetChanged
 * is called.
 */
package net.quanotec.app.etest.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.etest.ListActivity;
import net.quanotec.app.etest.R;
import net.quanotec.app.etest.adapter.ListAdapter1;
import net.quanotec.app.etest.api.API;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Category;
import net.quanotec.app.etest.entity.Exam;
import net.quanotec.app.etest.entity.Record;
import net.quanotec.app.etest.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

public class Fragment1 extends BaseFragment {

    private ListAdapter1 mListAdapter;
    /**
     * The adapter shares this list. It is assigned only in onActivityCreated and afterwards only
     * cleared and refilled, so the adapter keeps seeing the same object.
     */
    private List<Category> mCategories;
    private ListView mListView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root params are not resolved against a
        // parent; the fragment host attaches the returned view.
        View mView = inflater.inflate(R.layout.fragment1_main, null);
        mListView = (ListView) mView.findViewById(R.id.lv_frg1);
        return mView;
    }

    @Override
    public void onResume() {

        // commit() blocks until the preferences are written, so the saving runs on a new thread
        // instead of the UI thread, and onResume returns before it finishes.
        new Thread(new Runnable() {

            @Override
            public void run() {
                saveDatas();
            }
        }).start();
        super.onResume();
    }

    private void saveDatas() {
        // 缓存试卷
        SharedPreferences.Editor editor = mPreferences.edit();
        List<Exam> exams = new ArrayList<Exam>();
        // Every cached exam goes into one JSON array under "examsJson", a key Fragment2 also
        // writes.
        for (Integer key : Constants.CACHES.MY_EXAMS.keySet()) {
            exams.add(Constants.CACHES.MY_EXAMS.get(key));
        }
        String examsJson = JsonDecoder.objectToJson(exams);
        editor.putString("examsJson", examsJson).commit();

        // 缓存记录
        for (Integer key : Constants.CACHES.RECORDS.keySet()) {
            Map<Integer, Record> map = Constants.CACHES.RECORDS.get(key);
            List<Record> records = new ArrayList<Record>();
            for (Integer id : map.keySet()) {
                records.add(map.get(id));
            }
            String recordsJson = JsonDecoder.objectToJson(records);
            // Each record group is saved under its map key as text, so key 12 is stored as "12"
            // holding that group's records as a JSON array. The editor is shared, so each commit
            // also writes any earlier pending puts.
            editor.putString("" + key, recordsJson).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCategories = new ArrayList<Category>();
        mListAdapter = new ListAdapter1(mContext, mCategories, mImageLoader,
                options);
        // The adapter must exist before getData runs, because the success callback notifies it.
        // mListView was set in onCreateView, which runs earlier.
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        getData();
    }
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            switch (parent.getId()) {
            case R.id.lv_frg1:
                Category cate = mCategories.get(position);
                Intent intent = new Intent(mContext, ListActivity.class);
                // ListActivity receives the category's name as "index" and its code as "cate".
                intent.putExtra("index",
                        mCategories.get(position).getName());
                intent.putExtra("cate", cate.getCode());
                startActivityForResult(intent, 0);
                break;

            default:
                break;
            }
        }

    };

    /**
     * Cached categories are added at once, then the server is asked. A null or empty cache leaves
     * the list empty until a response arrives.
     */
    private void getData() {
        // 缓存数据
        if (Constants.CACHES.CATEGORIES != null
                && Constants.CACHES.CATEGORIES.size() > 0) {
            for (Integer key : Constants.CACHES.CATEGORIES.keySet()) {
                Category cate = Constants.CACHES.CATEGORIES.get(key);
                mCategories.add(cate);
            }
        }
        API<ArrayList<Category>> request = new API<ArrayList<Category>>() {

            @Override
            public void success(ArrayList<Category> t) {

                // Clearing before addAll replaces the cached entries instead of appending
                // duplicates of them.
                mCategories.clear();
                mCategories.addAll(t);
                mListAdapter.notifyDataSetChanged();
                // 缓存分类
                SharedPreferences.Editor editor = mPreferences.edit();
                String catesJson = JsonDecoder.objectToJson(t);
                editor.putString("catesJson", catesJson).commit();
            }

            // On failure nothing changes, so the cached categories stay on screen.
            @Override
            public void failure(HttpException error, String msg) {
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("command", "ListCate");
        // The TypeToken carries the generic type ArrayList<Category>, which a plain class literal
        // cannot express, so the reply can be decoded into that list type.
        request.request("api", params,
                new TypeToken<ArrayList<Category>>() {
                }.getType());
    }
}
