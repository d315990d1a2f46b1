// Stand-in for Google Play services' GCM client, which no registry here serves. It hands out a
// registration id without a GCM server; messages come in through the app's receiver.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging
{
    public static GoogleCloudMessaging getInstance(Context context)
    {
        // A new object on each call, where GCM's getInstance returns one shared instance.
        return new GoogleCloudMessaging();
    }

    // A fresh registration id each time
    public String register(String... senderIds)
    {
        // No network call and no IOException, unlike GCM's blocking register.
        return UUID.randomUUID().toString();
    }
}
