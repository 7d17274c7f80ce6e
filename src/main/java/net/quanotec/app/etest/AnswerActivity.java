/*
 * Runs the answering screen for one exam. It fetches the exam's resources and then its subjects
 * through the API, and caches both in Constants.CACHES and in shared preferences. It shows the
 * subject at mIndex with its text, image, audio controls and options. Choosing an option or
 * flagging writes a Record into the per-exam map in Constants.CACHES.RECORDS. Audio runs through
 * MyMediaPlayer, which posts download and playback messages to mHandler, and that handler drives
 * the seek bar, the progress dialog and the lyric view. A phone-state listener passes call events
 * to the player, and a dialog looks words up through a translation API.
 */
package net.quanotec.app.etest;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.etest.api.API;
import net.quanotec.app.etest.api.YouDaoAPI;
import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Basic;
import net.quanotec.app.etest.entity.Record;
import net.quanotec.app.etest.entity.Resource;
import net.quanotec.app.etest.entity.Subject;
import net.quanotec.app.etest.entity.Web;
import net.quanotec.app.etest.entity.YouDao;
import net.quanotec.app.etest.lyric.LrcDownloader;
import net.quanotec.app.etest.lyric.Lyric;
import net.quanotec.app.etest.lyric.LyricView;
import net.quanotec.app.etest.lyric.PlayListItem;
import net.quanotec.app.etest.sound.MyMediaPlayer;
import net.quanotec.app.etest.utils.HtmlRegexpUtil;
import net.quanotec.app.etest.utils.JsonDecoder;
import net.quanotec.utils.exception.HttpException;

/**
 * 答题界面
 * 
 */
@SuppressLint("HandlerLeak")
public class AnswerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * mExam is the exam id from the intent and the key into every cache; mIndex is the zero-based
	 * position in mSubjects of the subject on screen.
	 */
	private int mExam, mIndex;
	private Button mButton1, mButton2, mButton3, mButton33, mBtnClose;
	private TextView mTextView1, mTextView2, mTextView3, mTextView4, mTextView5, mTextView6;
	/**
	 * Maps each option button's id to its letter from Constants.ANSWERS; setSubject makes a new
	 * map for every subject.
	 */
	private Map<Integer, String> mAnswerMap;
	private RadioGroup mRadioGroup;
	private Subject mSubject;
	private Resource mResource;
	private ImageView mImageView;
	private MyMediaPlayer mPlayer;
	private EditText mEditText, mAnswer;
	private AlertDialog mDialog;
	private Button mBtn3, mBtn4;
	private ProgressDialog mProgressDialog;
	private SeekBar mSeekBar;
	private ScrollView mScrollView;
	private LinearLayout mAudioLayout;
	/**
	 * Subjects of this exam in display order; after initDatas this can be the same list object
	 * that the cache holds.
	 */
	private List<Subject> mSubjects;
	/**
	 * Stays true until play() starts the current player; initialize() sets it back so the next
	 * play press downloads or starts afresh.
	 */
	private boolean isFirstPlay = true;
	private LyricView mLyricView;
	/**
	 * Parsed lyric for the current audio, rebuilt each time downloadLrc loads a file.
	 */
	public static Lyric mLyric;
	private PlayListItem mPli;
	/**
	 * Folder under external storage where lyric files are saved, each named by the hash code of
	 * its URL.
	 */
	public static final String SD_CARD = "etest/lyrics/";
	/**
	 * True while a download started by playMusic is running, so a play press only reopens the
	 * progress dialog; play() and messages 13 and 15 clear it.
	 */
	private boolean isDownload;
	private MyPhoneListener mPhoneListener = new MyPhoneListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_answer);
	}

	@Override
	public void initView() {
		mButton1 = (Button) findViewById(R.id.btn1_answer);
		mButton2 = (Button) findViewById(R.id.btn2_answer);
		mButton3 = (Button) findViewById(R.id.btn3_answer);
		mScrollView = (ScrollView) findViewById(R.id.sv_answer);
		mTextView1 = (TextView) findViewById(R.id.tv1_answer);
		mTextView2 = (TextView) findViewById(R.id.tv2_answer);
		mTextView3 = (TextView) findViewById(R.id.tv3_answer);
		mTextView4 = (TextView) findViewById(R.id.tv4_answer);
		mTextView5 = (TextView) findViewById(R.id.tv5_answer);
		mAnswer = (EditText) findViewById(R.id.answer);
		mAudioLayout = (LinearLayout) findViewById(R.id.rl_answer);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar1_answer);
		mTextView6 = (TextView) findViewById(R.id.tv6_answer);
		mButton33 = (Button) findViewById(R.id.btn33_answer);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_answer);
		mImageView = (ImageView) findViewById(R.id.iv3_answer);
		mBtnClose = (Button) findViewById(R.id.btn_close);
		mLyricView = (LyricView) findViewById(R.id.lyric);
	}

	@Override
	public void initDatas() {
		// The seek bar stays disabled until audio has actually started playing.
		mSeekBar.setEnabled(false);
		mTextView1.setText(getIntent().getStringExtra("name"));
		mTextView1.setTextSize(Constants.FONT.FONT_SIZE);
		mTextView2.setTextSize(Constants.FONT.FONT_SIZE);
		mTextView3.setTextSize(Constants.FONT.FONT_SIZE);
		mTextView4.setTextSize(Constants.FONT.FONT_SIZE);
		mTextView5.setTextSize(Constants.FONT.FONT_SIZE);
		TelephonyManager tManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		// Call-state events reach the player through mPhoneListener; onDestroy stops listening.
		tManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		mExam = getIntent().getIntExtra("exam", 0);
		// Missing extras default to exam 0 and the first subject.
		mIndex = getIntent().getIntExtra("no", 0);

		// mSubjects starts as a fresh list, even when the cached one is empty, because
		// getSubjectData's success handler clears it. Only a missing list is cached here.
		mSubjects = new ArrayList<Subject>();
		if (Constants.CACHES.SUBJECTS.get(mExam) == null) {
			Constants.CACHES.SUBJECTS.put(mExam, new ArrayList<Subject>());
		}

		// Cached subjects are shown at once; the fetch below still runs and replaces them when it
		// succeeds.
		if (Constants.CACHES.SUBJECTS.get(mExam) != null && Constants.CACHES.SUBJECTS.get(mExam).size() > 0) {
			mSubjects = Constants.CACHES.SUBJECTS.get(mExam);
			showSubject();
		}

		// Resources are fetched first and getSubjectData runs only from that request's success, so
		// the subjects fetched here arrive after their resources are cached.
		getResourceData(mExam + "");
		// Ensures a record map exists for this exam, because record() reads it without a null
		// check.
		if (Constants.CACHES.RECORDS.size() == 0 || Constants.CACHES.RECORDS.get(mExam) == null) {
			Constants.CACHES.RECORDS.put(mExam, new HashMap<Integer, Record>());
		}

		mPli = new PlayListItem(getIntent().getStringExtra("name"), "", 0, true);
		mLyricView.setGravity(Gravity.CENTER);
		mLyricView.setTexttypeface(Typeface.DEFAULT_BOLD);
		mLyricView.setTextColor(0xff31a9f5);
		mLyricView.setText(getIntent().getStringExtra("name"));
		mLyricView.setLrcTextSize(20f);
		mLyricView.setTextSize(13);
		mLyricView.setTexttypeface(Typeface.SERIF);
		mLyricView.setTextHeight(30);
		mLyricView.setBackgroundColor(0xffdddcdc);
		mLyricView.setCurrentPaintColor(0xff31a9f5);
		mLyricView.setNotCurrentPaintColor(Color.BLACK);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: // 下载弹窗
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.download));
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Both numbers are whole megabytes, because the handler divides byte counts before
			// setting them.
			mProgressDialog.setProgressNumberFormat("%1dMB/%2dMB");
			mProgressDialog.setButton(getString(R.string.cancel_download), mClickListener);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
			dialog = mProgressDialog;
			break;
		default:
			break;
		}
		return dialog;
	}

	/** 获取题目Json数据 */
	private void getSubjectData(String exam) {
		API<ArrayList<Subject>> api = new API<ArrayList<Subject>>() {
			@Override
			public void success(ArrayList<Subject> pojo) {
				// mSubjects is refilled in place because it may be the list object the cache held;
				// the cache entry then takes the new list.
				mSubjects.clear();
				mSubjects.addAll(pojo);
				Constants.CACHES.SUBJECTS.put(mExam, pojo);

				// Stored under the exam number followed by subjectsJson, e.g. 5subjectsJson for
				// exam 5, so each exam has its own entry.
				String subjectsJson = JsonDecoder.objectToJson(pojo);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString(mExam + "subjectsJson", subjectsJson).commit();
				d(subjectsJson);
				// showSubject clamps mIndex against the size of the new list.
				showSubject();
			}

			@Override
			public void failure(HttpException error, String msg) {
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "ListSubject");
		params.put("exam", exam);
		api.request("api", params, new TypeToken<ArrayList<Subject>>() {
		}.getType());
	}

	/** 获取资源Json数据 */
	private void getResourceData(String exam) {
		API<ArrayList<Resource>> api = new API<ArrayList<Resource>>() {

			@Override
			public void success(ArrayList<Resource> pojo) {
				// A null result skips everything, including the subject fetch.
				if (pojo != null) {
					for (Resource resource : pojo) {
						// Resources are keyed by id, the value setSubject looks up through the
						// subject's res field; a later resource with the same id replaces the
						// earlier one.
						Constants.CACHES.RESOURCES.put(resource.getId(), resource);
					}

					getSubjectData(mExam + "");
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString(mExam + "resourcesJson", JsonDecoder.objectToJson(pojo)).commit();
				}
			}

			@Override
			public void failure(HttpException error, String msg) {
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("command", "ListResource");
		params.put("exam", exam);
		api.request("api", params, new TypeToken<ArrayList<Resource>>() {
		}.getType());
	}

	/** 获取radioButton对象 */
	private RadioButton getRadioButton(String letter, String value) {

		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// No id is set here; RadioGroup gives the button a generated id when it is added, and that
		// id is the key used in mAnswerMap.
		final RadioButton radioButton = new RadioButton(mContext);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setText(letter + "." + value);
		radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.rb_bg));
		radioButton.setTextSize(Constants.FONT.FONT_SIZE);
		radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a click that leaves the button checked is recorded, with the option letter
				// looked up by the button's id.
				if (radioButton.isChecked()) {
					record(mAnswerMap.get(v.getId()));
				}
			}
		});
		return radioButton;
	}

	/**
	 * Fills the screen for mSubject: it resolves the resource, shows the audio row only for types
	 * 1 and 2, hides the memo when it is empty, hides the title view for type 7, sets the
	 * reference and analysis texts, and then rebuilds the options.
	 */
	private void setSubject() {
		if (mSubject == null) {
			return;
		}
		mAnswerMap = new HashMap<Integer, String>();
		// A res of 0 means the subject has no resource, so none is kept from the previous subject.
		mResource = null;
		// An id that is missing from the cache also leaves mResource null.
		if (mSubject.getRes() != 0 && Constants.CACHES.RESOURCES != null && Constants.CACHES.RESOURCES.size() > 0) {
			mResource = Constants.CACHES.RESOURCES.get(mSubject.getRes());
		}
		if (mSubject.getType() == 1 || mSubject.getType() == 2) {
			mAudioLayout.setVisibility(View.VISIBLE);
		} else {
			mAudioLayout.setVisibility(View.GONE);
		}

		if (mSubject.getMemo() == null || mSubject.getMemo().isEmpty()) {
			mTextView2.setVisibility(View.GONE);
		} else {
			mTextView2.setText(mSubject.getMemo());
			mTextView2.setVisibility(View.VISIBLE);
		}

		if (mSubject.getType() != 7) {
			mTextView3.setVisibility(View.VISIBLE);
		} else {
			mTextView3.setVisibility(View.GONE);
		}
		setResource();
		// getText is the reference answer, the same value record() compares a choice against.
		mTextView4.setText(getString(R.string.reference) + mSubject.getText());

		if (mSubject.getAnswer2() != null && !mSubject.getAnswer2().isEmpty()) {
			mTextView5.setText(getString(R.string.analysis) + mSubject.getAnswer2());
		} else {
			mTextView5.setText(getString(R.string.analysis));
		}

		setSelecte();
	}

	/**
	 * Builds the title text and the image: types 6 and 7 get no numbered title, type 1 shows the
	 * title alone, and other types put the resource's HTML text, stripped to plain text, before
	 * it. The answer field appears only for type 2, and the image only for type 6 with an image
	 * path.
	 */
	@SuppressWarnings("deprecation")
	private void setResource() {
		String str = "";
		if (mSubject.getType() != 6 && mSubject.getType() != 7) {
			// 在题目前加题号
			str = mSubject.getNo() + ".";
			str += mSubject.getTitle();
		}

		if (mSubject.getType() == 1) {
			mTextView3.setText(str);
		} else {
			if (mResource != null) {
				/* 实现html超链接点击事件 */
				mTextView3.setMovementMethod(LinkMovementMethod.getInstance());
				// Closing paragraph tags become newlines before all tags are stripped, so
				// paragraph breaks survive as line breaks.
				String html = mResource.getText() + str;
				html = html.replaceAll("</p>", "\n");
				String text = HtmlRegexpUtil.filterHtml(html);
				mTextView3.setText(text.replaceAll("&nbsp;", " "));

				// 设置ImageView宽高比例
				int imageWidth = mScreenWidth - 100;
				// The image is 100 px narrower than the screen and keeps a 4:3 ratio, e.g. a 1080
				// px screen gives 980 by 735.
				ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth * 3 / 4);
				mImageView.setLayoutParams(layoutParams);

				// The resource memo serves as the image path here and as the audio URL in onClick
				// and in the handler.
				String path = mResource.getMemo();
				mImageLoader.displayImage(path, mImageView, options);
			} else {
				mTextView3.setText(str);
			}

			// This branch is never reached for type 1; for any other type except 2, a live player
			// is reset so the previous subject's audio does not carry on.
			if (mPlayer != null && mSubject.getType() != 2) {
				initialize();
			}
		}

		d(mSubject.getNo() + "");

		if (mSubject.getType() != 2) {
			mAnswer.setVisibility(View.GONE);
		} else {
			mAnswer.setText("");
			mAnswer.setVisibility(View.VISIBLE);
			mAnswer.setHint(getString(R.string.key));
		}

		// 显示图片
		if (mSubject.getType() != 6 || mResource == null || mResource.getMemo() == null
				|| mResource.getMemo().isEmpty()) {
			mImageView.setVisibility(View.GONE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
		}
	}

	/** 从缓存查询选择答案 */
	private void setSelecte() {
		// Options are rebuilt from scratch for every subject.
		mRadioGroup.removeAllViews();
		Map<Integer, Record> rds = Constants.CACHES.RECORDS.get(mExam);
		Record rd = null;

		if (mSubject != null && rds != null) {
			rd = rds.get(mSubject.getId());
		}

		if (mSubject.getAnswer1() == null || mSubject.getAnswer1().isEmpty()) {
			return;
		}

		// One option per line of answer1, up to the number of letters in Constants.ANSWERS; e.g.
		// three lines give buttons for the first three letters and the rest are skipped.
		String[] answer1 = mSubject.getAnswer1().split("\n");
		for (int i = 0; i < Constants.ANSWERS.length; i++) {
			if (i < answer1.length) {
				boolean isChecked = false;
				if (rd != null) {
					String value = rd.getAnswer();
					if (value != null) {
						System.out.println(value);
						// The saved answer is a letter, so only the button whose letter matches it
						// is pre-checked.
						isChecked = Constants.ANSWERS[i].equals(rd.getAnswer());
					}
				}
				RadioButton radioButton = getRadioButton(Constants.ANSWERS[i], answer1[i]);
				mRadioGroup.addView(radioButton);
				// Checking after the add lets the group keep only one button checked.
				radioButton.setChecked(isChecked);
				mAnswerMap.put(radioButton.getId(), Constants.ANSWERS[i]);
			}
		}

		// Replaces any earlier listener with one that does nothing; answers are recorded by each
		// button's click handler instead.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			}
		});
	}

	/** 记录学生选择答案 */
	private void record(String answer) {
		// Relies on initDatas having put a map for mExam. A choice counts as correct only when it
		// equals the reference text exactly.
		Map<Integer, Record> map = Constants.CACHES.RECORDS.get(mExam);
		Record rd = map.get(mSubject.getId());
		if (rd == null) {
			rd = new Record();
		}

		rd.setAnswer(answer);

		// A null answer leaves the earlier correctness as it was.
		if (answer != null)
			rd.setCorrect(answer.equals(mSubject.getText()));
		rd.setSubject(mSubject);
		map.put(mSubject.getId(), rd);
		Constants.CACHES.RECORDS.put(mExam, map);
	}

	/** 添加标记,收藏 */
	private void flag(boolean flag) {
		// Sets only the flag and keeps any existing answer; when the exam has no map nothing
		// happens.
		Map<Integer, Record> m = Constants.CACHES.RECORDS.get(mExam);
		if (m != null) {
			Record rd = m.get(mSubject.getId());
			if (rd == null) {
				rd = new Record();
			}

			rd.setFlag(flag);
			rd.setSubject(mSubject);
			m.put(mSubject.getId(), rd);
			Constants.CACHES.RECORDS.put(mExam, m);
		}
	}

	@Override
	public void initListener() {
		mButton1.setOnClickListener(this);
		mButton2.setOnClickListener(this);
		mButton3.setOnClickListener(this);
		mButton33.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and the page returned by the answer sheet or score screen is
		// passed to intent().
		switch (resultCode) {
		case RESULT_OK:
			int index = data.getIntExtra("page", 0);
			intent(index);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onFocusChanged(View v, int p) {
		setButtonBackground(p);
		// 0 moves back, 1 flags, 2 opens the score page, 3 moves forward. showSubject clamps the
		// index.
		switch (p) {
		case 0:
			// Going below zero is caught by showSubject, which shows a notice and resets the index
			// to 0.
			mIndex--;
			showSubject();
			break;
		case 1:
			flag(true);
			break;
		case 2:
			// Audio is stopped before the score screen opens.
			initialize();
			Intent intent = new Intent(mContext, ScoreActivity.class);
			intent.putExtra("exam", mExam);
			startActivityForResult(intent, 0);
			break;
		case 3:
			mIndex++;
			showSubject();
			break;
		}
	}

	/**
	 * Stops and drops the player only after play() has started it (isFirstPlay false); a player
	 * that is still downloading, or has never played, is kept.
	 */
	private void initialize() {
		if (!isFirstPlay) {
			mPlayer.stop();
			isFirstPlay = true;
			mPlayer = null;
		}
		mButton1.setBackgroundResource(R.drawable.play);
		// With no player left, the seek bar has nothing to seek until the next play enables it.
		mSeekBar.setEnabled(false);
	}

	/**
	 * Clamps mIndex: below 0 gives a notice and 0, and at or past the end gives a notice and the
	 * last index, e.g. 10 with 10 subjects becomes 9. An empty list leaves -1, which the check
	 * below skips.
	 */
	private void showSubject() {
		if (mIndex < 0) {
			showText(getString(R.string.test9));
			mIndex = 0;
		} else {
			if (mSubjects != null && mIndex >= mSubjects.size()) {
				showText(getString(R.string.test10));
				mIndex = mSubjects.size() - 1;
			}
		}

		if (mSubjects != null && mIndex != -1 && mSubjects.size() > 0) {
			mSubject = mSubjects.get(mIndex);
			setSubject();
		}
	}

	private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Removes the player's pending download before closing the dialog.
			mPlayer.removeDownload();
			mProgressDialog.dismiss();
		}
	};

	/**
	 * Looks the word up through openapi.do and writes the formatted result into the dialog's text
	 * field, so getDialogView must already have set mEditText.
	 */
	private void getTranslateDatas(String word) {
		YouDaoAPI<YouDao> api = new YouDaoAPI<YouDao>() {

			@Override
			public void success(YouDao pojo) {
				StringBuffer buffer = new StringBuffer();
				// 显示要查询的单词
				String query = pojo.getQuery();
				// The result is built as HTML for Html.fromHtml. &nbsp; keeps spacing that plain
				// spaces would collapse.
				buffer.append("<big><big>" + query + "</big></big>&nbsp;&nbsp;&nbsp;&nbsp;");
				// 显示所有的翻译结果
				String[] translation = pojo.getTranslation();
				for (String str : translation) {
					buffer.append("<big>" + str + "</big><br>");
				}
				// 显示基本的释义
				Basic basic = pojo.getBasic();
				if (basic != null) {
					String uk_phonetic = basic.getUk_phonetic();
					String us_phonetic = basic.getUs_phonetic();
					String phonetic = basic.getPhonetic();
					// The UK phonetic is preferred, the generic one is used only when there is no
					// UK one, and the US one is added after either.
					if (uk_phonetic != null && !uk_phonetic.isEmpty()) {
						buffer.append(getString(R.string.uk) + "    " + "&nbsp;[" + uk_phonetic
								+ "]&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
					} else if (phonetic != null && !phonetic.isEmpty()) {
						buffer.append(getString(R.string.pronunciation) + "    " + "&nbsp;[" + phonetic
								+ "]&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
					}
					if (us_phonetic != null && !us_phonetic.isEmpty()) {
						buffer.append(getString(R.string.us) + "    " + "&nbsp;[" + us_phonetic + "]<br><br>");
					}

					String[] explains = basic.getExplains();
					for (String str : explains) {
						buffer.append(str + "<br>");
					}
					// The web-meaning heading is added only when there is a basic section.
					buffer.append("<br>" + getString(R.string.net_paraphrase) + "<br>");
				}
				// 显示网络释义
				List<Web> web = pojo.getWeb();
				if (web != null) {
					for (Web w : web) {
						String key = w.getKey();
						String[] value = w.getValue();
						buffer.append(key + "&nbsp;&nbsp;");
						for (String v : value) {
							buffer.append(v + "&nbsp;&nbsp;");
						}
						buffer.append("<br>");
					}
				}
				String output = buffer.toString();
				mEditText.setText(Html.fromHtml(output));
			}

			@Override
			public void failure(HttpException error, String msg) {
				d(msg);
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "data");
		params.put("keyfrom", "YOUR_KEYFROM");
		params.put("key", "YOUR_API_KEY");
		params.put("doctype", "json");
		params.put("version", "1.1");
		// The word is trimmed, so spaces around it don't change the lookup.
		params.put("q", word.trim());
		api.request("openapi.do", params, YouDao.class);
	}

	/**
	 * Each call inflates a new layout and rebinds mBtn3, mBtn4 and mEditText, so these fields
	 * point at the dialog opened most recently.
	 */
	private View getDialogView() {
		View view = View.inflate(mContext, R.layout.baidu_translate, null);
		mBtn3 = (Button) view.findViewById(R.id.btn3_tran);
		mBtn3.setOnClickListener(this);
		mBtn4 = (Button) view.findViewById(R.id.btn4_tran);
		mBtn4.setOnClickListener(this);
		mEditText = (EditText) view.findViewById(R.id.et_tran);

		return view;
	}

	/**
	 * 与界面交互的Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while there is no player are ignored, download messages
			// included.
			if (mPlayer != null) {
				// The seek range is the track duration in milliseconds, reset on every message.
				mSeekBar.setMax(mPlayer.mMediaPlayer.getDuration());
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// The time text and seek bar use the position carried in obj, while the lyric
					// highlight uses the player's own current position.
					int playerPosition = mPlayer.mMediaPlayer.getCurrentPosition();
					int position = (Integer) msg.obj;

					mTextView6.setText(Constants.DATE_FORMAT(position));

					mSeekBar.setProgress(position);

					mLyricView.updateIndex(playerPosition);
					mLyricView.invalidate();

					break;

				case 11:// 最大进度
					// Sizes arrive in bytes and are shown in whole megabytes, e.g. 5,500,000 bytes
					// shows as 5 (5,500,000 / 1,048,576 is about 5.2, truncated).
					if (mProgressDialog != null)
						mProgressDialog.setMax(msg.arg1 / (1024 * 1024));
					break;
				case 12:// 当前进度值
					if (mProgressDialog != null) {
						mProgressDialog.setProgress(msg.arg1 / (1024 * 1024));
					}
					break;
				case 13: // 下载完成
					// The download has finished or stopped, and the cached file decides the
					// outcome; audio is saved under Constants.PATH as the URL's hash code plus
					// .mp3, the same name onClick checks.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// SD卡有此文件，才能去播放音频
					if (mResource != null
							&& new File(Constants.PATH, mResource.getMemo().hashCode() + ".mp3").exists()) {
						play();
						mSeekBar.setEnabled(true);
						showText(getString(R.string.download_complete));
						
					} else {
						// With no file, isDownload is cleared and isFirstPlay is still true, so
						// the next online play press starts the download again.
						isDownload = false;
						showText(getString(R.string.cancel_downloaded));
					}
					break;

				case 14: // 正在连接并准备下载
					// Opens the progress dialog and starts fetching the lyrics alongside the
					// audio.
					showDialog(0);
					showText(getString(R.string.download_start));
					if (mResource != null && mResource.getMemo2() != null) {
						String lyrics = mResource.getMemo2();
						downloadLrc(lyrics);
					}
					break;

				case -1: // 下载失败
					showText(getString(R.string.download_faild));
					break;
				case 15:
					isDownload = false;
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * 将需要处理的东西放到这个handler中
	 * 
	 * @param what
	 *            消息的what，也就是消息id
	 * @param arg1
	 *            消息的第一个参数值，在msg.arg1中
	 */
	public void sendMsg(int what, int arg1) {
		// Posts a what/arg1 pair to mHandler, which handles it on the main thread where the
		// handler was created.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		mHandler.sendMessage(msg);
	}

	private void downloadLrc(final String url) {
		if (url != null && !url.isEmpty()) {
			// An existing lyric file is parsed at once; otherwise it is downloaded on a background
			// thread and parsed on the UI thread.
			final File file = new File(Environment.getExternalStorageDirectory() + "/" + SD_CARD, url.hashCode()
					+ ".lrc");

			try {
				if (!file.exists()) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								LrcDownloader mLrcDownloader = new LrcDownloader();

								int code = mLrcDownloader.downFile(url, SD_CARD, url.hashCode() + ".lrc");
								// A return code of 0 is taken as success.
								if (code == 0) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mLyricView.setText(null);
											mLyric = new Lyric(file, mPli);
											mLyricView.setLyric(mLyric);
											mLyricView.setSentencelist(mLyric.list);
										}
									});

								} else {
									mLyricView.setText(getIntent().getStringExtra("name"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A failed download or parse deletes the file, so a later call
								// fetches it again.
								file.delete();
							}
						}
					}).start();
				} else { // 歌词文件已存在

					mLyricView.setText(null);
					mLyric = new Lyric(file, mPli);
					mLyricView.setLyric(mLyric);
					mLyricView.setSentencelist(mLyric.list);
				}
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
			}

		} else {
			mLyricView.setText(getIntent().getStringExtra("name"));
		}
	}

	/**
	 * 播放音频后Seek改变事件
	 */
	private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Releasing the thumb seeks to its position and resumes playback; touching it pauses the
		// player first.
		public void onStopTrackingTouch(SeekBar seekBar) {
			mPlayer.mMediaPlayer.seekTo(seekBar.getProgress());
			mPlayer.mMediaPlayer.start();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			mPlayer.pause();
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1_answer:

			// Audio is cached on the SD card, so without one nothing can play.
			if (!Constants.isExistSD()) {
				showText(getString(R.string.toast_no_sdcard));
				return;
			}

			if (isDownload) {
				showDialog(0);
				return;
			}
			// A player left by a cancelled prompt is reused, so only one download is listened for.
			if (mPlayer == null) {
				mPlayer = new MyMediaPlayer(mHandler, mContext);
			}
			if (mResource != null && mResource.getMemo() != null && !mResource.getMemo().isEmpty()) {
				mPlayer.setUrl(mResource.getMemo(), getIntent().getStringExtra("name") + getString(R.string.type1));
				// The first press while online downloads through playMusic and plays when message
				// 13 arrives; a later press, or one while offline, plays or toggles the cached
				// file.
				if (isNetworkAvailable(mContext) && isFirstPlay) {
					isDownload = true;
					mPlayer.playMusic();
				} else {
					// 判断SD卡是否存在此文件，否则就提示重新下载
					if (new File(Constants.PATH, mResource.getMemo().hashCode() + ".mp3").exists()) {
						play();
					} else {
						showText(getString(R.string.not_download));
					}
				}
				// Lyrics are loaded on every press that has a resource, whether or not the audio
				// downloads.
				if (mResource.getMemo2() != null) {
					downloadLrc(mResource.getMemo2());
				}
			}
			break;
		case R.id.btn2_answer:
			// The translation dialog is 80% opaque and ignores outside touches; its close and
			// search buttons call back into this method.
			mDialog = new AlertDialog.Builder(mContext).create();
			mDialog.setCanceledOnTouchOutside(false);
			Window window = mDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 0.8f;
			window.setAttributes(lp);
			mDialog.setView(getDialogView());
			mDialog.show();
			break;
		case R.id.btn3_tran:
			mDialog.dismiss();
			break;
		case R.id.btn4_tran:
			getTranslateDatas(mEditText.getText().toString());
			break;
		case R.id.btn3_answer:
			// Shows the scroll view when hidden and hides it when shown.
			boolean isShow = mScrollView.getVisibility() == View.GONE;
			mScrollView.setVisibility(isShow ? View.VISIBLE : View.GONE);
			break;
		case R.id.btn33_answer:
			// The answer sheet's result comes back through onActivityResult.
			Intent intent = new Intent(mContext, AnswerSheetActivity.class);
			intent.putExtra("exam", mExam);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_close:
			if (mLyricView.getVisibility() == View.VISIBLE) {
				mLyricView.setVisibility(View.GONE);
				mBtnClose.setText(getString(R.string.open));
			} else {
				mLyricView.setVisibility(View.VISIBLE);
				mBtnClose.setText(getString(R.string.close));
			}
			break;
		}
	}

	/**
	 * The first call starts the player; later calls go through pause(), and the button switches
	 * back to the play icon when pause() returns true. Either way isDownload is cleared, since the
	 * audio is now on the device.
	 */
	private void play() {
		mButton1.setBackgroundResource(R.drawable.pause);

		if (!isFirstPlay && mPlayer.pause()) {
			mButton1.setBackgroundResource(R.drawable.play);
		}

		if (isFirstPlay) {
			mPlayer.play();
			isFirstPlay = false;
		}
		isDownload = false;
	}

	@Override
	protected void onDestroy() {
		// Playback stops and calls are no longer listened for before the activity is destroyed.
		initialize();
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(mPhoneListener,
				PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Passes ringing and call-ended states to the player when one exists; other call states are
	 * ignored.
	 */
	private final class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING: // 电话呼进
				if (mPlayer != null)
					mPlayer.callIsComing();
				break;
			case TelephonyManager.CALL_STATE_IDLE: // 通话结束
				if (mPlayer != null)
					mPlayer.callIsDown();
				break;
			}
		}
	}

}
