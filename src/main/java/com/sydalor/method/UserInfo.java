/*
 * Stores and reads login credentials and app settings in the private SharedPreferences file
 * "info". A one-time migration reads userName and passWord from an info.properties file in the app
 * files directory, copies them under the keys usr and pwd when both are non-empty, and then
 * deletes the file. Every writer commits synchronously, and the writers that return a boolean
 * always return true. Most methods take a Context, while the lastUpdate pair goes through the
 * application singleton, yet all of them reach the same file. So keys such as usr, pwd, city,
 * theme and lastUpdate share one namespace, and clear removes them all.
 */
package com.sydalor.method;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydalor.global.SydalorApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class UserInfo {
	
	/**
	 * 将老版本的本地登录信息文件迁移到偏好设置中
	 */
	public static void updateOldUserInfo(Context context){
		FileInputStream fis;
		// The legacy file sits in the app's private files directory under a fixed name.
		File file = new File(context.getFilesDir(), "info.properties");
		try {
			if (file.exists() || file.isFile()){
				fis = new FileInputStream(file);
				Properties pro = new Properties();
				// A missing key makes getProperty return null, which TextUtils.isEmpty treats as
				// empty, so nothing is copied unless both values are present.
				pro.load(fis);
				String usr = pro.getProperty("userName");
				String pwd = pro.getProperty("passWord");
				if (!TextUtils.isEmpty(usr) && !TextUtils.isEmpty(pwd)) {
					SharedPreferences.Editor editor = context.getSharedPreferences(
							"info", Context.MODE_PRIVATE).edit();
					editor.putString("usr", usr);
					editor.putString("pwd", pwd);
					// commit blocks until the values are written, so they are stored before the
					// source file is deleted below.
					editor.commit();
				}
				// If load throws, control jumps to a catch before the delete, so the file is kept
				// and a later call reads it again.
				fis.close();
				// 更新完后删除老的数据文件
				file.delete();
			}
		} catch (FileNotFoundException e) {
			// Errors are only logged; the caller gets no signal either way.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存登录信息
	 * @param context
	 * @param userName
	 * @param passWord
	 * @return 保存后返回true
	 */
	public static boolean saveLoginInfo(Context context, String userName,	String passWord) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"info", Context.MODE_PRIVATE).edit();
		editor.putString("usr", userName);
		editor.putString("pwd", passWord);
		editor.commit();
		// true is returned without looking at commit's result.
		return true;
	}

	public static boolean savePassword(Context context, String passWord) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"info", Context.MODE_PRIVATE).edit();
		// Only pwd changes; the saved usr stays as it was.
		editor.putString("pwd", passWord);
		editor.commit();
		return true;
	}

	public static boolean setValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"info", Context.MODE_PRIVATE).edit();
		// Any key may be written here, including usr, pwd and city, since they share this file.
		editor.putString(key, value);
		editor.commit();
		return true;
	}

	/**
	 * 获取保存的值
	 * @param context
	 * @param key
	 * @return 如果没有则返回空字符串
	 */
	public static String getValue(Context context, String key) {
		SharedPreferences pre = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		// If the key was stored with another type, such as an int, SharedPreferences.getString
		// throws ClassCastException.
		return pre.getString(key, "");
	}
	
	/**
	 * 取得int类型的值
	 * 
	 * @param context
	 * @return int value, 没有则返回-1
	 */
	public static int getIntValue(Context context,String key) {
		SharedPreferences pre = context.getSharedPreferences(
				"info", Context.MODE_PRIVATE);
		// A stored -1 cannot be told apart from a missing key.
		return pre.getInt(key, -1);
	}
	
	/**
	 * 读取主题样式
	 * @param context
	 * @return 主题编号, 默认0
	 */
	public static int getTheme(Context context) {
		SharedPreferences pre = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		// setValue stores strings only, so theme must be written as an int some other way, or
		// getInt throws ClassCastException.
		return pre.getInt("theme", 0);
	}
	
	/**
	 * 保存城市
	 * @param context
	 * @param city
	 */
	public static void setCity(Context context, String city) {
		UserInfo.setValue(context,"city",city);
	}
	/**
	 * 是否有选择城市
	 * @param context
	 * @return true-有选择城市,false-未选择城市
	 */
	public static boolean hasCityValue(Context context) {
		String city = UserInfo.getValue(context,"city");
		// Covers both a missing city, which getValue turns into "", and one saved as an empty
		// string.
		if (TextUtils.isEmpty(city)) {
			return false;
		}
		return true;
	}
	/**
	 * 获取上次更新时间
	 * @return long
	 */
	public static long getLastUpdate() {
		// Needs no Context, but relies on the application singleton already existing; returns 0
		// when nothing is stored.
		return commonPreference().getLong("lastUpdate", 0);
	}
	/**
	 * 保存上次更新时间
	 * @param lastUpdate
	 */
	public static void setLastUpdate(long lastUpdate) {
		commonPreference().edit().putLong("lastUpdate", lastUpdate).commit();
	}

	protected static SharedPreferences commonPreference() {
		// Same file name as the Context-based methods, so values written here are visible there
		// and the reverse.
		return SydalorApp.getInstance().getSharedPreferences(
				"info", Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getPref(Context context){
		// Hands out the shared store for types the helpers here do not write, such as the int read
		// by getTheme.
		return context.getSharedPreferences("info", Context.MODE_PRIVATE);
	}
	
	/**
	 * 除去所有偏好数据
	 * @param context
	 */
	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"info", Context.MODE_PRIVATE).edit();
		// Removes every key in this file at once, credentials and settings alike.
		editor.clear();
		editor.commit();
	}
}
