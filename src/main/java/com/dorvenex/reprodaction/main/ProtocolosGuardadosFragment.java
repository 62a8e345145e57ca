/*
 * Lists the active treatment applications from the APLICACIO table, one row per application, and
 * reloads them each time the screen resumes. Tapping a row stores its id in num_aplicacio and
 * shows EsborraProtocolFragment, which passes its button events to the host activity through
 * EsborraProtocolListener; positiveClick deletes that application and reloads the list. The share
 * menu action runs the same query directly, writes the rows into a PDF in the cache's documents
 * folder and offers it through a FileProvider URI in a send chooser. num_aplicacio is kept in the
 * saved state, so a dialog restored after recreation still refers to the same application.
 */
package com.dorvenex.reprodaction.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ProtocolosGuardadosFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Starts with no cursor; the loader's cursor is swapped in by onLoadFinished and taken out
	 * again by onLoaderReset.
	 */
	SimpleCursorAdapter mAdapter;
	/**
	 * The _id of the last tapped row, which is the application number; positiveClick deletes by
	 * this value.
	 */
	long num_aplicacio;
	/**
	 * The current time, in epoch seconds, is bound as the one parameter each time the query runs.
	 * The query keeps rows whose data day starts after that day's local start of day, and GROUP BY
	 * gives one row per num_aplicacio. The _id alias is what the adapter and onListItemClick
	 * receive as the row id.
	 */
	final static String CONSULTA = "SELECT num_aplicacio as _id, protocol, explotacion, strftime('%d/%m/%Y', a.data_inici) as data_inici, num_vaca FROM APLICACIO a WHERE strftime('%s', datetime(a.data), 'start of day') - strftime('%s', datetime("
			+ "?, 'unixepoch', 'localtime', 'start of day')) > 0  GROUP BY num_aplicacio ORDER BY explotacion, data_inici ASC, protocol, num_vaca;";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The columns map to views by position: explotacion to textView1, num_vaca to textView3,
		// protocol to text1 and data_inici to text2.
		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item3,
				null, new String[] { "explotacion",
						"num_vaca",
						"protocol",
						"data_inici" }, new int[] {
						R.id.textView1, R.id.textView3, R.id.text1, R.id.text2 },
				0);
		setListAdapter(mAdapter);
		// Initialize the Loader with id '0', using this fragment as callbacks.
		// If the loader doesn't already exist, one is created. Otherwise,
		// the already created Loader is reused.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		// A delete dialog restored after recreation still deletes the application chosen before.
		if (savedInstanceState != null)
			num_aplicacio = savedInstanceState.getLong("num_aplicacio");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("num_aplicacio", num_aplicacio);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list_content, container,
				false);
		// ListFragment shows the view with id android.R.id.empty when the adapter has no rows, so
		// this text is what the user sees when no protocol is active.
		TextView tv = ((TextView) rootView.findViewById(android.R.id.empty));
		tv.setText("Ningún protocolo activo");
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.fragment_protocols, menu);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the share item is handled here; any other item goes to the superclass.
		if (item.getItemId() == R.id.action_share) {
			generatePdfToShare();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the report on the calling thread from the same query the list uses, then shares it.
	 * The steps run in a fixed order: query, open the document, first logo, heading, table,
	 * spacer, second logo, close, share. Each logo failure closes the cursor and returns before
	 * the chooser is shown.
	 */
	private void generatePdfToShare() {
		// pillar datos
		Intent sharingIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		sharingIntent.setType("application/pdf");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Protocolos Activos app reprodAction");
		Date d = new Date();
		VaquesOpenHelper mDBOpenHelper = new VaquesOpenHelper(getActivity());
		SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
		// getTime() is in milliseconds, and the 'unixepoch' modifier in CONSULTA expects seconds,
		// so the value is divided by 1000; for example 1234567 ms becomes "1234".
		final Cursor c = mDB.rawQuery(CONSULTA, new String[] { Long.toString(d.getTime() / 1000) });

		// generar PDF
		File path = new File(getActivity().getCacheDir(), "documents");
		path.mkdirs();
		File pdfFile = new File(path, "Protocolos_Activos_reprodAction.pdf");
		Document document = new Document();

		// abrimos el documento
		try {
			// The writer binds the document to the file, and document.open must be called before
			// anything is added.
			PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			document.open();
			// insertar logo
			try {
				// The asset is decoded and then re-encoded as PNG bytes, because Image.getInstance
				// is given a byte array. It is scaled to 12% and pinned at x=450, y=700 points
				// from the page's lower-left corner, so it does not push the text flow down.
				Bitmap bmp = BitmapFactory.decodeStream(getActivity()
						.getAssets().open("logo_ceva.png"));
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				Image image = Image.getInstance(stream.toByteArray());
				image.scalePercent(12f);
				image.setAbsolutePosition(450, 700);
				document.add(image);
			} catch (IOException e1) {
				c.close();
				mDB.close();
				return;
			}
			// insertar párrafo
			Paragraph pe = new Paragraph();
			pe.setSpacingAfter(25);
			// The 120 points before the heading move the text flow down, below the pinned logo.
			pe.setSpacingBefore(120);
			pe.setIndentationLeft(30);
			pe.setIndentationRight(30);
			Font f = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL);
			Font fb = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
			Chunk c1 = new Chunk("Informe de tratamientos activos a dia ", f);
			// The bold date comes from the same Date that was bound into the query, so the heading
			// names the same day the rows were selected for.
			Chunk c2 = new Chunk(
					DateFormat.format("dd/MM/yyyy", d.getTime()).toString(), fb);
			Chunk c3 = new Chunk(" de la app reprodAction:", f);
			pe.add(c1);
			pe.add(c2);
			pe.add(c3);
			document.add(pe);
			// insertar tabla
			PdfPTable table = new PdfPTable(4);
			PdfPCell cell1 = new PdfPCell(new Paragraph("Explotación", fb));
			PdfPCell cell2 = new PdfPCell(new Paragraph("Fecha inicio", fb));
			PdfPCell cell3 = new PdfPCell(new Paragraph("Protocolo", fb));
			PdfPCell cell4 = new PdfPCell(new Paragraph("Nº Vaca", fb));
			cell1.setBorder(0);
			cell2.setBorder(0);
			cell3.setBorder(0);
			cell4.setBorder(0);
			table.addCell(cell1);
			table.addCell(cell2);
			table.addCell(cell3);
			table.addCell(cell4);
			// Cursor indexes follow CONSULTA's select list (0 _id, 1 protocol, 2 explotacion, 3
			// data_inici, 4 num_vaca). The table order is farm, date, protocol, cow, which reads
			// indexes 2, 3, 1, 4.
			for (int i = 0; i < c.getCount(); i++) {
				c.moveToPosition(i);
				String protocol = c.getString(1);
				String fecha = c.getString(3);
				String numVaca = c.getString(4);
				String expl = c.getString(2);
				PdfPCell pcell1;
				PdfPCell pcell2;
				PdfPCell pcell3;
				PdfPCell pcell4;
				// A null farm is written as an empty paragraph; the other three columns are used
				// as read.
				if (c.getString(2) == null) {
					pcell1 = new PdfPCell(new Paragraph("", f));
					pcell2 = new PdfPCell(new Paragraph(fecha, f));
					pcell3 = new PdfPCell(new Paragraph(protocol, f));
					pcell4 = new PdfPCell(new Paragraph(numVaca, f));
				} else {
					pcell1 = new PdfPCell(new Paragraph(expl, f));
					pcell2 = new PdfPCell(new Paragraph(fecha, f));
					pcell3 = new PdfPCell(new Paragraph(protocol, f));
					pcell4 = new PdfPCell(new Paragraph(numVaca, f));
				}
				pcell1.setBorder(0);
				pcell2.setBorder(0);
				pcell3.setBorder(0);
				pcell4.setBorder(0);
				table.addCell(pcell1);
				table.addCell(pcell2);
				table.addCell(pcell3);
				table.addCell(pcell4);
			}
			mDB.close();
			document.add(table);
			// This empty paragraph only adds 25 points of space above and below, between the table
			// and the second logo.
			Paragraph pe2 = new Paragraph();
			pe2.setSpacingAfter(25);
			pe2.setSpacingBefore(25);
			pe2.setIndentationLeft(30);
			pe2.setIndentationRight(30);
			document.add(pe2);

			try {
				// The second logo is scaled the same way but not pinned, so it follows the table
				// in the flow. If it fails, the method returns before document.close and without
				// sharing.
				Bitmap bmp = BitmapFactory.decodeStream(getActivity()
						.getAssets().open("logo_ra.png"));
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				Image image = Image.getInstance(stream.toByteArray());
				image.scalePercent(12f);
				document.add(image);
			} catch (IOException e1) {
				c.close();
				return;
			}
			// cerrar el documento
			document.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// compartir el PDF
		Uri path2 = FileProvider.getUriForFile(getActivity(),
				"com.dorvenex.reprodaction.main.fileprovider", pdfFile);
		// The receiving app gets read access only to this content URI.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, path2);
		// With zero rows a toast is shown instead of the chooser, even though the PDF has already
		// been written.
		if (c.getCount() == 0)
			Toast.makeText(getActivity(), "Ninguna tarea para compartir",
					Toast.LENGTH_LONG).show();
		else
			startActivity(Intent.createChooser(sharingIntent, "Compartir con"));
		c.close();
	}

	/**
	 * onCreateLoader binds the current time when the loader is built. Restarting on every resume
	 * rebuilds the loader, so the query uses a fresh time, whereas initLoader would reuse the old
	 * loader and its old time.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// queremos que se actualice el contenido cuando vuelve a ser visible
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new VaquesDBLoader(getActivity(), CONSULTA, new String[] { Long.toString(new Date().getTime() / 1000) });
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// swapCursor returns the old cursor without closing it; the loader owns and closes its
		// cursors.
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Kept in a field so that onSaveInstanceState can preserve it until positiveClick uses it.
		num_aplicacio = id;
		DialogFragment newFragment = new EsborraProtocolFragment();
		newFragment.show(getActivity().getSupportFragmentManager(), "hola");
	}

	/**
	 * A confirmation dialog that deletes nothing itself; both buttons are forwarded to the host
	 * activity through mListener.
	 */
	public static class EsborraProtocolFragment extends DialogFragment {
		
		public interface EsborraProtocolListener {
			void onDialogPositiveClick(DialogFragment dialog);

			void onDialogNegativeClick(DialogFragment dialog);
		}

		// Use this instance of the interface to deliver action events
		EsborraProtocolListener mListener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("¿Está seguro que quiere borrar este protocolo?")
					.setPositiveButton("Sí",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Send the positive button event back to the host
									// activity
									mListener.onDialogPositiveClick(EsborraProtocolFragment.this);
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Send the negative button event back to the host
									// activity
									mListener.onDialogNegativeClick(EsborraProtocolFragment.this);
								}
							});
			// Create the AlertDialog object and return it
			return builder.create();
		}

		// Override the Fragment.onAttach() method to instantiate the
		// EsborraProtocolListener
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// Verify that the host activity implements the callback interface
			try {
				// Instantiate the listener so we can send events to the host
				mListener = (EsborraProtocolListener) activity;
			} catch (ClassCastException e) {
				// The activity doesn't implement the interface, throw exception
				throw new ClassCastException(activity.toString()
						+ " must implement EsborraProtocolListener");
			}
		}
	}

	/**
	 * Deletes every APLICACIO row whose num_aplicacio matches. Several rows can share that number,
	 * since CONSULTA groups by it. The loader is then restarted so the list no longer shows the
	 * deleted application.
	 */
	public void positiveClick() {
		long res;
		
		VaquesOpenHelper mDBOpenHelper = new VaquesOpenHelper(getActivity());
		SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
		res = mDB.delete("APLICACIO",
				"num_aplicacio"
				+ " = ?", new String[] { Long.toString(num_aplicacio) });
		if (res != -1)
			Log.v("LOL","Tot bé");
		mDB.close();
		getLoaderManager().restartLoader(0, null, this);
	}
}
