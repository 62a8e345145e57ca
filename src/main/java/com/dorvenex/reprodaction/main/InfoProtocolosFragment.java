/*
 * Lists every protocol name from the PROTOCOL table through a SimpleCursorAdapter. Tapping a row
 * opens DetallesProtocoloActivity with that name as the "nom" extra. Each new view reruns the
 * query in onActivityCreated, and onDestroyView releases the cursor.
 */
package com.dorvenex.reprodaction.main;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class InfoProtocolosFragment extends ListFragment {
	/**
	 * _id must be selected because CursorAdapter requires a column with that name.
	 */
	static final String CONSULTA = "SELECT _id, nom FROM PROTOCOL p";
	SimpleCursorAdapter mAdapter;
	VaquesOpenHelper mDBOpenHelper;
	
	public InfoProtocolosFragment() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String[] fromColumns = {"nom"};
		int[] toViews = { R.id.text1 };
		
		mDBOpenHelper = new VaquesOpenHelper(getActivity());
		SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
		Cursor c = mDB.rawQuery(
				InfoProtocolosFragment.CONSULTA,
				null);
		mAdapter = new SimpleCursorAdapter(
				getActivity(), 
				R.layout.list_item2, 
				c, 
				fromColumns, 
				toViews, 
				0);
		
		setListAdapter(mAdapter);

		mDB.close();	
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the cursor opened in onActivityCreated, which runs again with each new view.
		mAdapter.changeCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Intent intent = new Intent(getActivity(), DetallesProtocoloActivity.class);
		// The name comes from the row's text view rather than the cursor; 2 is the request code.
		String text = ((TextView)v.findViewById(R.id.text1)).getText().toString();
		intent.putExtra("nom", text);
		startActivityForResult(intent, 2);
	}
	
}
