/*
 * Appends the "message" extra of each broadcast it gets to NotificationStorage, where MainActivity
 * reads it at its next start.
 */
package com.example.aspectwfm;

import LannoVik.NotificationStorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Stores each push message that GCM delivers
public class GcmBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A fresh storage is built for each broadcast, so each new message is saved after the ones
        // received before it.
        new NotificationStorage(context).AddMessageToStorage(context, intent.getStringExtra("message"));
    }
}
