/*
 * Shows the treatment applications scheduled for one selected day, lets the user step that day
 * backwards or forwards, toggles a row's applied flag when it is tapped, and shares the day's list
 * as a PDF. The selected moment lives in temps, which is read by both queries and shifted in place
 * by the two arrow buttons. Each shift, and each resume, restarts loader 0, whose onCreateLoader
 * rebuilds the query from temps and hands the cursor to LlistaVaquesAdapter through swapCursor.
 * temps must be set before initLoader runs, because onCreateLoader reads it straight away.
 */
package com.dorvenex.reprodaction.main;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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
import java.io.InputStream;
import java.util.Date;

public class HoyFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>{

	ImageView previousButton;
	ImageView nextButton;
	/**
	 * One day in milliseconds, 86,400,000. It is used both to step temps by a day and, through
	 * modulo, to cut a timestamp down to the start of its UTC day; for example, 129,600,000 minus
	 * (129,600,000 % 86,400,000) gives 86,400,000.
	 */
	static final long milisDay = 1000 * 60 * 60 * 24;
    LlistaVaquesAdapter mAdapter;
    
    /**
     * Selected moment; the queries only use its local calendar day, because SQLite truncates it to
     * 'start of day'.
     */
    Date temps;
    /**
     * Header label that shows either "Hoy" or the selected date.
     */
    TextView tv;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu is never invoked, and the share action would not
		// appear.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_hoy, menu);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_share) {
			generatePdfToShare();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Queries the selected day's rows, writes them to a PDF in the cache directory, then either
	 * opens a share chooser or shows a toast when the cursor is empty. The cursor is kept open
	 * until the end because its row count decides which of the two happens.
	 */
	private void generatePdfToShare() {

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("application/pdf");

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Vista diaria app reprodAction");

		// Seconds since the epoch, pasted into the SQL as a 'unixepoch' value; for example,
		// 1,700,000,000,000 ms becomes "1700000000".
		String data = Long.toString(this.temps.getTime()/1000);

        VaquesOpenHelper mDBOpenHelper = new VaquesOpenHelper(getActivity());
        SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
        // Same day filter as the loader query but without hora_inici, so explotacion is column 6
        // here rather than 7. A row matches when its date truncated to start of day equals the
        // selected moment, converted to local time and truncated to start of day.
        Cursor c = mDB.rawQuery(
                "SELECT _id, num_vaca, vacuna, aplicat, strftime('%s', datetime(a.data)), strftime('%s', datetime("+data+", 'unixepoch', 'localtime', 'start of day')), "
                        + "explotacion "
                        +"FROM APLICACIO a "
                        +"WHERE strftime('%s', datetime(a.data), 'start of day') - strftime('%s', datetime("+data+", 'unixepoch', 'localtime', 'start of day')) = 0 "
                        +"ORDER BY explotacion, vacuna, num_vaca",
                null);

		// The file name is fixed, so each share overwrites the previous PDF in the cache's
		// documents folder.
		File path = new File(getActivity().getCacheDir(), "documents");
		path.mkdirs();
		File pdfFile = new File(path, "Vista_Diaria_reprodAction.pdf");

		Document document = new Document();
		try {
			// The writer must be attached and open() called before anything is added to the
			// document.
			PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
			document.open();
			
			InputStream ims;
			try {
				// iText's Image takes bytes, so the asset is decoded to a Bitmap and re-encoded as
				// PNG. It is then scaled to 12% and pinned at x=450, y=700 in PDF points, measured
				// from the bottom-left corner.
				ims = getActivity().getAssets().open("logo_ceva.png");
				Bitmap bmp = BitmapFactory.decodeStream(ims);
				ims.close();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				Image image = Image.getInstance(stream.toByteArray());
				image.scalePercent(12);
				image.setAbsolutePosition(450, 700);
				document.add(image);
			} catch (IOException e1) {
				c.close();
				mDB.close();
				return;
			}
			
			Paragraph paragraph = new Paragraph();
			paragraph.setSpacingAfter(25);
			// The 120-point gap leaves room at the top of the page above the heading.
			paragraph.setSpacingBefore(120);
			paragraph.setIndentationLeft(30);
			paragraph.setIndentationRight(30);
			
			Font normalFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.NORMAL);
			Font boldFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, Font.BOLD);
			Chunk part1 = new Chunk("Informe de aplicaciones del dia ", normalFont);
			Chunk part2 = new Chunk(DateFormat.format("dd/MM/yyyy", temps).toString(), boldFont);
			Chunk part3 = new Chunk(" de la app reprodAction:", normalFont);
			paragraph.add(part1);
			paragraph.add(part2);
			paragraph.add(part3);
			document.add(paragraph);
			
			// Three borderless columns: farm, treatment, cow number. The header cells are added
			// first, and each later group of three cells fills one row.
			PdfPTable table = new PdfPTable(3);
			PdfPCell cell1 = new PdfPCell(new Paragraph("Explotación", boldFont));
			PdfPCell cell2 = new PdfPCell(new Paragraph("Tratamiento", boldFont));
			PdfPCell cell3 = new PdfPCell(new Paragraph("Nº Vaca", boldFont));
			cell1.setBorder(0);cell2.setBorder(0);cell3.setBorder(0);
			table.addCell(cell1);table.addCell(cell2);table.addCell(cell3);
			
			//Reading values from Table
			for ( int i=0; i < c.getCount(); i++ ){
				c.moveToPosition(i);

                String nom = c.getString(2);
                String numVaca = c.getString(1);
                String expl = c.getString(6);
                PdfPCell cell11; PdfPCell cell12; PdfPCell cell13;

                // A null farm gives an empty first cell; the treatment and cow cells are the same
                // in both branches.
                if(c.getString(6) == null){
                    cell11 = new PdfPCell(new Paragraph("", normalFont));
                    cell12 = new PdfPCell(new Paragraph(nom, normalFont));
                    cell13 = new PdfPCell(new Paragraph(numVaca, normalFont));
                }else{
                    cell11= new PdfPCell(new Paragraph(expl, normalFont));
                    cell12 = new PdfPCell(new Paragraph(nom, normalFont));
                    cell13 = new PdfPCell(new Paragraph(numVaca, normalFont));
                }
                cell11.setBorder(0);cell12.setBorder(0);cell13.setBorder(0);
				table.addCell(cell11);table.addCell(cell12);table.addCell(cell13);
			}
			mDB.close();
			document.add(table);
			// An empty paragraph used only as a 25-point spacer before the second logo.
			paragraph = new Paragraph();
			paragraph.setSpacingAfter(25);
			paragraph.setSpacingBefore(25);
			paragraph.setIndentationLeft(30);
			paragraph.setIndentationRight(30);
			document.add(paragraph);
			
			try {
				// This image has no absolute position, so it flows after the table.
				ims = getActivity().getAssets().open("logo_ra.png");
				Bitmap bmp = BitmapFactory.decodeStream(ims);
				ims.close();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				Image image = Image.getInstance(stream.toByteArray());
				image.scalePercent(12);
				document.add(image);
			} catch (IOException e) {
				c.close();
				return;
			}
			
			// close() finishes and flushes the PDF file.
			document.close();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The content URI plus the read-grant flag let the receiving app open the cached file.
		Uri uri = FileProvider.getUriForFile(getActivity(), "com.dorvenex.reprodaction.main.fileprovider", pdfFile);
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// With zero rows only a toast is shown, even though the PDF has already been written.
		if(c.getCount() == 0) {
			Toast.makeText(getActivity(), "Ninguna tarea para compartir", Toast.LENGTH_LONG).show();
		} else {
			startActivity(Intent.createChooser(sharingIntent, "Compartir con"));
		}
		c.close();
		
	}

    /**
     * Binds loader rows into list_item1. Column indexes follow onCreateLoader's query: 1 num_vaca,
     * 2 vacuna, 3 aplicat, 6 hora_inici, 7 explotacion.
     */
    public class LlistaVaquesAdapter extends CursorAdapter {

        public LlistaVaquesAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return inflater.inflate(R.layout.list_item1, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String mNom = cursor.getString(2);
            ImageView iv = (ImageView) view.findViewById(R.id.imageView);
            // Order matters because contains() also matches substrings. Combined treatment names
            // must be tested before single product names, or "Cystoreline + Inserción de Prid
            // Delta" would pick the plain Cystoreline icon.
            if(mNom.contains("Cystoreline + Inserción de Prid Delta")) {
                iv.setImageResource(R.drawable.cystoreline_prid);
            }
            else if(mNom.contains("Enzaprost-T + Retirada de Prid Delta")) {
                iv.setImageResource(R.drawable.enzaprost_prid);
            }
            else if(mNom.contains("Inserción de Prid Delta")) {
                iv.setImageResource(R.drawable.prid);
            }
            else if(mNom.contains("Cystoreline")) {
                iv.setImageResource(R.drawable.cystoreline);
            }
            else if(mNom.contains("Enzaprost-T")) {
                iv.setImageResource(R.drawable.enzaprost);
            }
            else if(mNom.contains("Retirada de Prid Delta (+ Syncrostim en vacas y novillas no cíclicas)")) {
                iv.setImageResource(R.drawable.syncrostim_prid);
            }
            else if(mNom.contains("Inseminación Artificial")) {
                iv.setImageResource(R.drawable.ia);
            }
            else if(mNom.contains("Vigilar celo")) {
                iv.setImageResource(R.drawable.vigilar_celo);
            }

            TextView tv1 = (TextView) view.findViewById(R.id.textView);
            tv1.setText(mNom);

            TextView tv3 = (TextView) view.findViewById(R.id.textView3);
            tv3.setText(cursor.getString(1));

            TextView tv5 = (TextView) view.findViewById(R.id.textViewExplotacion);
            tv5.setText(cursor.getString(7));

            TextView tv4 = (TextView) view.findViewById(R.id.textView4);
            // hora_inici is parsed as an int, and null counts as 0. A value above 14 marks the row
            // "Tarde"; for example, 15 shows "Tarde" and 14 shows nothing.
            int num = 0;
            if(cursor.getString(6) != null) {
                num = Integer.parseInt(cursor.getString(6));
            }
            if(num > 14) {
                tv4.setText("Tarde");
            }else{
                tv4.setText("");
            }

            CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox);
            // aplicat equal to 1 means the treatment is applied, so the box is checked.
            cb.setChecked(cursor.getInt(3) == 1);

        }
    }
	
	/**
	 * The framework needs a public no-argument constructor to recreate the fragment.
	 */
	public HoyFragment() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Starts on the current moment, matching the "Hoy" header set in onCreateView.
        temps = new Date();

        // The adapter starts without a cursor; onLoadFinished supplies one.
        mAdapter = new LlistaVaquesAdapter(getActivity(), null, 0);
        setListAdapter(mAdapter);
        
        // Loader id 0 is the one every restartLoader call in this class reuses.
        getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((MainActivity)getActivity()).setTabHoy(getTag());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.fragment_list, container, false);
		tv = (TextView) rootView.findViewById(R.id.textView);
		tv.setText("Hoy");
		
		previousButton = (ImageView) rootView.findViewById(R.id.imageView);
		nextButton = (ImageView) rootView.findViewById(R.id.imageView2);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // dnorm is the start of today's UTC day. After moving temps back one day, it is
                // truncated the same way and compared, so the header reads "Hoy" only when the
                // result lands on today.
                Date d = new Date();
                long dnorm = d.getTime() - d.getTime() % milisDay;
                temps.setTime(temps.getTime() - milisDay);
                if (temps.getTime() - temps.getTime() % milisDay == dnorm) {
                    tv.setText("Hoy");
                } else {
                    tv.setText(DateFormat.format("dd/MM/yyyy", temps).toString());
                }
                // Restarting makes onCreateLoader build a new query from the shifted temps.
                getLoaderManager().restartLoader(0, null, HoyFragment.this);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Date d = new Date();
                // Mirror of the previous-day handler: shift forward one day, then compare both
                // truncated UTC days.
                temps.setTime(temps.getTime() + milisDay);
                long tnorm = temps.getTime() - temps.getTime() % milisDay;
                long dnorm = d.getTime() - d.getTime() % milisDay;
                if (tnorm == dnorm) {
                    tv.setText("Hoy");
                } else {
                    tv.setText(DateFormat.format("dd/MM/yyyy", temps).toString());
                }
                getLoaderManager().restartLoader(0, null, HoyFragment.this);
            }
        });

        return rootView;
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Re-runs the query on every resume, using the current temps.
		getLoaderManager().restartLoader(0, null, this);
		// Sends an analytics screen view; the application object must be a ReprodAction.
		Tracker t = ((ReprodAction) getActivity().getApplication()).getTracker();
		t.setScreenName("Vista diaria");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Unlike the PDF query, this one selects hora_inici, which moves explotacion to column 7.
        String data = Long.toString(this.temps.getTime()/1000);

        return new VaquesDBLoader(getActivity(),
                "SELECT _id, num_vaca, vacuna, aplicat, strftime('%s', datetime(a.data)), strftime('%s', datetime("+data+", 'unixepoch', 'localtime', 'start of day')), "
                + "hora_inici, explotacion "
                +"FROM APLICACIO a "
                +"WHERE strftime('%s', datetime(a.data), 'start of day') - strftime('%s', datetime("+data+", 'unixepoch', 'localtime', 'start of day')) = 0 "
                        +"ORDER BY explotacion, vacuna, num_vaca",
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor doesn't close the old cursor, because the loader owns the cursors it
        // delivers.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader releases the cursor.
        mAdapter.swapCursor(null);
    }


	/**
	 * Flips aplicat for the tapped row. The list id is the row's _id, the current value is read,
	 * and the opposite is written back; for example, 1 becomes 0. The checkbox is then updated
	 * directly, and the list cursor keeps the old value until the next load.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
        VaquesOpenHelper mDBOpenHelper = new VaquesOpenHelper(getActivity());

        SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
        Cursor c = mDB.rawQuery(
                "SELECT aplicat FROM APLICACIO a "
                        +"WHERE _id = ?",
                new String[] {Long.toString(id)});

        // The id comes from the adapter's _id column, so exactly one row is expected.
        c.moveToFirst();
        int check = c.getInt(c.getColumnIndex("aplicat"));
        c.close();

        ContentValues cv = new ContentValues();
        cv.put("aplicat", check == 1 ? 0 : 1);

        if (mDB.update("APLICACIO", cv, "_id=?", new String[]{Long.toString(id)}) == -1) {
        } else {
            Log.v("LOL", "Tot bé");
        }
        mDB.close();

        CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox);
        cb.setChecked(!(check == 1));
	}
	
}
