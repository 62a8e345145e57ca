/*
 * Holds no state of its own: each getter reads the launching intent's extras afresh, so the values
 * survive recreation together with the intent. A missing extra yields null for the strings and 0
 * for the numbers.
 */
package com.dorvenex.reprodaction.main;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts SelectVaquesFragment and hands it the choices made before: the protocol, the start date
 * and the explotación, from the extras SelectProtocolFragment puts.
 */
public class SelectVaquesActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectvaques);
	}

	public String getProtocol() {
		return getIntent().getStringExtra("protocol");
	}

	public int getYear() {
		return getIntent().getIntExtra("year", 0);
	}

	// Zero-based, as DatePicker reports it.
	public int getMonth() {
		return getIntent().getIntExtra("month", 0);
	}

	public int getDay() {
		return getIntent().getIntExtra("day", 0);
	}

	public String getExplotacion() {
		return getIntent().getStringExtra("explotacion");
	}
}
