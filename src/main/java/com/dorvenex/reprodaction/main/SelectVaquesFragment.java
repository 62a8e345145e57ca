/*
 * Lets the user build a list of cow identifiers and then schedules a chosen treatment protocol for
 * each of them. The add button appends trimmed, non-empty text to llistaVaques and to the
 * comma-separated label. The save button reads the protocol, start date and farm from the hosting
 * SelectVaquesActivity, expands every PUNXADA step of that protocol into one APLICACIO row per
 * cow, and sets alarms for the first cow only. The running application number is kept in the
 * "activation" preferences between saves. The activity then finishes with a result that says
 * whether any insert failed.
 */
package com.dorvenex.reprodaction.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class SelectVaquesFragment extends Fragment {


	/**
	 * Cow identifiers in the order they were added; recreated empty in each onCreateView, so the
	 * list does not survive recreation of the view.
	 */
	private ArrayList<String> llistaVaques;
	private VaquesOpenHelper mDBOpenHelper;
	
	
	public SelectVaquesFragment(){
		// Empty constructor required for fragment subclasses
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		llistaVaques = new ArrayList<String>();
		final ViewGroup rv = (ViewGroup) inflater.inflate(R.layout.fragment_select_vaques, container, false);
		
		// - en afegir: si l'edit text no es buit afegim el text a llistaVaques
		//   i actualitzem la llista de vaques que es visualitza al textView
		// - en guardar: es desen les aplicacions de cada vaca
		
		Button bAfegir = (Button) rv.findViewById(R.id.btn_afegir);
		bAfegir.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				

				EditText et = (EditText) rv.findViewById(R.id.editText);
				String s = et.getText().toString();
				s = s.trim();
				
				if (s.equals("")) {
					Toast toast = Toast.makeText(getActivity(), "No se ha escrito nada",Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					llistaVaques.add(s);
					TextView tv = (TextView) rv.findViewById(R.id.llistaVaques);
					String textLlista = tv.getText().toString();
					// Joins the ids with comma and space, e.g. adding 12 and then 34 shows "12,
					// 34".
					if (textLlista.isEmpty()) textLlista = s;
					else textLlista = textLlista + ", " + s;
					tv.setText(textLlista);
					et.setText("");
				}
			}
		});
		
		Button bGuardar = (Button) rv.findViewById(R.id.btn_save);
		bGuardar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				if (llistaVaques.isEmpty())  {
					Toast toast = Toast.makeText(getActivity(), "No hay ninguna vaca en la lista",Toast.LENGTH_SHORT);
					toast.show();
				}
				else {
					// The cast requires this fragment to be hosted by SelectVaquesActivity, which
					// supplies the protocol name, the start date and the farm.
					SelectVaquesActivity sva = (SelectVaquesActivity) getActivity();
					String protocol = sva.getProtocol();
					int year = sva.getYear();
					int month = sva.getMonth();
					int day = sva.getDay();
					String explotacion = sva.getExplotacion();
					GregorianCalendar di =  new GregorianCalendar(year,month,day);
					di.add(GregorianCalendar.HOUR, 8); // l'inici es desplaça 8 hores
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					SharedPreferences settings = getActivity().getSharedPreferences("activation",0);
					long res_final = 0;
					// Falls back to -1 when nothing is stored, so the very first cow saved gets
					// application number 0; each further cow takes the next number.
					long numAplicacio = settings.getLong("numAplicacio", -1);
					mDBOpenHelper = new VaquesOpenHelper(getActivity());
					SQLiteDatabase mDB = mDBOpenHelper.getWritableDatabase();
					AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
					// Obtenim informacio de les punxades
					Cursor c = mDB.rawQuery("SELECT hora_inici, vacuna, duracio FROM PUNXADA WHERE protocol = ?", new String[] {protocol});
					c.moveToPosition(-1);
					// mirar la durada de totes les punxades
					GregorianCalendar fd = (GregorianCalendar) di.clone();
					// fd ends at the start plus the sum of all step durations, which in the seeded
					// protocols equals the last step's offset: Ovsynch 56 gives 168+56+16+0 = 240
					// hours, ten days after the start.
					while (c.moveToNext()) {
							fd.add(GregorianCalendar.HOUR, c.getInt(2));
					}
					boolean firstVaca = true;
					// Per cada vaca
					for (String idVaca : llistaVaques) {
						numAplicacio++;
						// Per cada punxada
						c.moveToPosition(-1);
						while (c.moveToNext()) {
							ContentValues cv = new ContentValues();
							cv.put("num_aplicacio", numAplicacio);
							cv.put("num_vaca", idVaca);
							cv.put("protocol", protocol);
							cv.put("vacuna", c.getString(1));
							cv.put("aplicat", 0);
							cv.put("explotacion", explotacion);
							GregorianCalendar gc = (GregorianCalendar) di.clone();
							// The step time is the start plus the step's hour offset: with the
							// 08:00 start and offset 224 it falls nine days later at 16:00, so
							// data gets that day and hora_inici gets 16.
							gc.add(GregorianCalendar.HOUR, c.getInt(0));
							cv.put("data", sdf.format(gc.getTime()));
							cv.put("data_inici",sdf.format(di.getTime()));
							cv.put("data_final",sdf.format(fd.getTime()));
							cv.put("hora_inici", gc.get(GregorianCalendar.HOUR_OF_DAY));
							// A failed insert does not stop the loop; it only sets the final
							// result to -1 for the caller.
							if (mDB.insert("APLICACIO",null,cv) != -1) {
								Log.v("LOL","Tot bé");
							}
							else res_final = -1;
							// Pot haver-hi problemes d'inserció
							Cursor info = mDB.rawQuery("SELECT _id FROM APLICACIO WHERE num_aplicacio = ? AND data = ?",new String[] {Long.toString(numAplicacio), sdf.format(gc.getTime())});
							// The _id found by application number and step date becomes the
							// PendingIntent request code, so each step gets its own alarm instead
							// of replacing another under FLAG_UPDATE_CURRENT.
							info.moveToNext(); // situa el cursor a la primera fila
												
							// Activació Alarma
							if (firstVaca) {
								// hora 8
								GregorianCalendar gc2 = (GregorianCalendar) gc.clone();
								// The alarm fires at 08:00 on the step's day whatever the step's
								// hour, so the 16:00 step above alarms at 08:00 that same day.
								gc2.set(GregorianCalendar.HOUR_OF_DAY, 8);
								long time = gc2.getTimeInMillis();
								Intent intentAlarm = new Intent(getActivity(),AlarmNotificacionsVaquesReciever.class);
								intentAlarm.putExtra("num_vaca", idVaca);
								intentAlarm.putExtra("vacuna",c.getString(1));
								intentAlarm.putExtra("num_aplicacio",numAplicacio);
								alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(getActivity(), info.getInt(0) /* id */, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
							}
							info.close();
							
						}
						if (firstVaca) firstVaca = false; // només la primera vaca te alarma
					}
					// Reports the applied protocol as an analytics event labelled with its name.
					Tracker t = ((ReprodAction)getActivity().getApplication()).getTracker();
					t.send(new HitBuilders.EventBuilder().setCategory("Actividad").setAction("Tratamiento aplicado").setLabel(protocol).build());
					SharedPreferences.Editor editor = settings.edit();
					// Stores the last number used, so the next save continues the sequence instead
					// of reusing numbers.
					editor.putLong("numAplicacio", numAplicacio);
					editor.commit();
					Intent resultat = new Intent();
					// res is 0 when every insert succeeded and -1 otherwise; the activity returns
					// RESULT_OK in both cases.
					resultat.putExtra("res",res_final);
					c.close();
					mDB.close();
					getActivity().setResult(Activity.RESULT_OK, resultat);
					getActivity().finish();
				}
			}
		});
		
		ImageView ra = (ImageView) rv.findViewById(R.id.imageView);
		ra.setOnClickListener(new View.OnClickListener() {

			
			// Opens the fixed web address in whichever app handles ACTION_VIEW.
			public void onClick(View view) {
				final String url = "http://www.vetapp.example";
				Intent i = new Intent(Intent.ACTION_VIEW);  
		        i.setData(Uri.parse(url));  
		        startActivity(i);   
			}
		});
				
		return rv;
	}
			
}
