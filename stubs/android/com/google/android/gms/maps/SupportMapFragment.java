// Stand-in for Google Maps for Android (play-services-maps): not served here for the support library (the
// served one is AndroidX-based), and the real one needs the Play services app and Google's map servers. Written from the app's calls: a support Fragment (the app declares it in a layout and casts to it) whose
// view is a plain FrameLayout holding the GoogleMap's markers; callbacks given to getMapAsync get the map on the
// main looper once the view exists, whether they came before or after it.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        map = new GoogleMap(frame);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handOverMap();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) {
            handOverMap();
        }
    }

    private void handOverMap() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                while (map != null && !waiting.isEmpty()) {
                    waiting.remove(0).onMapReady(map);
                }
            }
        });
    }
}
