/*
 * Entry screen for applying a treatment protocol. It prefills the farm name from the private
 * "MyPreferences" store. When the button is pressed with a non-empty name, it saves that name back
 * to the store and starts SelectProtocolActivity with "num" 1 and the name, using request code 1.
 * The logo image opens a web page in a browser. Each resume reports a screen view to the analytics
 * tracker held by the application object.
 */
package com.dorvenex.reprodaction.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AplicarProtocoloFragment extends Fragment {

    public AplicarProtocoloFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rv = (ViewGroup)inflater.inflate(R.layout.fragment_aplicar_protocolo, null);

        final EditText explotacioEditText = (EditText)rv.findViewById(R.id.editTextExplotacion);
        // This file and key are read here and written when the button is pressed, so the last farm
        // name entered reappears the next time the view is built.
        final SharedPreferences preferences = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String explotacio = preferences.getString("explotacio", "");
        explotacioEditText.setText(explotacio);

        Button explotacioButton = (Button)rv.findViewById(R.id.buttonExplotacion);
        //inicialitzem els listeners dels botons
        explotacioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // matches("") is true only for empty text, so a name made only of spaces is
                // accepted.
                if(explotacioEditText.getText().toString().matches("")){
                    Toast.makeText(getActivity(), "Introduzca el nombre de la explotación", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent intent = new Intent(getActivity(), SelectProtocolActivity.class);
                    intent.putExtra("num", 1);
                    intent.putExtra("explotacio", explotacioEditText.getText().toString());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("explotacio", explotacioEditText.getText().toString());
                    // commit writes synchronously, so the name is stored before the next activity
                    // starts.
                    editor.commit();
                    startActivityForResult(intent, 1);
                }
            }
        });
        ImageView ra = (ImageView)rv.findViewById(R.id.imageView);
        ra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://www.site.example";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        return rv;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the hosting application to be a ReprodAction instance.
        Tracker t = ((ReprodAction) getActivity().getApplication()).getTracker();
        t.setScreenName("Aplicar Tratamiento");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
