/*
 * Keeps a local SQLite copy of a bundled database asset in the app's cache directory and reads and
 * updates rows of its streams table. The constructor picks the cache directory, then opens the
 * database file, copying it from the assets first if it is not already there. Every query method
 * first checks that the database is open, catches and drops any exception, and closes its cursor
 * afterwards. When the database is closed, or on failure, a method returns false, null or an empty
 * list instead of throwing.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class StreamDatabase {
	public SQLiteDatabase database;
	private final String logTag = "LOG_D2GDB";
	private String databaseName = "d2g.db";
	static File databaseFile;
	/**
	 * Static, so each new instance overwrites it and databaseFile for every other instance.
	 */
	static File cacheDirectory;
	private String cachePath;
	private Context context;

	public StreamDatabase(Context context) {
		this.context = context;
		try {
			// getExternalCacheDir can return null when external storage is unavailable, and the
			// resulting NullPointerException sends control to the internal cache directory below.
			cachePath = context.getExternalCacheDir().getAbsolutePath() + File.separator;
		} catch (Exception e) {
			cachePath = context.getCacheDir().getAbsolutePath() + File.separator;
		}
		cacheDirectory = new File(cachePath);
		openOrCopyDatabase();
	}

	/**	Open database file if exists or Copies the given database asset from the assets directory */
	private void openOrCopyDatabase() {
		// Once the file exists it is reused as is, so a changed asset is never copied again over
		// an existing cache copy.
		databaseFile = new File(cachePath, databaseName);
		if (!databaseFile.exists()) {
			// Copy the database
			try {
				InputStream inputStream = context.getAssets().open(databaseName);
				OutputStream output = new FileOutputStream(cachePath + databaseName);
				byte[] buffer = new byte[1024];
				int length;

				// InputStream.read returns -1 at end of stream, which ends the loop after the last
				// chunk of up to 1024 bytes is written.
				while ((length = inputStream.read(buffer)) > 0)
					output.write(buffer, 0, length);
				inputStream.close();
				output.close();
			} catch (Exception e) {
				// On a failed copy only a message is shown, and the open below is still attempted.
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		// OPEN_READWRITE without a create flag does not make a new empty file, so this needs the
		// copied asset to exist.
		database = SQLiteDatabase.openDatabase(cachePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/** @return true if the database is not null and is open */
	public final boolean isDatabaseOpen() {
		return (database != null) ? database.isOpen() : false;
	}

	/** @return true if the productId has a progression greater than 0% */
	public final boolean hasPlaybackProgress(String productId) {
		// Every row for the productId is read in turn, and the last row decides the result: with
		// rows of 0.5 then 0 it returns false.
		if (database != null && database.isOpen()) {
			boolean hasProgress = false;
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("SELECT playbackProgress FROM streams WHERE productId = ?", new String[] { productId });
				if (cursor.moveToFirst())
					do {
						// Only a value strictly above zero counts, so a playbackProgress of 0
						// returns false.
						hasProgress = cursor.getFloat(cursor.getColumnIndex("playbackProgress")) > 0 ? true : false;
					} while (cursor.moveToNext());
			} catch (Exception e) {
				// Nothing
			}

			if (cursor != null && !cursor.isClosed())
				cursor.close();

			return hasProgress;
		} else
			return false;
	}

	/** Update the keySetId and its date */
	public final void updateKeySetId(String productId, String keySetId, long keySetIdDate) {
		if (database != null && database.isOpen())
			try {
				ContentValues args = new ContentValues();
				args.put("keySetId", keySetId);
				// The date is stored as the decimal text of the long, which getStream later
				// returns as a String in keySetIdDate.
				args.put("keySetIdDate", String.valueOf(keySetIdDate));
				// Every row with this productId is updated, and if none matches nothing changes
				// and no error is reported.
				database.update("streams", args, "productId = ?", new String[] { productId });
			} catch (Exception e) {
				// Nothing
			}
	}

	/** @return All streams in an ArrayList of StreamRecords */
	public final ArrayList<StreamRecord> getAllStreams() {
		Cursor cursor = null;
		// Created before the open check, so callers get an empty list, never null, when the
		// database is closed or the table has no rows.
		ArrayList<StreamRecord> streams = new ArrayList<StreamRecord>();
		if (database != null && database.isOpen())
			try {
				// Columns are looked up by name through getColumnIndex, so their order in this
				// list does not matter, but each name read below must appear in it.
				cursor = database.rawQuery(
						"SELECT productId, mediaPackId, optionId, manifest, title, subtitle, summary, realisators, actors, episode, season, vost, csa, downloadProgress, playbackProgress, locationEndDate, locationTime, bitmap34, bitmap169, quality, videoBitrate, duration, keySetId, keySetIdDate, storagePath, readyToPlay FROM streams",
						null);
				if (cursor.moveToFirst())
					do {
						StreamRecord stream = new StreamRecord();
						stream.productId = cursor.getString(cursor.getColumnIndex("productId"));
						stream.mediaPackId = cursor.getInt(cursor.getColumnIndex("mediaPackId"));
						stream.optionId = cursor.getInt(cursor.getColumnIndex("optionId"));
						stream.manifest = cursor.getString(cursor.getColumnIndex("manifest"));
						stream.title = cursor.getString(cursor.getColumnIndex("title"));
						stream.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
						stream.summary = cursor.getString(cursor.getColumnIndex("summary"));
						stream.realisators = cursor.getString(cursor.getColumnIndex("realisators"));
						stream.actors = cursor.getString(cursor.getColumnIndex("actors"));
						stream.episode = cursor.getInt(cursor.getColumnIndex("episode"));
						stream.season = cursor.getInt(cursor.getColumnIndex("season"));
						// Only the stored integer 1 becomes true, so 0, 2 or any other value gives
						// false; readyToPlay below follows the same rule.
						stream.vost = cursor.getInt(cursor.getColumnIndex("vost")) == 1 ? true : false;
						stream.csa = cursor.getInt(cursor.getColumnIndex("csa"));
						stream.downloadProgress = cursor.getFloat(cursor.getColumnIndex("downloadProgress"));
						stream.playbackProgress = cursor.getFloat(cursor.getColumnIndex("playbackProgress"));
						stream.locationEndDate = cursor.getString(cursor.getColumnIndex("locationEndDate"));
						stream.locationTime = cursor.getInt(cursor.getColumnIndex("locationTime"));
						stream.bitmap34 = cursor.getBlob(cursor.getColumnIndex("bitmap34"));
						stream.bitmap169 = cursor.getBlob(cursor.getColumnIndex("bitmap169"));
						stream.quality = cursor.getInt(cursor.getColumnIndex("quality"));
						stream.videoBitrate = cursor.getInt(cursor.getColumnIndex("videoBitrate"));
						stream.duration = cursor.getInt(cursor.getColumnIndex("duration"));
						stream.keySetId = cursor.getString(cursor.getColumnIndex("keySetId"));
						stream.keySetIdDate = cursor.getString(cursor.getColumnIndex("keySetIdDate"));
						stream.storagePath = cursor.getString(cursor.getColumnIndex("storagePath"));
						stream.readyToPlay = cursor.getInt(cursor.getColumnIndex("readyToPlay")) == 1 ? true : false;
						// Add the record to the list
						streams.add(stream);
					} while (cursor.moveToNext());
			} catch (Exception e) {
				// Nothing
			}

		// Sits outside the try, and since every exception is caught above, the cursor is still
		// closed after a failed read.
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return streams;
	}

	/** @return One stream by its productId otherwise Null */
	public final StreamRecord getStream(String productId) {
		StreamRecord stream = null;
		if (database != null && database.isOpen()) {
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(
						"SELECT productId, mediaPackId, optionId, manifest, title, subtitle, summary, realisators, actors, episode, season, vost, csa, downloadProgress, playbackProgress, locationEndDate, locationTime, bitmap34, bitmap169, quality, videoBitrate, duration, keySetId, keySetIdDate, storagePath, readyToPlay FROM streams WHERE productId = ?",
						new String[] { productId });
				// The query has no LIMIT, so with duplicate productIds each row overwrites the
				// previous one and the last row read is returned.
				if (cursor.moveToFirst())
					do {
						stream = new StreamRecord();
						stream.productId = cursor.getString(cursor.getColumnIndex("productId"));
						stream.mediaPackId = cursor.getInt(cursor.getColumnIndex("mediaPackId"));
						stream.optionId = cursor.getInt(cursor.getColumnIndex("optionId"));
						stream.manifest = cursor.getString(cursor.getColumnIndex("manifest"));
						stream.title = cursor.getString(cursor.getColumnIndex("title"));
						stream.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
						stream.summary = cursor.getString(cursor.getColumnIndex("summary"));
						stream.realisators = cursor.getString(cursor.getColumnIndex("realisators"));
						stream.actors = cursor.getString(cursor.getColumnIndex("actors"));
						stream.episode = cursor.getInt(cursor.getColumnIndex("episode"));
						stream.season = cursor.getInt(cursor.getColumnIndex("season"));
						stream.vost = cursor.getInt(cursor.getColumnIndex("vost")) == 1 ? true : false;
						stream.csa = cursor.getInt(cursor.getColumnIndex("csa"));
						stream.downloadProgress = cursor.getFloat(cursor.getColumnIndex("downloadProgress"));
						stream.playbackProgress = cursor.getFloat(cursor.getColumnIndex("playbackProgress"));
						stream.locationEndDate = cursor.getString(cursor.getColumnIndex("locationEndDate"));
						stream.locationTime = cursor.getInt(cursor.getColumnIndex("locationTime"));
						stream.bitmap34 = cursor.getBlob(cursor.getColumnIndex("bitmap34"));
						stream.bitmap169 = cursor.getBlob(cursor.getColumnIndex("bitmap169"));
						stream.quality = cursor.getInt(cursor.getColumnIndex("quality"));
						stream.videoBitrate = cursor.getInt(cursor.getColumnIndex("videoBitrate"));
						stream.duration = cursor.getInt(cursor.getColumnIndex("duration"));
						stream.keySetId = cursor.getString(cursor.getColumnIndex("keySetId"));
						stream.keySetIdDate = cursor.getString(cursor.getColumnIndex("keySetIdDate"));
						stream.storagePath = cursor.getString(cursor.getColumnIndex("storagePath"));
						stream.readyToPlay = cursor.getInt(cursor.getColumnIndex("readyToPlay")) == 1 ? true : false;
					} while (cursor.moveToNext());
			} catch (Exception e) {
				// Nothing
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		// Null here means no matching row, a closed database, or an exception thrown before the
		// first row was built.
		return stream;
	}

	/** @return One stream that need to be downloaded from database otherwise Null */
	public final StreamRecord getPendingStream() {
		StreamRecord stream = null;
		if (database != null && database.isOpen()) {
			Cursor cursor = null;
			try {
				// A downloadProgress below 1, or NULL, counts as not fully downloaded: 0.4
				// qualifies, 1.0 does not; with no ORDER BY the query does not fix which
				// qualifying row LIMIT 1 picks.
				cursor = database.rawQuery(
						"SELECT productId, mediaPackId, optionId, manifest, title, subtitle, summary, realisators, actors, episode, season, vost, csa, downloadProgress, playbackProgress, locationEndDate, locationTime, bitmap34, bitmap169, quality, videoBitrate, duration, keySetId, keySetIdDate, storagePath, readyToPlay FROM streams WHERE downloadProgress < 1 OR downloadProgress is NULL LIMIT 1",
						null);
				// LIMIT 1 means this loop runs at most once.
				if (cursor.moveToFirst())
					do {
						stream = new StreamRecord();
						stream.productId = cursor.getString(cursor.getColumnIndex("productId"));
						stream.mediaPackId = cursor.getInt(cursor.getColumnIndex("mediaPackId"));
						stream.optionId = cursor.getInt(cursor.getColumnIndex("optionId"));
						stream.manifest = cursor.getString(cursor.getColumnIndex("manifest"));
						stream.title = cursor.getString(cursor.getColumnIndex("title"));
						stream.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
						stream.summary = cursor.getString(cursor.getColumnIndex("summary"));
						stream.realisators = cursor.getString(cursor.getColumnIndex("realisators"));
						stream.actors = cursor.getString(cursor.getColumnIndex("actors"));
						stream.episode = cursor.getInt(cursor.getColumnIndex("episode"));
						stream.season = cursor.getInt(cursor.getColumnIndex("season"));
						stream.vost = cursor.getInt(cursor.getColumnIndex("vost")) == 1 ? true : false;
						stream.csa = cursor.getInt(cursor.getColumnIndex("csa"));
						stream.downloadProgress = cursor.getFloat(cursor.getColumnIndex("downloadProgress"));
						stream.playbackProgress = cursor.getFloat(cursor.getColumnIndex("playbackProgress"));
						stream.locationEndDate = cursor.getString(cursor.getColumnIndex("locationEndDate"));
						stream.locationTime = cursor.getInt(cursor.getColumnIndex("locationTime"));
						stream.bitmap34 = cursor.getBlob(cursor.getColumnIndex("bitmap34"));
						stream.bitmap169 = cursor.getBlob(cursor.getColumnIndex("bitmap169"));
						stream.quality = cursor.getInt(cursor.getColumnIndex("quality"));
						stream.videoBitrate = cursor.getInt(cursor.getColumnIndex("videoBitrate"));
						stream.duration = cursor.getInt(cursor.getColumnIndex("duration"));
						stream.keySetId = cursor.getString(cursor.getColumnIndex("keySetId"));
						stream.keySetIdDate = cursor.getString(cursor.getColumnIndex("keySetIdDate"));
						stream.storagePath = cursor.getString(cursor.getColumnIndex("storagePath"));
						stream.readyToPlay = cursor.getInt(cursor.getColumnIndex("readyToPlay")) == 1 ? true : false;
					} while (cursor.moveToNext());
			} catch (Exception e) {
				// Nothing
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return stream;
	}

	/** @return The 34 bitmap as Byte[] otherwise Null */
	public final byte[] getBitmap34(String productId) {
		// Stays null when no row matches, and also when the matching row's bitmap34 column holds
		// NULL.
		byte[] bitmap = null;
		if (database != null && database.isOpen()) {
			Cursor cursor = null;
			try {
				// Reads only the one blob column, so the other columns are not loaded.
				cursor = database.rawQuery("SELECT bitmap34 FROM streams WHERE productId = ? LIMIT 1", new String[] { productId });
				if (cursor.moveToFirst())
					do {
						bitmap = cursor.getBlob(cursor.getColumnIndex("bitmap34"));
					} while (cursor.moveToNext());
			} catch (Exception e) {
				// Nothing
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bitmap;
	}

	/** @return The 169 bitmap as Byte[] otherwise Null */
	public final byte[] getBitmap169(String productId) {
		// Stays null when no row matches, and also when the matching row's bitmap169 column holds
		// NULL.
		byte[] bitmap = null;
		if (database != null && database.isOpen()) {
			Cursor cursor = null;
			try {
				// Same lookup as getBitmap34, only for the bitmap169 column; LIMIT 1 means at most
				// one pass of the loop.
				cursor = database.rawQuery("SELECT bitmap169 FROM streams WHERE productId = ? LIMIT 1", new String[] { productId });
				if (cursor.moveToFirst())
					do {
						bitmap = cursor.getBlob(cursor.getColumnIndex("bitmap169"));
					} while (cursor.moveToNext());
			} catch (Exception e) {
				// Nothing
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return bitmap;
	}
}
