/*
 * Holds the inputs of the protocol-selection screen. onCreate reads "num" into metode (0 if
 * absent) and the farm name, and reads the cow id only when metode is 0; the fragment reads these
 * through the getters. When the SelectVaquesActivity started by the fragment returns OK under
 * FORMA2_REQUEST, its "res" value becomes this activity's own result and the activity finishes.
 */
package com.dorvenex.reprodaction.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class SelectProtocolActivity extends ActionBarActivity {
	/**
	 * The request code SelectProtocolFragment's date dialog uses when it starts
	 * SelectVaquesActivity.
	 */
	static final int FORMA2_REQUEST = 1;
	private int metode;
	private String explotacion;
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		metode = getIntent().getIntExtra("num", 0);
		explotacion = getIntent().getStringExtra("explotacio");
		if (metode == 0)
			id = getIntent().getStringExtra("id"); 
		setContentView(R.layout.activity_selectprotocol);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up one level, back to the parent's tab 1.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			// The parent intent is told to open tab 1 and gets back the original "id" extra.
			upIntent.putExtra("tab", 1);
			upIntent.putExtra("id", getIntent().getStringExtra("id"));
			NavUtils.navigateUpTo(this, upIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == FORMA2_REQUEST) {
	        if (resultCode == RESULT_OK) {
	        	Intent resultat = new Intent();
	        	// -1 is used if the returned intent has no "res"; other request codes or results
	        	// leave this activity open.
	        	resultat.putExtra("res",data.getLongExtra("res", -1));
	        	setResult(RESULT_OK, resultat);
	        	finish();
	        }
	    }
	}
	
	public int getMetode() {
		return metode;
	}
	
	public String getExplotacion() {
		return explotacion;
	}
	
	public String getVacaId() {
		return id;
	}
}
