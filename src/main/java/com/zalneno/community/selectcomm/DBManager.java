/*
 * Installs the city database: on first use it copies a bundled raw SQLite file into the app's data
 * directory, then adds two spelling columns and fills them. CityNameSpell holds Utils.Hanzi2Spell
 * of the whole name, and CityNameShortSpell holds the first spelled letter of each character.
 * openDateBase() is the entry point; if the file already exists, nothing is done, and any database
 * opened for the upgrade is closed before returning. The activity's search queries match against
 * these two columns.
 */
package com.zalneno.community.selectcomm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.zalneno.community.R;
import com.zalneno.community.common.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
	public static final String DB_NAME = "china_city_name.db";
	private static final String PACKAGE_NAME = "com.zalneno.community";
	/**
	 * With a data directory of "/data", this gives "/data/data/com.zalneno.community".
	 */
	public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
	private final int BUFFER_SIZE = 400000;
	private Context mContext;

	public DBManager(Context context) {
		mContext = context;
	}

	public void openDateBase() {
		// The app's own data directory (DB_PATH is only that of the device's first user).
		String filePath = mContext.getApplicationInfo().dataDir + "/" + DB_NAME;
		openDateBase(filePath);
	}

	/**
	 * 查询所有城市，给城市添加拼音，首字拼音
	 * 
	 * @param database
	 */
	private void addSpell(SQLiteDatabase database) {
		// ALTER TABLE runs only on a freshly copied file. Running it on a file that already has
		// these columns would throw.
		database.execSQL("alter table T_City add column CityNameSpell  varchar");
		database.execSQL("alter table T_City add column CityNameShortSpell  varchar");
		Cursor cursor = database.rawQuery("SELECT * FROM T_City ORDER BY NameSort", null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String cityName = cursor.getString(cursor.getColumnIndex("CityName"));
			String cityNameSpell = Utils.Hanzi2Spell(cityName);
			String updateSql = "update T_City set CityNameSpell=?  where CityName=?";
			database.execSQL(updateSql, new Object[] { cityNameSpell, cityName });

			StringBuffer cityNameShortSpellSB = new StringBuffer();
			// Spells each character separately and keeps its first letter; for example, a
			// two-character name whose spellings start with b and j gets "bj".
			for (int j = 0; j < cityName.length(); j++) {
				String singleChar = cityName.charAt(j) + "";
				char firstLetter = Utils.Hanzi2Spell(singleChar).charAt(0);
				cityNameShortSpellSB.append(firstLetter);
			}
			database.execSQL("update T_City set CityNameShortSpell=?  where CityName=?", new Object[] { cityNameShortSpellSB.toString(), cityName });
		}
		cursor.close();
		closeDatabase(database);
	}

	private void openDateBase(String filePath) {
		File file = new File(filePath);
		// The copy and the spelling step happen only when the file is missing, so a completed
		// install is never redone.
		if (!file.exists()) {
			InputStream is = mContext.getResources().openRawResource(R.raw.china_city_name);
			SQLiteDatabase database = null;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(filePath);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;

				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
				database = SQLiteDatabase.openOrCreateDatabase(filePath, null);
				addSpell(database);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				closeDatabase(database);
			} catch (IOException e) {
				e.printStackTrace();
				closeDatabase(database);
				// After an I/O error the partial file is deleted, so the next call copies it again
				// from the start.
				file.delete();
			} finally {
				// The streams are closed again here; this covers the paths where an exception
				// skipped the explicit close calls.
				closeQuietly(fos);
				closeQuietly(is);
			}

		}
	}

	private void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void closeDatabase(SQLiteDatabase database) {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}
}
