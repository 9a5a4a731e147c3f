/*
 * Keeps favorites and playlists in a local SQLite database of two tables, created on first open. A
 * playlist exists only as rows pairing its name with a track id, so names are read back from those
 * rows, and a playlist with no tracks does not exist. Tracks are stored by id only; their other
 * fields are not kept.
 */
package com.lanlevan.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlevan.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的SQLite存储：收藏的音轨和播放列表
 */
public class PlaybackStore extends SQLiteOpenHelper {

	public PlaybackStore(Context context) {
		super(context, "playback.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorites (track_id TEXT PRIMARY KEY, favorite_time TEXT)");
		db.execSQL("CREATE TABLE playlist_tracks (playlist TEXT, track_id TEXT, UNIQUE (playlist, track_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 已收藏时把收藏时间写入音轨的favoriteTime，未收藏时置为null
	 */
	public boolean isFavorite(Track track) {
		if (track == null) {
			return false;
		}
		// Writes the result into the given track as well as returning it, so callers can pass a
		// fresh Track with only id set.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT favorite_time FROM favorites WHERE track_id = ?", new String[] { track.id });
		track.favoriteTime = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return track.favoriteTime != null;
	}

	public void addFavorites(List<Track> tracks) {
		SQLiteDatabase db = getWritableDatabase();
		for (Track track : tracks) {
			ContentValues values = new ContentValues();
			values.put("track_id", track.id);
			values.put("favorite_time", track.favoriteTime);
			// REPLACE means adding an id that is already stored overwrites its favorite_time with
			// the track's current value instead of failing.
			db.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	public void removeFavorites(List<String> ids) {
		SQLiteDatabase db = getWritableDatabase();
		for (String id : ids) {
			db.delete("favorites", "track_id = ?", new String[] { id });
		}
	}

	public List<String> getPlaylistNames() {
		List<String> names = new ArrayList<String>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT DISTINCT playlist FROM playlist_tracks ORDER BY playlist", null);
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}

	public void addToPlaylist(String playlist, List<String> trackIds) {
		SQLiteDatabase db = getWritableDatabase();
		for (String trackId : trackIds) {
			ContentValues values = new ContentValues();
			values.put("playlist", playlist);
			values.put("track_id", trackId);
			// IGNORE skips pairs already present: adding local_3 to Road twice keeps one row.
			db.insertWithOnConflict("playlist_tracks", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}
}
