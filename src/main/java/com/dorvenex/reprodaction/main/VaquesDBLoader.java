/*
 * Runs a raw SQL query off the main thread and keeps the last cursor in mCursor, handing it back
 * on restart instead of querying again. Every cursor it stops using is closed: the replaced one
 * after delivery, a cancelled one in onCanceled, and the held one on reset.
 */
package com.dorvenex.reprodaction.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Runs one query with its arguments on VaquesOpenHelper's database in the background and hands
 * the cursor to the LoaderCallbacks, closing the cursor it replaces.
 */
public class VaquesDBLoader extends AsyncTaskLoader<Cursor> {

	private final String sql;
	private final String[] args;
	private Cursor mCursor;

	public VaquesDBLoader(Context context, String sql, String[] args) {
		super(context);
		this.sql = sql;
		this.args = args;
	}

	@Override
	public Cursor loadInBackground() {
		SQLiteDatabase db;
		// Loads open the database one at a time, so a new install's tables are created once.
		synchronized (VaquesOpenHelper.class) {
			db = new VaquesOpenHelper(getContext()).getReadableDatabase();
		}
		// args fill the ? placeholders of sql in order; null means there are none.
		Cursor c = db.rawQuery(sql, args);
		// Fills the cursor window here, off the main thread.
		c.getCount();
		return c;
	}

	@Override
	public void deliverResult(Cursor c) {
		if (isReset()) {
			if (c != null) c.close();
			return;
		}
		Cursor old = mCursor;
		mCursor = c;
		// The new cursor is delivered before the old one is closed, so an adapter swapping cursors
		// is never left holding a closed one.
		if (isStarted()) super.deliverResult(c);
		if (old != null && old != c && !old.isClosed()) old.close();
	}

	@Override
	protected void onStartLoading() {
		if (mCursor != null) deliverResult(mCursor);
		// A fresh query runs only when a content change was flagged while stopped or when no
		// cursor has been loaded yet.
		if (takeContentChanged() || mCursor == null) forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor c) {
		if (c != null && !c.isClosed()) c.close();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mCursor != null && !mCursor.isClosed()) mCursor.close();
		mCursor = null;
	}
}
