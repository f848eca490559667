/*
 * Carries resource events (download finished, resource deleted, sort request, video watch
 * finished) between parts of the app through LocalBroadcastManager, so the broadcasts stay inside
 * the process. Senders call the static send methods, which put a package name or a store type into
 * an intent under one of four action strings. Each registered listener gets its own
 * ResourceReceiver, which decodes the action and calls the matching listener method. The static
 * receivers map ties each listener to its receiver, which makes registration happen once per
 * listener and lets unregisterReceiver find the receiver to remove.
 */
package com.miritix.camera.android.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.util.HashMap;

public class ResourceBroadcasts {
    /**
     * Shared by all callers. A listener stays referenced here until unregisterReceiver is called
     * with it, so every register needs a matching unregister.
     */
    public static HashMap<ResourceEventListener, ResourceReceiver> receivers = new HashMap<>();

    public static void registerReceiver(Activity activity, ResourceEventListener listener) {
        // Registering the same listener a second time does nothing, because the map already holds
        // its receiver. Any error is swallowed, so the caller gets no signal that registration
        // failed.
        try {
            ResourceReceiver receiver = receivers.get(listener);
            if(receiver == null) {
                receiver = new ResourceReceiver(listener);
                receivers.put(listener, receiver);
                IntentFilter filter = new IntentFilter();
                filter.addAction("action.download.finish");
                filter.addAction("action.delete.resource");
                filter.addAction("action.sort.resource");
                filter.addAction("action.watchvideo.finish");
                LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
            }
        } catch (Throwable ignored) {
        }
    }  
    
    public static void unregisterReceiver(Activity activity, ResourceEventListener listener) {
        try {
            // The map entry is removed first, so a second unregister with the same listener finds
            // null and does nothing.
            ResourceReceiver receiver = receivers.remove(listener);
            if(receiver != null) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        } catch (Throwable ignored) {
        }
    }


    public interface ResourceEventListener {
        public void onDownloadFinish(String packageName);

        public void onResourceDelete(String packageName);

        public void onSortResource(int storeType);
        
        public void onWatchVideoFinish(String packageName);

    }

    public static class ResourceReceiver extends BroadcastReceiver {
        public ResourceEventListener listener;

        public ResourceReceiver(ResourceEventListener l) {
            listener = l;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // Actions other than the four in the filter fall through every branch and are ignored.
            // A broadcast without a package_name extra reaches the listener with a null package
            // name.
            String action = intent.getAction();
            if (TextUtils.equals(action, "action.download.finish")) {
                String packageName = intent.getStringExtra("package_name");
                listener.onDownloadFinish(packageName);

            } else if (TextUtils.equals(action, "action.delete.resource")) {
                String packageName = intent.getStringExtra("package_name");
                listener.onResourceDelete(packageName);

            } else if (TextUtils.equals(action, "action.sort.resource")) {
                // The listener receives -1 when the broadcast carries no extra_resource_type
                // value.
                int storeType = intent.getIntExtra("extra_resource_type", -1);
                listener.onSortResource(storeType);

            }  else if (TextUtils.equals(action, "action.watchvideo.finish")) {
                String packageName = intent.getStringExtra("package_name");
                listener.onWatchVideoFinish(packageName);

            }
        }
    }

    /**
     * Each send method must use the same action string and extra key that onReceive decodes. For
     * example, sendSortResource stores storeType under extra_resource_type, and onReceive reads it
     * back with a default of -1.
     */
    public static void sendWatchVideoFinish(Context context , String packageName){
        Intent brocasIntent = new Intent();
        brocasIntent.setAction("action.watchvideo.finish");
        brocasIntent.putExtra("package_name",packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(brocasIntent);
    }
    
    public static void sendDownloadFinish(Context context, String packageName) {
        Intent brocasIntent = new Intent();
        brocasIntent.setAction("action.download.finish");
        brocasIntent.putExtra("package_name", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(brocasIntent);
    }
    
    public static void sendResourceDelete(Context context, String packageName) {
        Intent brocasIntent = new Intent();
        brocasIntent.setAction("action.delete.resource");
        brocasIntent.putExtra("package_name", packageName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(brocasIntent);
    }
    
    public static void sendSortResource(Context context, int storeType) {
        Intent brocasIntent = new Intent();
        brocasIntent.setAction("action.sort.resource");
        brocasIntent.putExtra("extra_resource_type", storeType);
        LocalBroadcastManager.getInstance(context).sendBroadcast(brocasIntent);
    }
}
