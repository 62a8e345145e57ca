/*
 * Information screen where four tappable images each trigger an action. Three of them open web
 * pages with an ACTION_VIEW intent, which lets the system choose a browser. The fourth shows the
 * terms-and-conditions string in a dialog built by the nested InfoDialogFragment. The action bar's
 * up button returns to the parent activity, and every resume sends an analytics screen view.
 */
package com.dorvenex.reprodaction.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InfoActivity extends ActionBarActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Shows the up arrow; the tap on it is handled in onOptionsItemSelected under
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_informacion);
		
		final ImageView ra = (ImageView)findViewById(R.id.imageView);
		ra.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				String url = "http://www.product.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}
		});
		
		final ImageView ceva = (ImageView)findViewById(R.id.imageView2);
		ceva.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				
				String url = "http://www.vendor.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}
		});
		
		final ImageView terms = (ImageView)findViewById(R.id.imageView3);
		terms.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				
				// The terms text is read from resources and passed through the fragment's
				// arguments; "info" is the fragment tag.
				DialogFragment newFragment = InfoDialogFragment.newInstance(getResources().getString(R.string.terms_and_conditions));
				newFragment.show(getSupportFragmentManager(), "info");
				
			}
		});
		
		final ImageView solart = (ImageView)findViewById(R.id.imageView4);
		solart.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v){
				
				String url = "http://www.developer.example";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				
			}
		});
		
		
		
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// NavUtils finds the parent from the activity's parentActivityName in the manifest.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			NavUtils.navigateUpTo(this, upIntent);
			break;		
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * The message is stored in the arguments Bundle, so it survives when the framework recreates
	 * the fragment.
	 */
	public static class InfoDialogFragment extends DialogFragment{
		
		public static InfoDialogFragment newInstance(String itemList){
			InfoDialogFragment f = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putString("text", itemList);
			f.setArguments(args);
			return f;
		}
		
		public String getText(){
			return getArguments().getString("text");
		}
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getText())
					.setPositiveButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							
						}
					});
			
			return builder.create();
		}
		
		
	}
	
	
	@Override
	public void onResume() {

		super.onResume();
		// The application object must be a ReprodAction, which supplies the analytics tracker.
		Tracker t = ((ReprodAction) getApplication()).getTracker();
		t.setScreenName("Información de la app");
		t.send(new HitBuilders.AppViewBuilder().build());
	}	


	
	
}
