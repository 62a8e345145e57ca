/*
 * Lists every protocol name from the PROTOCOL table; tapping one stores its name and opens a date
 * dialog. Confirming a date starts SelectVaquesActivity through the host activity with num 1, the
 * protocol name, the chosen year, month and day, and the farm, using FORMA2_REQUEST so that
 * SelectProtocolActivity receives the result. protocol is kept in the saved state, so a date
 * dialog restored after recreation still finds it.
 */
package com.dorvenex.reprodaction.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class SelectProtocolFragment extends ListFragment {
	/**
	 * Owns the PROTOCOL cursor, which is replaced and closed in onDestroyView.
	 */
	private SimpleCursorAdapter mAdapter;
	private VaquesOpenHelper mDBOpenHelper;
	private String protocol;
	
	public String getProtocol() {
		return protocol;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A recreated screen gets back the protocol chosen before, which the restored date picker reads.
		if (savedInstanceState != null)
			protocol = savedInstanceState.getString("protocol");
		// For the cursor adapter, specify which columns go into which views
		String[] fromColumns = { "nom" };
		int[] toViews = { R.id.text1 }; // The TextView in list_item2
		mDBOpenHelper = new VaquesOpenHelper(getActivity());
		SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
		// All protocol rows are loaded at once; SimpleCursorAdapter needs a column named _id.
		final Cursor c = mDB.rawQuery("SELECT p._id _id, p.nom nom FROM PROTOCOL p", null);
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item2, c, fromColumns, toViews, 0);
		setListAdapter(mAdapter);
		mDB.close();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("protocol", protocol);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the cursor opened in onActivityCreated, which runs again with each new view.
		mAdapter.changeCursor(null);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		TextView tv = (TextView)v.findViewById(R.id.text1);
		// The name shown in the row is stored, not the row id, so the next screen receives the
		// protocol by name.
		protocol = tv.getText().toString();
		showDatePickerDialog(v);
	}

	public void showDatePickerDialog(View v) {
		DialogFragment newFragment = DatePickerFragment.newInstance();
		newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
	}
	
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
		public static DatePickerFragment newInstance() {
			DatePickerFragment f = new DatePickerFragment();

			// The "fired" flag keeps onDateSet from launching twice.
			Bundle args = new Bundle();
			args.putBoolean("fired",false);
			f.setArguments(args);

			return f;
		}
		
		/**
		 * The flag lives in the arguments bundle, which is kept with the fragment across
		 * recreation.
		 */
		public boolean getFired() {
			return getArguments().getBoolean("fired");
		}
		
		public void setFired(boolean b) {
			getArguments().putBoolean("fired",b);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar months are zero-based, as DatePicker's are, and the month is passed on
			// unchanged; for example, March is 2.
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog res = new DatePickerDialog(getActivity(), this, year, month, day);
			res.setTitle("Día de inicio:");
			
			// The dialog itself is the listener for its positive button, and on that click it
			// calls onDateSet with the picked date.
			res.setButton(DialogInterface.BUTTON_POSITIVE,"Siguiente",res);
			res.setButton(DialogInterface.BUTTON_NEGATIVE,"Atrás", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancelling closes the dialog without calling onDateSet.
					getDialog().cancel();
				}
			});
			return res;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (!getFired()) {
				setFired(true);
				// These casts require the host to be SelectProtocolActivity and the fragment with
				// id R.id.list to be a SelectProtocolFragment.
				String explotacion = ((SelectProtocolActivity)getActivity()).getExplotacion();
				SelectProtocolFragment spf = (SelectProtocolFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
				Intent intent = new Intent(getActivity(), SelectVaquesActivity.class);
				intent.putExtra("num",1);
				intent.putExtra("protocol",spf.protocol);
				intent.putExtra("year",year);
				intent.putExtra("month",month);
				intent.putExtra("day",day);
				intent.putExtra("explotacion", explotacion);
				// The activity starts the request, not this fragment, so the result reaches
				// SelectProtocolActivity.onActivityResult under FORMA2_REQUEST.
				getActivity().startActivityForResult(intent,SelectProtocolActivity.FORMA2_REQUEST);
			}
		}
	}
}
