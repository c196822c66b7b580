/*
 * Lazily creates the Street View panorama fragment delegate, once both an Activity and a creation
 * listener have been supplied, in either order. Panorama-ready callbacks registered earlier wait
 * in d and are forwarded in order after creation; later ones go directly to the delegate. Field a
 * is the fragment wrapped into each new zzay, c the activity and b the listener.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

final class zzaz extends DeferredLifecycleHelper {
    public final Fragment a;
    public Activity c;
    public OnDelegateCreatedListener<zzay> b;
    // callbacks queued until the delegate exists
    public final List<OnStreetViewPanoramaReadyCallback> d;

    public zzaz(Fragment a) {
        this.d = new ArrayList();
        this.a = a;
    }

    @Override
    public final void createDelegate(OnDelegateCreatedListener listener) {
        this.b = listener;
        // Creation happens here only if the activity is already known; otherwise a(...) triggers
        // it later.
        zzc();
    }

    /**
     * Sends the callback to an existing delegate, or queues it until zzc builds one.
     */
    public final void zzb(OnStreetViewPanoramaReadyCallback callback) {
        if (getDelegate() != null) {
            ((zzay) getDelegate()).getStreetViewPanoramaAsync(callback);
        } else {
            this.d.add(callback);
        }
    }

    public final void zzc() {
        // Requires both inputs, and skips the work when a delegate already exists so that only one
        // is made.
        if (this.c != null && this.b != null && getDelegate() == null) {
            try {
                MapsInitializer.initialize(this.c);
                IStreetViewPanoramaFragmentDelegate delegate = zzcc.zza(this.c, null).zzh(ObjectWrapper.wrap(this.c));
                this.b.onDelegateCreated(new zzay(this.a, delegate));
                // The flush goes through getDelegate(), so it must follow the onDelegateCreated
                // call. The clear that follows keeps any callback from being delivered twice.
                for (OnStreetViewPanoramaReadyCallback callback : this.d) {
                    ((zzay) getDelegate()).getStreetViewPanoramaAsync(callback);
                }
                this.d.clear();
            } catch (RemoteException e) {
                // Remote failures become the unchecked RuntimeRemoteException. A
                // GooglePlayServicesNotAvailableException is ignored, which leaves no delegate and
                // keeps the queued callbacks.
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException e) {
            }
        }
    }

    /**
     * Stores the activity and then tries creation. This matters when the listener was set first.
     */
    public static void a(zzaz helper, Activity activity) {
        helper.c = activity;
        helper.zzc();
    }
}
