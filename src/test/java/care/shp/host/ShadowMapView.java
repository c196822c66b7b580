package care.shp.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzad;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzbu;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The map engine of Google Play services (its maps module), which Robolectric's device lacks: a MapView hands the
 * program its GoogleMap (getMapAsync), as Play services does once the view is created, and the map keeps what the
 * program gives it (camera, route lines, markers) where a phone would paint them over its tiles. MapsInitializer
 * readies the camera and marker-icon factories of the engine. Installed by src/test/resources/robolectric.properties.
 */
@Implements(value = MapView.class, isInAndroidSdk = false)
public class ShadowMapView extends ShadowViewGroup {
    /** What the program has put on one map. */
    public static final class Drawn {
        public LatLng target;
        public float zoom;
        public LatLngBounds bounds;
        /** The lines on the map (the polylines not removed), each with its points. */
        public final Map<Object, List<LatLng>> lines = new LinkedHashMap<>();
        public final Map<Object, LatLng> markers = new LinkedHashMap<>();

        /** The camera update (the factory call's arguments) takes effect. */
        void camera(IObjectWrapper update) {
            Object[] args = ObjectWrapper.unwrap(update);
            bounds = null;
            for (Object a : args) {
                if (a instanceof LatLng) target = (LatLng) a;
                else if (a instanceof Float) zoom = (Float) a;
                else if (a instanceof LatLngBounds) { bounds = (LatLngBounds) a; target = bounds.getCenter(); }
                else if (a instanceof CameraPosition) { target = ((CameraPosition) a).target; zoom = ((CameraPosition) a).zoom; }
            }
        }

        @Override
        public String toString() {
            int points = 0;
            for (List<LatLng> line : lines.values()) points += line.size();
            return "camera " + (target == null ? "-" : target.latitude + "," + target.longitude) + " zoom " + zoom
                + (bounds == null ? "" : " bounds " + bounds) + ", " + lines.size() + " lines (" + points + " points), "
                + markers.size() + " markers";
        }
    }

    @RealObject private MapView view;
    private final Drawn drawn = new Drawn();
    private GoogleMap map;

    /** What the program has put on the map of this MapView. */
    public static Drawn drawn(View mapView) {
        return ((ShadowMapView) Shadow.extract(mapView)).drawn;
    }

    /** The engine's view is made; it has no tiles to lay out here. */
    @Implementation
    protected void onCreate(Bundle savedInstanceState) {}

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMap));
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private Object onMap(Object self, Method m, Object[] a) {
        switch (m.getName()) {
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                drawn.camera((IObjectWrapper) a[0]);
                return null;
            case "getCameraPosition":
                return new CameraPosition(drawn.target == null ? new LatLng(0, 0) : drawn.target, drawn.zoom, 0, 0);
            case "addPolyline": {
                zzad line = proxy(zzad.class, this::onLine);
                drawn.lines.put(line, new ArrayList<>(((PolylineOptions) a[0]).getPoints()));
                return line;
            }
            case "addMarker": {
                zzx marker = proxy(zzx.class, this::onMarker);
                drawn.markers.put(marker, ((MarkerOptions) a[0]).getPosition());
                return marker;
            }
            case "snapshot": {
                // A picture of the map as it shows (its land colour; the lines are kept in drawn).
                Bitmap picture = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
                picture.eraseColor(0xFFD8E8C8);
                zzbu ready = (zzbu) a[0];
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        ready.zzb(picture);
                    } catch (RemoteException e) {
                        throw new IllegalStateException(e);
                    }
                });
                return null;
            }
            case "clear":
                drawn.lines.clear();
                drawn.markers.clear();
                return null;
            default:
                return NONE;
        }
    }

    /** A polyline's delegate: its points are set and read, and it is removed (its one call without arguments or answer). */
    private Object onLine(Object self, Method m, Object[] a) {
        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == List.class) {
            @SuppressWarnings("unchecked") List<LatLng> points = new ArrayList<>((List<LatLng>) a[0]);
            drawn.lines.put(self, points);
            return null;
        }
        if (m.getParameterCount() == 0 && m.getGenericReturnType() instanceof ParameterizedType
            && ((ParameterizedType) m.getGenericReturnType()).getActualTypeArguments()[0] == LatLng.class) return drawn.lines.get(self);
        if (m.getParameterCount() == 0 && m.getReturnType() == void.class) {
            drawn.lines.remove(self);
            return null;
        }
        return NONE;
    }

    /** A marker's delegate: its position is set and read. */
    private Object onMarker(Object self, Method m, Object[] a) {
        if (m.getParameterCount() == 1 && m.getParameterTypes()[0] == LatLng.class) {
            drawn.markers.put(self, (LatLng) a[0]);
            return null;
        }
        if (m.getParameterCount() == 0 && m.getReturnType() == LatLng.class) return drawn.markers.get(self);
        return NONE;
    }

    private static final Object NONE = new Object();

    /** An engine object behind one of the maps library's interfaces; calls it does not take answer nothing. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                switch (m.getName()) {
                    case "equals": return self == a[0];
                    case "hashCode": return System.identityHashCode(self);
                    default: return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(self));
                }
            }
            Object answer = handler.invoke(self, m, a);
            if (answer != NONE) return answer;
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            if (r == double.class) return 0.0;
            if (r == IObjectWrapper.class) return ObjectWrapper.wrap(a == null ? new Object[0] : a);
            if (r.isInterface() && r != List.class && !r.getName().equals("android.os.IBinder")) return proxy(r, (s, mm, aa) -> NONE);
            return null;
        });
    }

    /** The engine's initialisation: its camera updates and marker icons (each an update or icon of its arguments). */
    @Implements(value = MapsInitializer.class, isInAndroidSdk = false)
    public static class Initializer {
        @Implementation
        protected static int initialize(Context context, MapsInitializer.Renderer renderer, OnMapsSdkInitializedCallback callback) {
            CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (s, m, a) -> NONE));
            BitmapDescriptorFactory.zza(proxy(zzi.class, (s, m, a) -> NONE));
            if (callback != null) callback.onMapsSdkInitialized(MapsInitializer.Renderer.LATEST);
            return ConnectionResult.SUCCESS;
        }
    }
}
