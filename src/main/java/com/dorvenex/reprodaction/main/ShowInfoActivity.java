/*
 * Shows the documentation image for the protocol whose name arrives in the "protocol" extra, and
 * uses that name as the screen title. Navigating up passes the name back to the parent activity as
 * "nom".
 */
package com.dorvenex.reprodaction.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ImageView;

public class ShowInfoActivity extends ActionBarActivity {

	/**
	 * Name received from the launching intent, kept for the up navigation.
	 */
	String protocol;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_info);
		Intent intent = getIntent();
		protocol = intent.getStringExtra("protocol");
		setTitle(protocol);
		// Assignem la imatge del protocol ...
		ImageView iv = (ImageView) getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.imageView); // Per rebre el view
		// Matching is by substring and the first match wins, so "Ovsynch 56 de 7d + Progesterona"
		// must be tested before "Ovsynch 56", which it contains. A name that matches nothing
		// leaves the layout's image as it is. The extra must be present, since contains is called
		// on it directly.
		if (protocol.contains("Ovsynch 56 de 7d + Progesterona"))
			iv.setImageResource(R.drawable.docu_ovsynch_progesterona);
		else if (protocol.contains("Ovsynch 56"))
			iv.setImageResource(R.drawable.docu_ovsynch_56);
		else if (protocol.contains("Cosynch 5d + Progesterona"))
			iv.setImageResource(R.drawable.docu_cosynch_progesterona);
		else if (protocol.contains("Presynch-11"))
			iv.setImageResource(R.drawable.docu_presynch);
		else if (protocol.contains("Doble Ovsynch"))
			iv.setImageResource(R.drawable.docu_doble_ovsynch);
		else if (protocol.contains("G6G"))
			iv.setImageResource(R.drawable.docu_g6g);
		else if (protocol.contains("Protocolo PRID Delta estándar"))
			iv.setImageResource(R.drawable.docu_prid_delta);
		else if (protocol.contains("Presynch 11 abreviado para resincronización"))
			iv.setImageResource(R.drawable.docu_presynch_abreviado);
		else if (protocol.contains("PG-3-G"))
			iv.setImageResource(R.drawable.docu_pg3g);
		else if (protocol.contains("Protocolo de 5 días para vacas de carne"))
			iv.setImageResource(R.drawable.docu_cincodias);
		else if (protocol.contains("Enzaprost-T en vacas con cuerpo lúteo"))
			iv.setImageResource(R.drawable.docu_enzaprost_luteo);
		else if (protocol.contains("GGPG"))
			iv.setImageResource(R.drawable.docu_ggpg);
		else if (protocol.contains("Presincronización con PG+G"))
			iv.setImageResource(R.drawable.docu_presincronizacion_pgg);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch(item.getItemId()){
		case android.R.id.home:
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// Reopens the parent with the same protocol name under "nom".
			upIntent.putExtra("nom", protocol);
			NavUtils.navigateUpTo(this,upIntent);
			break;
		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
}
