/*
 * Lists the steps of one protocol, which are the PUNXADA rows whose protocol equals the host
 * activity's "nom" extra. Each row shows its start day, its action and the wait until the next
 * step, beside a diagram chosen by name. Tapping a row records its id and list position and opens
 * CambiaHorasDialogFragment with the row's current hours. Confirming calls updateProtocol, which
 * stores the new duration and recomputes hora_inici for that row and every later row as running
 * sums of durations in list order. The loader is then restarted. It is also restarted on every
 * resume.
 */
package com.dorvenex.reprodaction.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class DetallesProtocoloFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	public DetallesProtocoloFragment() {
		
	}

	/**
	 * Protocol name from the "nom" extra. It is the query argument, picks the diagram and is
	 * passed on to ShowInfoActivity.
	 */
	private String protocol;
	private String horas;
	private VaquesOpenHelper mDBOpenHelper;
	/**
	 * Database _id of the step being edited, set on a list tap and read by updateProtocol.
	 */
	private long vac_id;
	/**
	 * List position of that step, where updateProtocol begins rewriting start hours.
	 */
	private int vac_pos;
	/**
	 * CursorAdapter needs the _id alias. bindView reads hora_inici, duracio and vacuna by index 1,
	 * 2 and 3, so the column order must stay as it is. There is no ORDER BY, so updateProtocol
	 * sums hours in whatever order this query returns the rows.
	 */
	final private String CONSULTA = "SELECT p._id _id, hora_inici, p.duracio duracio, p.vacuna vacuna FROM PUNXADA p " +
			"WHERE protocol=?";
	LlistaVacunesAdapter mAdapter;
	Date temps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The step being edited is kept, so an hours dialog restored after recreation saves to it.
		if (savedInstanceState != null) {
			vac_id = savedInstanceState.getLong("vac_id");
			vac_pos = savedInstanceState.getInt("vac_pos");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("vac_id", vac_id);
		outState.putInt("vac_pos", vac_pos);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_detalles, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Does the same as a tap on the diagram image.
		if (item.getItemId() == R.id.action_protinfo) {
			Intent intent = new Intent(getActivity(), ShowInfoActivity.class);
			intent.putExtra("protocol", protocol);
			startActivity(intent);
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
		// The host activity must supply "nom", because the checks below call contains on it.
		protocol = getActivity().getIntent().getStringExtra("nom");

		ImageView iv = (ImageView) getView().findViewById(R.id.imageView);
		// "Ovsynch 56 de 7d + Progesterona" is tested before "Ovsynch 56" because the longer name
		// contains the shorter one. A name matching no test keeps the image set in the layout.
		if (protocol.contains("Ovsynch 56 de 7d + Progesterona"))
			iv.setImageResource(R.drawable.ovsynch_progesterona);
		else if (protocol.contains("Ovsynch 56"))
			iv.setImageResource(R.drawable.ovsynch_56);
		else if (protocol.contains("Cosynch 5d + Progesterona"))
			iv.setImageResource(R.drawable.cosynch_progesterona);
		else if (protocol.contains("Presynch-11"))
			iv.setImageResource(R.drawable.presynch);
		else if (protocol.contains("Doble Ovsynch"))
			iv.setImageResource(R.drawable.doble_ovsynch);
		else if (protocol.contains("G6G"))
			iv.setImageResource(R.drawable.g6g);
		else if (protocol.contains("Protocolo PRID Delta estándar"))
			iv.setImageResource(R.drawable.prid_delta);
		else if (protocol.contains("Presynch 11 abreviado para resincronización"))
			iv.setImageResource(R.drawable.presynch_abreviado);
		else if (protocol.contains("PG-3-G"))
			iv.setImageResource(R.drawable.pg3g);
		else if (protocol.contains("Protocolo de 5 días para vacas de carne"))
			iv.setImageResource(R.drawable.cincodias);
		else if (protocol.contains("Enzaprost-T en vacas con cuerpo lúteo"))
			iv.setImageResource(R.drawable.enzaprost_luteo);
		else if (protocol.contains("GGPG"))
			iv.setImageResource(R.drawable.ggpg);
		else if (protocol.contains("Presincronización con PG+G"))
			iv.setImageResource(R.drawable.presincronizacion_pgg);
		iv.setClickable(true);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowInfoActivity.class);
				intent.putExtra("protocol", protocol);
				startActivity(intent);
			}
		});
		
		// The adapter starts without a cursor; onLoadFinished supplies one.
		mAdapter = new LlistaVacunesAdapter(getActivity(), null, 0);
		setListAdapter(mAdapter);
		// Loader id 0 is the one that onResume and the hours dialog restart.
		getLoaderManager().initLoader(0, null, this);
	}
		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_detallesprotocolo, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getLoaderManager().restartLoader(0, null, this);
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// protocol is read when the loader is created, which is why onActivityCreated sets it
		// before initLoader.
		return new VaquesDBLoader(getActivity(), CONSULTA, new String[] {protocol});
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
		// id is the row's _id column. Its current duracio is read to prefill the dialog.
		mDBOpenHelper = new VaquesOpenHelper(getActivity());
		SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
		Cursor c = mDB.rawQuery("SELECT duracio FROM PUNXADA WHERE _id = ?", new String[]{Long.toString(id)});
		c.moveToNext();
		horas = Integer.toString(c.getInt(0));
		c.close();
		mDB.close();
		vac_id = id;
		vac_pos = position;
		// The dialog goes to the activity's fragment manager, where its button handler looks this
		// fragment up again by R.id.list.
		DialogFragment newFragment = CambiaHorasDialogFragment.newInstance(horas);
		newFragment.show(getActivity().getSupportFragmentManager(), "cambiaHoras");
        
    }
	public class LlistaVacunesAdapter extends CursorAdapter{

		public LlistaVacunesAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return inflater.inflate(R.layout.list_item4, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int hora_inici = cursor.getInt(1);
			int duracio = cursor.getInt(2);
			String vacuna = cursor.getString(3);
			
			// Integer division gives whole days: hora_inici 60 shows "Dia 2", and duracio 60 shows
			// 2 dias y 12 horas. A zero duration marks the last step and shows "Fin".
			int dia = hora_inici/24;
			TextView tv1 = (TextView)view.findViewById(R.id.textView);
			tv1.setText("Dia " + Integer.toString(dia));
			TextView tv2 = (TextView)view.findViewById(R.id.textView2);
			tv2.setText("Actuación: " + vacuna);
			int dies_espera = duracio/24;
			int hores_espera = duracio%24;
			TextView tv3 = (TextView)view.findViewById(R.id.textView3);
			if(dies_espera == 0 && hores_espera == 0){
				tv3.setText("Esperar: Fin");
			}
			else
				tv3.setText("Esperar: " + dies_espera + " dias y " + hores_espera + " horas");
		}
		
	}
	
	public static class CambiaHorasDialogFragment extends DialogFragment {
		/**
		 * The hours travel in the arguments Bundle, so they are still there when the dialog is
		 * recreated.
		 */
		public static CambiaHorasDialogFragment newInstance(String horas) {
			CambiaHorasDialogFragment f = new CambiaHorasDialogFragment();

			// Supply horas as an argument.
			Bundle args = new Bundle();
			args.putString("horas", horas);
			f.setArguments(args);
			return f;
		}

		public String getHoras() {
			return getArguments().getString("horas");
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			ViewGroup vg =(ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_cambiahoras, null);
			final EditText mEdit = (EditText)vg.findViewById(R.id.edit1);
			mEdit.setText(getHoras());
			
			builder.setTitle("Modificar").setMessage("Cambia el valor bajo tu responsabilidad. Los valores se deben intrducir en HORAS.").setView(vg).setPositiveButton("Hecho",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Assumes the list fragment is hosted under R.id.list. The input must be a
						// whole number of hours; anything else saves nothing and says so.
						DetallesProtocoloFragment dpf = (DetallesProtocoloFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.list);
						try {
							dpf.updateProtocol(Integer.valueOf(mEdit.getText().toString()));
						} catch (NumberFormatException e) {
							Toast.makeText(getActivity(), "Introduzca un número entero de horas", Toast.LENGTH_SHORT).show();
							return;
						}
						//Actualizamos la vista
						dpf.getLoaderManager().restartLoader(0, null, dpf);
					}
				}).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
			return builder.create();
		}
	}
	/**
	 * Example: durations in list order 24, 48, 72; the row at position 1 is set to 12. i=0 is
	 * before the edited row, so only the sum grows, to 24. i=1 gets hora_inici 24 and the sum
	 * reaches 36. i=2 gets 36. Row ids and their count come from the adapter's currently loaded
	 * cursor.
	 */
	public void updateProtocol(int nova_hora){
		mDBOpenHelper = new VaquesOpenHelper(getActivity());
		SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("duracio", nova_hora);
		mDB.update("PUNXADA", cv, "_id = ?", new String[]{String.valueOf(vac_id)});
		int total = mAdapter.getCount();
		int horestotals = 0; 
		// Recompute the start hour of every step from the modified one onwards
		for(int i = 0; i < total; i++){
			String sid = String.valueOf(mAdapter.getItemId(i));
			// The duration is read back from the database, so the edited row adds its new value to
			// the running sum.
			Cursor c = mDB.rawQuery("SELECT duracio FROM PUNXADA WHERE _id = ?", new String[]{sid});
			c.moveToFirst();
			// Rows before the edited one keep their start hour but still add their durations to
			// the sum.
			if(i >= vac_pos){
				cv.clear();
				cv.put("hora_inici", horestotals);
				mDB.update("PUNXADA", cv, "_id = ?", new String[]{sid});
			}
			horestotals += c.getInt(0);
			c.close();
		}
		mDB.close();
	}

	
	
}
