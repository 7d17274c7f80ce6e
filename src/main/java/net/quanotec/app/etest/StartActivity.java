/*
 * Splash screen that rebuilds the in-memory caches from the "data" preferences, then after a 3000
 * ms delay starts MainActivity and closes itself. Each level is stored as a JSON list under a key
 * built from its parent's code or id. Loading is a chain: categories lead to their types, each
 * type to its exams, and each exam to its subjects; afterwards the saved "examsJson" list fills
 * MY_EXAMS and, for each exam, its records and resources. A missing or empty string at any key
 * skips that branch without error.
 */
package net.quanotec.app.etest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.quanotec.app.etest.common.Constants;
import net.quanotec.app.etest.entity.Category;
import net.quanotec.app.etest.entity.Exam;
import net.quanotec.app.etest.entity.Record;
import net.quanotec.app.etest.entity.Resource;
import net.quanotec.app.etest.entity.Subject;
import net.quanotec.app.etest.entity.Type;
import net.quanotec.app.etest.utils.JsonDecoder;

@SuppressLint("UseSparseArrays")
public class StartActivity extends Activity {

	protected SharedPreferences mPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		mPreferences = getSharedPreferences("data", MODE_APPEND);
		readDatas();
		final Timer timer = new Timer();
		// The TimerTask runs on the Timer's own thread, not the UI thread, and ends that thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(StartActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from MainActivity does
				// not return here.
				finish();
				timer.cancel();
			}
		}, 3000);
	}

	/**
	 * Categories, types, exams and subjects load before MY_EXAMS, so their caches are already
	 * filled when records and resources are read. Key example: exam id 12 reads its records from
	 * "12", its subjects from "12subjectsJson" and its resources from "12resourcesJson".
	 */
	protected void readDatas() {
		readCateDatas();
		String examsJson = mPreferences.getString("examsJson", null);
		if (examsJson != null && !examsJson.isEmpty()) {
			java.lang.reflect.Type type = new TypeToken<ArrayList<Exam>>() {
			}.getType();
			List<Exam> exams = JsonDecoder.jsonToObject(examsJson, type);
			for (Exam exam : exams) {
				Constants.CACHES.MY_EXAMS.put(exam.getId(), exam);
				readRecordDatas(exam);
				readResourceDatas(exam);
			}
		}
	}

	private void readRecordDatas(Exam exam) {
		String recordsJson = mPreferences.getString(exam.getId() + "", null);
		if (recordsJson != null && !recordsJson.isEmpty()) {
			java.lang.reflect.Type type = new TypeToken<ArrayList<Record>>() {
			}.getType();
			List<Record> records = JsonDecoder.jsonToObject(recordsJson, type);
			// Records are keyed by subject id in decode order. A record with no subject is
			// dropped, and a later record for the same subject replaces the earlier value while
			// keeping its first position.
			Map<Integer, Record> recordsMap = new LinkedHashMap<Integer, Record>();
			for (Record r : records) {
				Subject s = r.getSubject();
				if (s != null) {
					recordsMap.put(s.getId(), r);
				}
			}
			Constants.CACHES.RECORDS.put(exam.getId(), recordsMap);
		}
	}

	private void readCateDatas() {
		String catesJson = mPreferences.getString("catesJson", null);
		if (catesJson != null && !catesJson.isEmpty()) {
			java.lang.reflect.Type type = new TypeToken<ArrayList<Category>>() {
			}.getType();
			List<Category> categories = JsonDecoder.jsonToObject(catesJson, type);
			for (Category c : categories) {
				Constants.CACHES.CATEGORIES.put(c.getId(), c);
				readTypeDatas(c);
			}
		}
	}

	private void readTypeDatas(Category category) {
		int code = category.getCode();
		String typesJson = mPreferences.getString("typesJson" + code, null);
		if (typesJson != null && !typesJson.isEmpty()) {
			java.lang.reflect.Type type = new TypeToken<ArrayList<Type>>() {
			}.getType();
			List<Type> types = JsonDecoder.jsonToObject(typesJson, type);
			for (Type t : types) {
				if (t != null) {
					// TYPES is keyed by the category code as a string; an existing map for that
					// code is reused, so types accumulate rather than replace each other.
					Map<Integer, Type> map = new LinkedHashMap<Integer, Type>();
					if (Constants.CACHES.TYPES.containsKey(String.valueOf(code))) {
						map = Constants.CACHES.TYPES.get(String.valueOf(code));
					}
					map.put(t.getId(), t);
					Constants.CACHES.TYPES.put(String.valueOf(code), map);
					readExamDatas(category, t);
				}
			}
		}
	}

	private void readExamDatas(Category category, Type type) {
		// The key joins the category code, the text examsJson and the type code, so category 3
		// with type 5 reads "3examsJson5".
		String examsJson = mPreferences.getString(category.getCode() + "examsJson" + type.getCode(), null);
		if (examsJson != null) {
			System.out.println("EXAMSJSON:" + examsJson);
		}
		if (examsJson != null && !examsJson.isEmpty()) {
			java.lang.reflect.Type listType = new TypeToken<ArrayList<Exam>>() {
			}.getType();
			List<Exam> exams = JsonDecoder.jsonToObject(examsJson, listType);
			Map<Integer, List<Exam>> examsMap = Constants.CACHES.EXAMS.get(category.getCode());
			if (examsMap == null) {
				examsMap = new LinkedHashMap<Integer, List<Exam>>();
			}
			for (Exam e : exams) {
				if (e != null) {
					// Each non-null exam maps its type to the whole decoded list, so every type
					// found in the list points at that same list; subjects are then loaded for
					// each exam.
					examsMap.put(e.getType(), exams);
					readSubjectDatas(e);
				}
			}
			Constants.CACHES.EXAMS.put(category.getCode(), examsMap);
		}
	}

	private void readSubjectDatas(Exam exam) {
		String subjectsJson = mPreferences.getString(exam.getId() + "subjectsJson", null);
		if (subjectsJson != null && !subjectsJson.isEmpty()) {
			java.lang.reflect.Type type = new TypeToken<ArrayList<Subject>>() {
			}.getType();
			List<Subject> subjects = JsonDecoder.jsonToObject(subjectsJson, type);
			Constants.CACHES.SUBJECTS.put(exam.getId(), subjects);
		}
	}

	private void readResourceDatas(Exam exam) {
		String resourcesJson = mPreferences.getString(exam.getId() + "resourcesJson", null);
		if (resourcesJson != null && !resourcesJson.isEmpty()) {
			java.lang.reflect.Type type = new TypeToken<List<Resource>>() {
			}.getType();
			List<Resource> resources = JsonDecoder.jsonToObject(resourcesJson, type);
			for (Resource r : resources) {
				// RESOURCES is one map shared across all exams, so a resource id seen again
				// replaces the earlier entry.
				Constants.CACHES.RESOURCES.put(r.getId(), r);
			}
		}
	}
}
