/*
 * Points the GCM broadcast receiver at com.dravatec.App42GCMService, the intent service that
 * handles its messages.
 */
package com.dravatec;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class App42GCMReceiver extends GCMBroadcastReceiver{
    @Override
    protected String getGCMIntentServiceClassName(Context context){
        return "com.dravatec.App42GCMService";
    }
}
