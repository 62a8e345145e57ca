/*
 * Broadcast receiver whose onReceive checks the incoming intent for an "esborra" extra and
 * produces no result in either case.
 */
package com.dorvenex.reprodaction.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmRemoveReciever extends BroadcastReceiver {
    public AlarmRemoveReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.hasExtra("esborra")){
        }
    }
}
