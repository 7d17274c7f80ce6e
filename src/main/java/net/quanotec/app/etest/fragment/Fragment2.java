/*
 * Lists the exams held in Constants.CACHES.MY_EXAMS and opens AnswerActivity for a tapped exam. A
 * long press offers a dialog that deletes that exam or empties the whole list. Each deletion
 * updates three things together: the cache map, the on-screen list mExams and the "examsJson"
 * preference. onResume rebuilds mExams and a fresh adapter from the cache, so the screen shows
 * whatever MY_EXAMS holds at that moment.
 */
package net.quanotec.app.etest.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.etest.AnswerActivity;
import net.quanotec.app.etest.R;
import net.quanotec.app.etest.adapter.ListAdapter2;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Exam;
import net.quanotec.app.etest.utils.JsonDecoder;

public class Fragment2 extends BaseFragment {

    private ListView mListView;
    /**
     * Replaced on every onResume. The listeners read this field when they fire, so they act on the
     * list the current adapter was built with.
     */
    private List<Exam> mExams;
    private ListAdapter2 mListAdapter;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment2_main, null);
        mListView = (ListView) mView.findViewById(R.id.lv_frg2);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mExams = new ArrayList<Exam>();
        // Starts empty; onResume, which runs after onActivityCreated, builds the real list and
        // adapter.
        mListAdapter = new ListAdapter2(mContext, mExams);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            switch (parent.getId()) {
                case R.id.lv_frg2:
                    Exam exam = (Exam) mListAdapter.getItem(position);
                    Intent intent = new Intent(mContext, AnswerActivity.class);
                    // AnswerActivity receives the exam's id as "exam" and its name as "name".
                    intent.putExtra("exam", exam.getId());
                    intent.putExtra("name", exam.getName());
                    startActivityForResult(intent, 0);
                    break;

                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                final int position, long id) {
            switch (parent.getId()) {
                case R.id.lv_frg2:
                    // The dialog's message is the delete string. Confirming removes only the
                    // pressed row, while the dialog's neutral button empties every exam.
                    showActionDailog(getString(R.string.delete), new CallBack() {

                        @Override
                        public void onCallBack() {
                            // The cache entry is removed by the exam's id before
                            // mExams.remove(position) runs. After that removal, position would
                            // point at the next exam or past the end.
                            Constants.CACHES.MY_EXAMS.remove(mExams.get(
                                    position).getId());
                            SharedPreferences.Editor editor = mPreferences
                                    .edit();
                            mExams.remove(position);
                            String examsJson = JsonDecoder
                                    .objectToJson(mExams);
                            // The remaining exams, not the cache map, are written back as the new
                            // "examsJson" array.
                            editor.putString("examsJson", examsJson).commit();
                            mListAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
            }
            // Consumed, so the row's click does not open the exam as well.
            return true;
        }

    };

    @Override
    public void onResume() {
        // A new list and adapter are built here instead of reusing the old ones, so the rows match
        // MY_EXAMS each time the fragment resumes.
        mExams = new ArrayList<Exam>();
        for (Integer key : Constants.CACHES.MY_EXAMS.keySet()) {
            mExams.add(Constants.CACHES.MY_EXAMS.get(key));
        }
        mListAdapter = new ListAdapter2(mContext, mExams);
        // Without a view only the fields are refreshed; onActivityCreated later binds its own
        // empty adapter.
        if (mListView != null) {
            mListView.setAdapter(mListAdapter);
        }
        super.onResume();
    }

    /**
     * Builds a three-button dialog. The positive button runs callBack if one was given, the
     * negative button only closes the dialog, and the neutral button clears all exams whichever
     * row was pressed.
     */
    @Override
    public void showActionDailog(final String msg, final CallBack callBack) {
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.prompt))
                .setMessage(msg)
                .setPositiveButton(getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (callBack != null) {
                                    callBack.onCallBack();
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel), null)
                .setNeutralButton(getString(R.string.empty),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                SharedPreferences.Editor editor = mPreferences
                                        .edit();
                                // Clearing in place keeps the adapter on the same list, so
                                // notifyDataSetChanged empties the rows, and "examsJson" becomes
                                // an empty JSON array.
                                mExams.clear();
                                String examsJson = JsonDecoder
                                        .objectToJson(mExams);
                                editor.putString("examsJson", examsJson)
                                        .commit();
                                mListAdapter.notifyDataSetChanged();
                                // The cache map is emptied too, so the next onResume does not
                                // bring the exams back.
                                Constants.CACHES.MY_EXAMS.clear();
                            }
                        }).create().show();
    }

}
