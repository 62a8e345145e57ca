/*
 * Shows the protocol detail layout with an Up arrow in the action bar. Pressing Up builds the
 * parent activity's intent, adds "tab" 3 and navigates up to it. Any other menu item goes to the
 * default handling.
 */
package com.dorvenex.reprodaction.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

public class DetallesProtocoloActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Para que salga la flecha en el action bar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_detallesprotocolo);
	}
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            // respond to the action bar's Up/Home button
	            Intent upIntent = NavUtils.getParentActivityIntent(this);
	            upIntent.putExtra("tab", 3);
	            NavUtils.navigateUpTo(this, upIntent);
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	 
	

}
