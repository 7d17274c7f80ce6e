package net.quanotec.app.etest.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonDecoder {
	
	/**
	 * 将字符串转成指定泛型类型对象
	 * 
	 * @param json
	 *            数据字符串
	 * @param type
	 *            目标类型,泛型集合可传入 new TypeToken&lt;...&gt;(){}.getType()
	 * @return <T> T 返回对象
	 */
	public static <T> T jsonToObject(String json, Type type){
		Gson gson = new Gson();
		T data = gson.fromJson(json, type);
		return data;
	}
	 	  
	/**
	 * 将对象转转成json字符串
	 *
	 * @param object 对象
	 * @return String
	 */
	
	public static String objectToJson(Object object){
		 Gson gson = new Gson();
		 String string = gson.toJson(object);
		 return string;
	}
	
	
	/**
	 * Returns null when result is not valid JSON or the key is missing. Non-string values come
	 * back as their JSON text.
	 */
	public static String jsonGetValue(String result,String resultName) {
		String json = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			json = jsonObject.getString(resultName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
