/*
 * Keeps a fixed list of province-level regions in a local SQLite table and returns their names
 * ordered by id. onCreate fills the table the first time the database is opened. onUpgrade drops
 * it and fills it again from the same arrays. CITY_IDS and CITY_NAMES are parallel: entry i of one
 * belongs to entry i of the other, and both hold 34 entries.
 */
package com.ixvavel.sixninexiu.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 同城的城市数据（省级行政区，编号为行政区划代码的前两位），存在本地数据库 city.db 中，第一次打开时写入
 */
public class CityDataHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "city.db";
	private static final int DB_VERSION = 1;

	/**
	 * Must stay the same length as CITY_NAMES and in the same order, since onCreate pairs them by
	 * index.
	 */
	private static final int[] CITY_IDS = { 11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42,
			43, 44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82 };
	private static final String[] CITY_NAMES = { "北京", "天津", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
			"上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "重庆",
			"四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门" };

	public CityDataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE city (id INTEGER PRIMARY KEY, name TEXT NOT NULL)");
		// The loop length comes from CITY_IDS, so CITY_NAMES needs at least as many entries.
		for (int i = 0; i < CITY_IDS.length; i++) {
			ContentValues values = new ContentValues();
			values.put("id", CITY_IDS[i]);
			values.put("name", CITY_NAMES[i]);
			db.insert("city", null, values);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table holds only built-in data, so dropping and refilling it on a version change
		// loses nothing.
		db.execSQL("DROP TABLE IF EXISTS city");
		onCreate(db);
	}

	/**
	 * 全部城市名，按编号排列
	 */
	public ArrayList<String> getCityNames() {
		ArrayList<String> names = new ArrayList<String>();
		// Sorted by id, so the result runs from id 11 first to id 82 last, matching the array
		// order.
		Cursor cursor = getReadableDatabase().query("city", new String[] { "name" }, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				names.add(cursor.getString(0));
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a row throws.
			cursor.close();
		}
		return names;
	}
}
