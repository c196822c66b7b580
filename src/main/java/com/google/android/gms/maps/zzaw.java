/*
 * Creates the map fragment delegate lazily, as soon as both an Activity and a creation listener
 * are known, whichever arrives last. Map-ready callbacks registered before then are queued in d
 * and forwarded in order when the delegate appears; later ones go straight to it. Field a holds
 * the fragment passed into each new zzav, c holds the activity and b holds the listener.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

final class zzaw extends DeferredLifecycleHelper {
    public final Fragment a;
    public Activity c;
    public OnDelegateCreatedListener<zzav> b;
    // callbacks queued until the delegate exists
    public final List<OnMapReadyCallback> d;

    public zzaw(Fragment a) {
        this.d = new ArrayList();
        this.a = a;
    }

    @Override
    public final void createDelegate(OnDelegateCreatedListener listener) {
        this.b = listener;
        // If the activity is not set yet, nothing happens here, and creation is retried when
        // a(...) supplies it.
        zzc();
    }

    /**
     * Forwards the callback at once if a delegate exists; otherwise it queues the callback for zzc
     * to flush.
     */
    public final void zzb(OnMapReadyCallback callback) {
        if (getDelegate() != null) {
            ((zzav) getDelegate()).getMapAsync(callback);
        } else {
            this.d.add(callback);
        }
    }

    public final void zzc() {
        // The getDelegate() == null check stops a repeated call from building a second delegate.
        if (this.c != null && this.b != null && getDelegate() == null) {
            try {
                MapsInitializer.initialize(this.c);
                IMapFragmentDelegate delegate = zzcc.zza(this.c, null).zzf(ObjectWrapper.wrap(this.c));
                if (delegate != null) {
                    this.b.onDelegateCreated(new zzav(this.a, delegate));
                    // Queued callbacks are sent through getDelegate(), so they are flushed only
                    // after the listener has received the new delegate. Clearing the queue
                    // afterwards keeps them from being sent twice.
                    for (OnMapReadyCallback callback : this.d) {
                        ((zzav) getDelegate()).getMapAsync(callback);
                    }
                    this.d.clear();
                }
            } catch (RemoteException e) {
                // A RemoteException is rethrown as the unchecked RuntimeRemoteException. When Play
                // services are unavailable, the exception is dropped, no delegate is made and the
                // queue is kept.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }
    }

    /**
     * Records the activity, then attempts creation. This is the second trigger besides
     * createDelegate.
     */
    public static void a(zzaw helper, Activity activity) {
        helper.c = activity;
        helper.zzc();
    }
}
