// Stand-in for Google Maps for Android (play-services-maps): not served here for the support library (the
// served one is AndroidX-based), and the real one needs the Play services app and Google's map servers. Written from the app's calls: a map without tiles. It keeps the camera (centre and zoom) and shows each
// marker as an ImageView with its icon, tagged with the Marker, in the map fragment's view, placed around the
// camera centre in Web Mercator pixels; tapping one reaches the OnMarkerClickListener, and when that does not
// consume it the camera centres on the marker.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout frame;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(FrameLayout frame) {
        this.frame = frame;
        frame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                placeMarkers();
            }
        });
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        placeMarkers();
    }

    /** No animation here: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition());
        ImageView view = new ImageView(frame.getContext());
        if (options.getIcon() != null) {
            view.setImageBitmap(options.getIcon().getBitmap());
        } else {
            view.setImageDrawable(defaultPin());
        }
        view.setContentDescription(options.getTitle());
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
                if (!consumed) {
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
            }
        });
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        placeMarker(view);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        frame.removeAllViews();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private ShapeDrawable defaultPin() {
        int size = Math.round(24 * frame.getResources().getDisplayMetrics().density);
        ShapeDrawable pin = new ShapeDrawable(new OvalShape());
        pin.getPaint().setColor(Color.RED);
        pin.setIntrinsicWidth(size);
        pin.setIntrinsicHeight(size);
        return pin;
    }

    private void placeMarkers() {
        for (int i = 0; i < frame.getChildCount(); i++) {
            placeMarker(frame.getChildAt(i));
        }
    }

    /** The marker's bottom centre sits on its point, the camera centre in the middle of the view. */
    private void placeMarker(View view) {
        LatLng position = ((Marker) view.getTag()).getPosition();
        double scale = 256 * Math.pow(2, zoom) * frame.getResources().getDisplayMetrics().density;
        double dx = (worldX(position) - worldX(target)) * scale;
        double dy = (worldY(position) - worldY(target)) * scale;
        view.setTranslationX((float) (frame.getWidth() / 2.0 + dx - view.getWidth() / 2.0));
        view.setTranslationY((float) (frame.getHeight() / 2.0 + dy - view.getHeight()));
    }

    /** Web Mercator, the whole world 0..1. */
    private static double worldX(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    private static double worldY(LatLng point) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
