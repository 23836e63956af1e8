package com.epson.homecraftlabel;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the host: Android keeps broadcast-receiver registrations per context, so one receiver
 * object registered by two activities is unregistered by each on its own. Robolectric keeps one
 * list for the whole app and drops every registration of the receiver at once; this shadow drops
 * only the calling context's one, as Android does. Needs robolectric.createActivityContexts.
 * Likewise Android calls onServiceConnected once per connection and context until it is unbound
 * (a second bindService of a bound connection adds no callback); Robolectric calls it at each bind.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class PerContextReceivers extends ShadowContextImpl {

    @RealObject
    private Context mContext;
    private final Set<ServiceConnection> mConnected = new HashSet<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        return !mConnected.add(connection) || super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        mConnected.remove(connection);
        super.unbindService(connection);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        boolean registeredHere = false;
        List<ShadowApplication.Wrapper> others = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver == receiver) {
                if (wrapper.context == mContext) {
                    registeredHere = true;
                } else {
                    others.add(wrapper);
                }
            }
        }
        if (!registeredHere) {
            throw new IllegalArgumentException("Receiver not registered: " + receiver);
        }
        super.unregisterReceiver(receiver);
        for (ShadowApplication.Wrapper wrapper : others) {
            wrapper.context.registerReceiver(wrapper.broadcastReceiver, wrapper.intentFilter);
        }
    }
}
