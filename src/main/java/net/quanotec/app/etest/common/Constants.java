package net.quanotec.app.etest.common;

import android.os.Environment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.etest.entity.Category;
import net.quanotec.app.etest.entity.Exam;
import net.quanotec.app.etest.entity.Record;
import net.quanotec.app.etest.entity.Resource;
import net.quanotec.app.etest.entity.Subject;
import net.quanotec.app.etest.entity.Type;

/**
 * Settings, the signed-in account and the in-memory caches that every screen shares.
 */
public class Constants {

	/** The app's server; this machine's stub server unless set otherwise. */
	public static String HOST = "http://localhost:8080/";

	/** The dictionary service; this machine's stand-in unless set otherwise. */
	public static String YOUDAO_HOST = "http://localhost:8080/";

	public static final String ACC_ID_NAME = "accId";
	public static final String ACC_PURVIEW_NAME = "accPurview";
	public static final String ACC_NIC_NAME = "accName";
	public static int ACC_ID = -1;
	public static int ACC_PURVIEW;
	public static String ACC_NAME;

	public static boolean BACKGROUND;

	/** The option letters, in the order of a subject's answer lines. */
	public static final String[] ANSWERS = { "A", "B", "C", "D" };

	/** Where the downloaded audio goes: external storage's public folder "etest". */
	public static String PATH = Environment.getExternalStoragePublicDirectory("etest").getPath();

	public static boolean isExistSD() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A playback time as the clock shows it, mm:ss. */
	public static String DATE_FORMAT(int ms) {
		return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
	}

	public static class FONT {
		public static float FONT_SIZE = 15.0f;
	}

	public static class BAIDU {
		public static int FROM_WHICH;
		public static int TO_WHICH;
	}

	public static class CACHES {
		/** Categories by id. */
		public static Map<Integer, Category> CATEGORIES = new LinkedHashMap<Integer, Category>();
		/** Types by id, under their category's code as text. */
		public static Map<String, Map<Integer, Type>> TYPES = new LinkedHashMap<String, Map<Integer, Type>>();
		/** Exams under their category's code, then their type's code. */
		public static Map<Integer, Map<Integer, List<Exam>>> EXAMS = new LinkedHashMap<Integer, Map<Integer, List<Exam>>>();
		/** The exams opened so far, by id. */
		public static Map<Integer, Exam> MY_EXAMS = new LinkedHashMap<Integer, Exam>();
		/** Answer records by subject id, under their exam's id. */
		public static Map<Integer, Map<Integer, Record>> RECORDS = new LinkedHashMap<Integer, Map<Integer, Record>>();
		/** Subjects under their exam's id. */
		public static Map<Integer, List<Subject>> SUBJECTS = new LinkedHashMap<Integer, List<Subject>>();
		/** Resources by id. */
		public static Map<Integer, Resource> RESOURCES = new LinkedHashMap<Integer, Resource>();

		public static void CLEAR() {
			CATEGORIES.clear();
			TYPES.clear();
			EXAMS.clear();
			MY_EXAMS.clear();
			RECORDS.clear();
			SUBJECTS.clear();
			RESOURCES.clear();
		}
	}
}
