/*
 * Shows the homes of one category near a saved home location, as a list and as map markers, and
 * lets the user search, pick another location or open a home's details. Startup runs in stages:
 * onCreate builds the views and the location client and raises a blocking progress dialog, and
 * onMapReady wires the listeners that need the map and starts location. Then either a saved city
 * or the first location update that yields a city ends the wait and clicks the list tab, whose
 * handler calls getHomes. getHomes fills homeList, which the adapter shares, and redraws map
 * markers tagged with MyHomes objects; the marker click handler reads those tags to fill the
 * details card. The city and its coordinates live in SessionManager, written by the first fix when
 * none was saved and by the LocationActivity result.
 */
package in.fennevex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonElement;

import in.fennevex.Adapter.HomeListAdapter;
import in.fennevex.Config.ApiClient;
import in.fennevex.Config.ApiInterface;
import in.fennevex.Config.SessionManager;
import in.fennevex.Config.Utils;
import in.fennevex.Model.HomeList;
import in.fennevex.Model.MyHomes;
import in.fennevex.Service.LocationService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Acts as its own map-ready callback, location client connection callbacks and fused location
 * listener, so the map, the client and each location update all report back into the methods of
 * this class.
 */
public class PlaceListActivity extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{
    LinearLayout llMap,llList;
    RelativeLayout rlMap, rlList;
    TextView tvMap,tvList;
    CardView llcard;
    RelativeLayout rPlaceDetails;
    TextView tvPlaceTitle,tvPlaceDesc;
    RelativeLayout rPlaceDirection,rPlaceCancel;
    ImageView imgGo;
    GoogleMap mMap;
    private ImageView imgHomeIcon;
    private ImageView imgTLocation;
    private TextView tvTLocation;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SessionManager sessionManager;
    private HomeListAdapter adapter;
    /**
     * Backing list shared with the adapter by reference: every clear or add here needs a
     * notifyDataSetChanged before the RecyclerView shows it.
     */
    private ArrayList<HomeList> homeList;
    private ApiInterface apiInterface;
    private RecyclerView rvHomes;
    private TextView tvEmpty;
    /**
     * Category sent with every home list request; it becomes "0" when the launching intent lacks
     * the key, and the value "1" selects the old-age marker icon in addMarkerPlace.
     */
    private String category_id;
    private Bundle extra;
    EditText etSearch;
    ImageView imgClear;
    ImageView imgsearch;

    ImageView imgCurrentLoc;
    CardView tvCurrentLocation;
    /**
     * Point the camera centres on after a fetch. It starts as the device position in
     * onLocationChanged, is then replaced there by the saved home coordinates, and is replaced by
     * the picked point in onActivityResult.
     */
    LatLng latLngCurrent;
    public boolean isConnected;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private ProgressDialog locationProgressDialog;
    Marker marker = null;
    /**
     * Stays true until a location update yields a non-empty city; only while it is true does
     * onLocationChanged do any work.
     */
    boolean isFirstTime = true;
    ArrayList<Marker> arrayListMarkerPlaces = new ArrayList<>();
    /**
     * Device position from the last location update; null until one arrives, which keeps the
     * current-location buttons and the user marker in getHomes inactive.
     */
    LatLng userlatLngCurrent;
    /**
     * City shown in the toolbar label; read from SessionManager in onMapReady and replaced by a
     * geocoded locality whenever one is found.
     */
    private String home_city;
    /**
     * Counts list-tab clicks made from onLocationChanged, so that path starts at most one fetch.
     */
    int limit = 0;
    /**
     * Set to 1 in onMapReady when no city is saved, which makes onLocationChanged geocode the
     * first fix and save it as the home city; 0 leaves the saved city untouched.
     */
    int home_city_update = 0;

    /**
     * Key under which the showcase library remembers this tutorial sequence, so it is not shown
     * again once it has been played.
     */
    private static final String SHOWCASE_ID = "PLACE_INTRO";

    /**
     * Builds the views, the Retrofit service and the location client, but starts no request: the
     * map, location and list fetch all begin in onMapReady, because several listeners and every
     * fetch need mMap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_list);

        Toolbar toolbar = findViewById(R.id.topHeader);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        imgHomeIcon = toolbar.findViewById(R.id.imgHomeIcon);
        imgHomeIcon.setImageDrawable(getResources().getDrawable(R.drawable.img_icon_back));
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);

        tvEmpty = findViewById(R.id.tvEmpty);
        rvHomes = findViewById(R.id.rvNotifications);
        rvHomes.setHasFixedSize(true);
        rvHomes.setLayoutManager(new LinearLayoutManager(PlaceListActivity.this));
        homeList = new ArrayList<>();
        adapter = new HomeListAdapter(this, homeList);
        rvHomes.setAdapter(adapter);

        sessionManager = new SessionManager(this);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // SwipeRefreshLayout keeps a single refresh listener, so this one is replaced by the
        // listener set in listener() further down.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHomes();
            }
        });
        imgCurrentLoc = findViewById(R.id.imgCurrentLoc);
        // Both current-location controls stay hidden until the map tab is chosen; the tab handlers
        // in myListener toggle them.
        imgCurrentLoc.setVisibility(View.GONE);
        tvCurrentLocation = findViewById(R.id.tvCurrentLocation);
        llcard = findViewById(R.id.llcard);
        tvCurrentLocation.setVisibility(View.GONE);

        extra = getIntent().getExtras();
        // A missing key gives "0"; the automatic fetch paths in onMapReady, onLocationChanged,
        // onActivityResult and the refresh listener skip fetching when this is empty.
        category_id = extra.getString("category_id", "0");

        Log.e("response","home"+sessionManager.getHomeCity());
        Log.e("response","lat"+sessionManager.getHomeLatitude());
        Log.e("response","lng"+sessionManager.getHomeLongitude());

        rPlaceDetails = findViewById(R.id.rPlaceDetails);
        tvPlaceTitle = findViewById(R.id.tvPlaceTitle);
        tvPlaceDesc = findViewById(R.id.tvPlaceDesc);
        rPlaceDirection = findViewById(R.id.rPlaceDirection);
        rPlaceCancel = findViewById(R.id.rPlaceCancel);
        imgGo = findViewById(R.id.imgGo);

        llMap = findViewById(R.id.llMap);
        llList = findViewById(R.id.llList);
        rlMap = findViewById(R.id.rlMap);
        rlList = findViewById(R.id.rlList);
        tvMap = findViewById(R.id.tvMap);
        tvList = findViewById(R.id.tvList);
        etSearch = findViewById(R.id.etSearch);
        imgClear = findViewById(R.id.imgClear);
        imgsearch = findViewById(R.id.imgsearch);

        tvTLocation = findViewById(R.id.tvTLocation);
        imgTLocation = findViewById(R.id.imgTLocation);
        // Wires only the refresh and location-picker listeners here; the rest touch mMap and wait
        // for myListener in onMapReady.
        listener();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentMapView);
        // onMapReady runs later, once the map is ready; until then mMap is null.
        mapFragment.getMapAsync(this);
        arrayListMarkerPlaces = new ArrayList<>();
        Utils.hideKeyboard(PlaceListActivity.this);

        // Building the client does not connect it; requestLocation connects it, and onConnected
        // then runs getLocation.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // This dialog cannot be cancelled and stays up until a city is known. onMapReady dismisses
        // it when a city is already saved; otherwise the first location update that yields a city
        // dismisses it, or a refused location permission or setting does.
        locationProgressDialog = ProgressDialog.show(PlaceListActivity.this, null, "Fetching Location...",
                false, false);

    }

    /**
     * Second startup stage. With a saved city, the dialog closes at once and the list is fetched
     * around the saved coordinates; without one, home_city_update is set so the first location fix
     * supplies the city. Location is requested in both cases, because the user marker and the
     * current-location buttons need userlatLngCurrent.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        // Fixed starting view at zoom 14, kept until a fetch or a picked location moves the
        // camera.
        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(12.91935, 77.593332),
                14);
        mMap.animateCamera(center);

        home_city = sessionManager.getHomeCity();
        tvTLocation.setText(home_city);
        // Must come after the mMap assignment, because myListener sets the marker click listener
        // on the map.
        myListener();

        // Prompts for location permission when it is missing; otherwise it starts LocationService,
        // provided GPS and network location are both on.
        startLocationService();
        // Connects the client, or, if it is already connected, checks the settings and subscribes
        // to updates straight away.
        requestLocation();

        // An empty city means none was saved: the dialog stays up until onLocationChanged geocodes
        // one, and the location icon stays hidden until then.
        if(home_city.equalsIgnoreCase("")){
            imgTLocation.setVisibility(View.GONE);
            home_city_update=1;
            Log.e("response","1");
        }else{
            locationProgressDialog.dismiss();
            // Fetches only when a category and both saved coordinates are present; otherwise
            // nothing is fetched from here until a location is picked or a fix arrives.
            if(!category_id.equals("") && !sessionManager.getHomeLatitude().isEmpty() && !sessionManager.getHomeLongitude().isEmpty()){
                home_city_update=0;
                // callOnClick runs the list-tab handler, which switches the view and calls
                // getHomes.
                llList.callOnClick();
                Log.e("response","0");
            }
        }

        // A zero delay still posts the tutorial to a later pass of the main loop, so it starts
        // after onMapReady has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTutorSequence(0);
            }
        }, 0);
    }

    /**
     * Queues three showcase steps, over the search icon, the view card and the location label,
     * which play in that order with the delay from the config between items. The second and third
     * have touch dismissal turned off, so only their dismiss button moves the sequence on.
     */
    private void showTutorSequence(int delay) {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(delay);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);

        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
            }
        });

        sequence.setConfig(config);

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(imgsearch)
                        .setDismissText("Next")
                        .setDismissStyle(Typeface.DEFAULT_BOLD)
                        .setTitleText("Search")
                        .setTitleTextColor(getResources().getColor(R.color.white))
                        .setContentText("Search requirements")
                        .setContentTextColor(getResources().getColor(R.color.white))
                        .withCircleShape()
                        .setShapePadding(20)
                        .setContentTextColor(Color.WHITE)
                        .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                        .build()
        );

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(llcard)
                        .setDismissText("Next")
                        .setDismissStyle(Typeface.DEFAULT_BOLD)
                        .setTitleText("View")
                        .setTitleTextColor(getResources().getColor(R.color.white))
                        .setContentText("Select view for Orphanage homes and Old age homes.")
                        .setContentTextColor(getResources().getColor(R.color.white))
                        .withRectangleShape()
                        .setShapePadding(20)
                        .setContentTextColor(Color.WHITE)
                        .setDismissOnTouch(false)
                        .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                        .build()
        );

        sequence.addSequenceItem(
                new MaterialShowcaseView.Builder(this)
                        .setTarget(tvTLocation)
                        .setDismissText("Got it!")
                        .setDismissStyle(Typeface.DEFAULT_BOLD)
                        .setTitleText("Location")
                        .setTitleTextColor(getResources().getColor(R.color.white))
                        .setContentText("Select location for Orphanage homes and Old age homes.")
                        .setContentTextColor(getResources().getColor(R.color.white))
                        .withCircleShape()
                        .setShapePadding(20)
                        .setContentTextColor(Color.WHITE)
                        .setDismissOnTouch(false)
                        .setMaskColour(getResources().getColor(R.color.transparentBgDark))
                        .build()
        );

        sequence.start();
    }

    /**
     * Registers the listeners for search, clearing, navigation, the current-location controls, the
     * list and map tabs, and map markers; mMap must already be set. It runs from onMapReady and
     * again after a location fix or pick. Each set...Listener call replaces the earlier listener,
     * while addTextChangedListener adds one more watcher on every call, each doing the same
     * clear-icon toggle.
     */
    public void myListener(){
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear icon only while the field holds text.
                if(!editable.toString().isEmpty()){
                    imgClear.setVisibility(View.VISIBLE);
                }
                else{
                    imgClear.setVisibility(View.GONE);
                }
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
                imgClear.setVisibility(View.GONE);
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the keyboard search action is handled and consumed; a trimmed empty query
                // sends nothing. Any other action shows the clear icon and returns false, so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String search_text=etSearch.getText().toString().trim();
                    if (!search_text.isEmpty()){
                        GetSearchResult(search_text);
                        Utils.hideKeyboard(PlaceListActivity.this);
                    }else{
                        imgClear.setVisibility(View.GONE);
                    }
                    return true;
                } else {
                    imgClear.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Starts the home page in a new task, clearing this screen and every screen beneath it
        // rather than returning to the previous one.
        imgHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PlaceListActivity.this,HomePageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Both current-location controls recentre on the device position at zoom 15, and do
        // nothing before the first location update.
        imgCurrentLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userlatLngCurrent!=null){
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(userlatLngCurrent, 15);
                    mMap.animateCamera(center);
                }
            }
        });

        tvCurrentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(userlatLngCurrent!=null){
                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(userlatLngCurrent, 15);
                    mMap.animateCamera(center);
                }
            }
        });

        // List tab. When llMap is visible, the list panel is shown, the map panel hidden, the tab
        // colours swapped and the current-location controls hidden. In either branch the list is
        // then emptied and fetched again, which is why onMapReady, onLocationChanged and
        // onActivityResult start a fetch through callOnClick.
        llList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(llMap.getVisibility()==View.VISIBLE) {
                    rlList.setVisibility(View.VISIBLE);
                    rlMap.setVisibility(View.GONE);
                    llList.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_pink));
                    llMap.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_white));
                    tvList.setBackgroundColor(getResources().getColor(R.color.colorPink));
                    tvMap.setBackgroundColor(getResources().getColor(R.color.white));
                    imgCurrentLoc.setVisibility(View.GONE);
                    tvCurrentLocation.setVisibility(View.GONE);
                }else{
                    rlList.setVisibility(View.VISIBLE);
                    llList.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_pink));
                    imgCurrentLoc.setVisibility(View.VISIBLE);
                    tvCurrentLocation.setVisibility(View.VISIBLE);
                }
                // Emptying first keeps stale rows off screen while the request runs; the notify is
                // needed because the adapter holds this same list.
                homeList.clear();
                adapter.notifyDataSetChanged();
                getHomes();
            }
        });

        // Map tab: only swaps panels, colours and the current-location controls, with no fetch,
        // because the last getHomes has already drawn the markers.
        llMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(llList.getVisibility()==View.VISIBLE) {
                    rlMap.setVisibility(View.VISIBLE);
                    rlList.setVisibility(View.GONE);

                    llMap.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_pink));
                    llList.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_white));
                    tvMap.setBackgroundColor(getResources().getColor(R.color.colorPink));
                    tvList.setBackgroundColor(getResources().getColor(R.color.white));
                    imgCurrentLoc.setVisibility(View.VISIBLE);
                    tvCurrentLocation.setVisibility(View.VISIBLE);
                }
                else{
                    rlMap.setVisibility(View.VISIBLE);
                    llMap.setBackground(getResources().getDrawable(R.drawable.button_bg_rounded_corners_pink));
                    imgCurrentLoc.setVisibility(View.GONE);
                    tvCurrentLocation.setVisibility(View.GONE);
                }
            }
        });
        // Tagged place markers open the details card; the user marker added in getHomes carries no
        // tag and is ignored. Returning false keeps the map's default marker handling, which
        // centres on the marker and shows its info window.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if(marker.getTag()!=null && marker.getTag() instanceof MyHomes) {
                    final MyHomes myPlace = (MyHomes) marker.getTag();
                    rPlaceDetails.setVisibility(View.VISIBLE);
                    tvPlaceTitle.setText(myPlace.getPlaceName());
                    tvPlaceDesc.setText(myPlace.getPlaceDescription());

                    // The go, cancel and details handlers are bound again on every marker click,
                    // so they always act on the place tapped last.
                    imgGo.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // Does nothing until latLngCurrent has been set, although the URI
                            // itself uses only the place's own coordinates and name.
                            if (latLngCurrent!=null) {
                                // Example: a place at 12.5, 77.5 named A yields
                                // maps?q=loc:12.5,77.5 (A).
                                String strUri = "http://maps.google.com/maps?q=loc:" +
                                        myPlace.getPlaceLat() +
                                        "," + myPlace.getPlaceLng() +
                                        " (" + myPlace.getPlaceName() + ")";
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));
                                // Aims at the maps app package first; if that is not installed,
                                // the catch retries with any app that handles the URI, and shows a
                                // snackbar if none does.
                                intent.setPackage("com.google.android.apps.maps");
                                try {
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException ex) {
                                    try {
                                        Intent unrestrictedIntent = new Intent(android.content.Intent.ACTION_VIEW,
                                                Uri.parse(strUri));
                                        startActivity(unrestrictedIntent);
                                    } catch (android.content.ActivityNotFoundException innerEx) {
                                        Utils.ShowSnackBar(PlaceListActivity.this,"Please install a maps application");
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    rPlaceCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rPlaceDetails.setVisibility(View.GONE);
                        }
                    });

                    // Opens the detail screen for the tapped place, passing its id as home_id.
                    rPlaceDirection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(PlaceListActivity.this,PlaceViewActivity.class);
                            intent.putExtra("home_id",myPlace.getPlaceId());
                            startActivity(intent);
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * Sends the query and, on a successful non-empty result, forwards the raw response body to
     * SearchResultViewActivity; an empty result or an error ends in a snackbar. The modal,
     * non-cancelable dialog blocks input until one of the two callbacks dismisses it.
     */
    private void GetSearchResult(String search_text) {
        final ProgressDialog progressDialog = ProgressDialog.show(PlaceListActivity.this,
                null,"processing...",false,false);

        Call<JsonElement> call = apiInterface.HomeSearch(search_text);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                progressDialog.dismiss();
                try {
                    Log.e("response",response.body().toString());
                    // The body must be a JSON array whose first object carries status and data; a
                    // null body or any other shape throws and ends in the catch with the generic
                    // error.
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject job = jsonArray.getJSONObject(0);

                    String status = job.getString("status");
                    Log.e("response",status);
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray data = job.getJSONArray("data");
                        if(data.length()==0){
                            Utils.ShowSnackBar(PlaceListActivity.this, "No result found");
                        }else{
                            Intent intent=new Intent(PlaceListActivity.this,SearchResultViewActivity.class);
                            // The whole body string goes along, status included, not just the data
                            // array.
                            intent.putExtra("search_result",response.body().toString());
                            startActivity(intent);
                        }
                    }
                    else if(status.equals("empty")){
                        Utils.ShowSnackBar(PlaceListActivity.this, "No result found.");
                    }
                    else {
                        Utils.ShowSnackBar(PlaceListActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(PlaceListActivity.this, "Sorry, something went wrong");
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                progressDialog.dismiss();
                Log.e("response",String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(PlaceListActivity.this, "Server Connection Error");
            }
        });
    }

    /**
     * Wires only controls that do not need the map, so it can run in onCreate before mMap exists.
     */
    private void listener(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Empties the list at once; it fetches again only when a category and saved
                // coordinates exist, and getHomes then ends the spinner.
                homeList.clear();
                adapter.notifyDataSetChanged();
                if(!category_id.equals("") && !sessionManager.getHomeLatitude().isEmpty() && !sessionManager.getHomeLongitude().isEmpty()){
                    getHomes();
                }
            }
        });

        tvTLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 400 is matched in onActivityResult, which reads the picked latitude
                // and longitude.
                startActivityForResult(new Intent(PlaceListActivity.this,LocationActivity.class),400);
            }
        });

        imgTLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(PlaceListActivity.this,LocationActivity.class),400);
            }
        });
    }

    /**
     * Fetches homes for category_id around the saved home coordinates, passing "30" as the last
     * argument, and rebuilds both views from the response: homeList rows for the adapter and a
     * fresh set of map markers. It is reached only through the list tab and the refresh listener,
     * and it needs mMap, which both the success and the empty branch clear.
     */
    private void getHomes() {
        // The spinner shows while the request runs; both callbacks turn it off.
        swipeRefreshLayout.setRefreshing(true);
        Call<JsonElement> call = apiInterface.HomeListLocation(category_id, sessionManager.getHomeLatitude(),
                sessionManager.getHomeLongitude(), "30");

        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, final Response<JsonElement> response) {
                swipeRefreshLayout.setRefreshing(false);
                // Cleared on every response, so a retry or a repeated tab click never adds to old
                // rows.
                homeList.clear();
                Utils.hideKeyboard(PlaceListActivity.this);
                try {
                    Log.e("response",response.body().toString());
                    JSONArray jsonArray = new JSONArray(response.body().toString());
                    JSONObject job = jsonArray.getJSONObject(0);

                    String status = job.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        homeList.clear();
                        // Removes every marker, the user marker included, before the rows below
                        // draw them again.
                        mMap.clear();
                        tvEmpty.setVisibility(View.GONE);
                        JSONArray data = job.getJSONArray("data");
                        if(data.length()==0){
                            tvEmpty.setVisibility(View.VISIBLE);
                        }else{
                            tvEmpty.setVisibility(View.GONE);
                            for(int i=0;i<data.length();i++)
                            {
                                JSONObject jsonObject = data.getJSONObject(i);

                                // Each field is decoded again: its characters are turned back into
                                // Latin-1 bytes and read as UTF-8. Example: "é" arriving as the
                                // two characters Ã and © gives bytes C3 A9, which decode to é.
                                // Characters outside Latin-1 become ? in getBytes, and a missing
                                // key makes getString throw, which sends the whole parse to the
                                // catch below.
                                String id = new String(jsonObject.getString("id").getBytes("ISO-8859-1"), "utf-8");
                                String home_name = new String(jsonObject.getString("name").getBytes("ISO-8859-1"), "utf-8");
                                String description = new String(jsonObject.getString("description").getBytes("ISO-8859-1"), "utf-8");
                                String address = new String(jsonObject.getString("address").getBytes("ISO-8859-1"), "utf-8");
                                String city = new String(jsonObject.getString("city").getBytes("ISO-8859-1"), "utf-8");
                                String state = new String(jsonObject.getString("state").getBytes("ISO-8859-1"), "utf-8");
                                String pincode = new String(jsonObject.getString("pincode").getBytes("ISO-8859-1"), "utf-8");
                                String email = new String(jsonObject.getString("email").getBytes("ISO-8859-1"), "utf-8");
                                String phone = new String(jsonObject.getString("phone").getBytes("ISO-8859-1"), "utf-8");
                                String website = new String(jsonObject.getString("website").getBytes("ISO-8859-1"), "utf-8");
                                String open_from = new String(jsonObject.getString("open_from").getBytes("ISO-8859-1"), "utf-8");
                                String open_till = new String(jsonObject.getString("open_till").getBytes("ISO-8859-1"), "utf-8");
                                String latitude = new String(jsonObject.getString("latitude").getBytes("ISO-8859-1"), "utf-8");
                                String longitude = new String(jsonObject.getString("longitude").getBytes("ISO-8859-1"), "utf-8");
                                String created = new String(jsonObject.getString("created").getBytes("ISO-8859-1"), "utf-8");
                                String photo = new String(jsonObject.getString("photo").getBytes("ISO-8859-1"), "utf-8");

                                homeList.add(new HomeList(id,home_name,description,address,city,state,pincode,email,phone,website,
                                        open_from,open_till,latitude,longitude,created,photo,""));
                                // Rows without coordinates still appear in the list but get no
                                // marker. A non-numeric coordinate makes parseDouble throw, which
                                // ends the parse in the catch below with the generic error.
                                if(!latitude.isEmpty() && !longitude.isEmpty()){
                                    MyHomes myHome = new MyHomes();
                                    myHome.setPlaceId(id);
                                    myHome.setPlaceName(home_name);
                                    // The card shown on a marker click uses the address as its
                                    // description, not the description field.
                                    myHome.setPlaceDescription(address);
                                    myHome.setPlaceLat(Double.parseDouble(latitude));
                                    myHome.setPlaceLng(Double.parseDouble(longitude));

                                    addMarkerPlace("custom_place",myHome);
                                }
                                // The camera centres on latLngCurrent, which after a location pick
                                // or the first reported location holds the saved home point. The
                                // marker is placed at userlatLngCurrent, the device position, and
                                // is titled with the user name; both happen once, with the first row.
                                if (userlatLngCurrent!=null && i == 0) {
                                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngCurrent));
                                    mMap.addMarker(new MarkerOptions().position(userlatLngCurrent).title(sessionManager.getUserName()));

                                    CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLngCurrent, 14);
                                    mMap.animateCamera(center);
                                }
                            }
                            // One notify after the loop covers every row added.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else if(status.equalsIgnoreCase("empty")){
                        // No homes: the markers are cleared and the empty text shown, and, when
                        // the device position is known, the camera and the user marker are set as
                        // in the success branch.
                        mMap.clear();
                        tvEmpty.setVisibility(View.VISIBLE);
                        Utils.ShowSnackBar(PlaceListActivity.this, "No Home found.");
                        if (userlatLngCurrent!=null) {
                            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngCurrent));
                            mMap.addMarker(new MarkerOptions().position(userlatLngCurrent).title(sessionManager.getUserName()));

                            CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLngCurrent, 14);
                            mMap.animateCamera(center);
                        }
                    }
                    else {
                        Utils.ShowSnackBar(PlaceListActivity.this, "Sorry, something went wrong");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.ShowSnackBar(PlaceListActivity.this, "Sorry, something went wrong");
                }
            }
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                Log.e("response",String.valueOf(t.getMessage()));
                Utils.ShowSnackBar(PlaceListActivity.this, "Server Connection Error");

            }
        });
    }

    /**
     * Finishes on the home item; returns true for every item, so no item reaches the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Renders the marker layout with the place name into a bitmap icon, adds it at the place
     * coordinates and tags it with the MyHomes object, which the marker click listener reads back.
     * Only type "custom_place", in any letter case, draws anything, and nothing is drawn before
     * the map is ready. Any exception, such as a zero-size bitmap, is logged and that marker
     * skipped.
     */
    public void addMarkerPlace(String type,MyHomes myPlace){
        try {
            View marker = getLayoutInflater().inflate(R.layout.layout_marker_place, null);
            TextView txt_marker = marker.findViewById(R.id.tvName);
            ImageView img_marker = marker.findViewById(R.id.imgMarker);
            txt_marker.setText(myPlace.getPlaceName());
            LatLng latLng = new LatLng(myPlace.getPlaceLat(), myPlace.getPlaceLng());

            if (mMap != null && type.equalsIgnoreCase("custom_place")) {
                Log.e("map",myPlace.getPlaceLat()+" , "+myPlace.getPlaceLng());

                // Category "1" uses the old-age icon; every other category, the "0" default
                // included, uses the orphan icon.
                if(category_id.equals("1")){
                    img_marker.setImageResource(R.drawable.img_marker_old);
                }else{
                    img_marker.setImageResource(R.drawable.img_marker_orphan);
                }

                Marker placeMarker = mMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromBitmap(getBitmapFromView(marker))));
                placeMarker.setTag(myPlace);
                // Keeps a reference to each place marker added.
                arrayListMarkerPlaces.add(placeMarker);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Measures the detached view with UNSPECIFIED specs, so it takes its wrap-content size, then
     * lays it out at that size and draws it into an ARGB_8888 bitmap of the same size. A view that
     * measures 0 in either dimension makes createBitmap throw IllegalArgumentException.
     */
    public Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Lay out the view at its measured size and draw it onto the canvas
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Starts location both at startup and after permission or settings are granted: if the client
     * is connected it runs getLocation at once, otherwise connect() leads to onConnected, which
     * calls it.
     */
    public void requestLocation() {
        if (mGoogleApiClient.isConnected())
            getLocation();
        else {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        isConnected=true;
        getLocation();
    }

    /**
     * Checks that the device settings allow a high-accuracy request every 40 s (1000 * 40 = 40000
     * ms) and, if they do, subscribes this activity to fused updates. When the settings need
     * changing it shows the system dialog, whose answer comes back to onActivityResult with code
     * 1000.
     */
    public void getLocation() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(1000 * 40);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(mGoogleApiClient, builder.setAlwaysShow(true).build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                try {
                    final Status status = result.getStatus();
                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            // Without fine location permission nothing is requested here; when the
                            // prompt from startLocationService is granted,
                            // onRequestPermissionsResult calls requestLocation again.
                            if (ActivityCompat.checkSelfPermission(PlaceListActivity.this,
                                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            // Updates arrive in onLocationChanged until the client is disconnected
                            // there or in onDestroy.
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                    mLocationRequest, PlaceListActivity.this);
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                // The break ends the switch only when the dialog started; its
                                // answer arrives in onActivityResult with code 1000.
                                status.startResolutionForResult(PlaceListActivity.this, 1000);
                                break;
                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            // the dialog could not be shown: falls through to the message below
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Utils.ShowSnackBar(PlaceListActivity.this,"Unable to access location settings");
                            break;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Only the flag changes: onLocationChanged returns at once for null, so passing it has no
     * effect.
     */
    @Override
    public void onConnectionSuspended(int i) {
        isConnected=false;
        onLocationChanged(null);
    }

    /**
     * Same as a suspension: the flag is cleared, the null location is ignored, and the progress
     * dialog stays up.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        isConnected = false;
        onLocationChanged(null);
    }

    /**
     * Handles fixes only while the client is connected, and only until the first fix that yields a
     * city. That fix ends the wait: it saves a geocoded city when none was saved, closes the
     * dialog, disconnects the client, shows the location label, points latLngCurrent at the saved
     * home and clicks the list tab once. A fix that yields no city leaves isFirstTime true, so the
     * next update, about 40 s later, tries again.
     */
    @Override
    public void onLocationChanged(Location location) {
        if(location!=null){
            if(mGoogleApiClient.isConnected()){
                latLngCurrent = new LatLng(location.getLatitude(), location.getLongitude());
                // The device position is kept apart because latLngCurrent is overwritten below
                // with the saved home point.
                userlatLngCurrent = new LatLng(location.getLatitude(), location.getLongitude());

                if (latLngCurrent != null) {
                    if (isFirstTime) {
                        // Runs only when onMapReady found no saved city; otherwise the saved city
                        // and coordinates are left as they are.
                        if(home_city_update==1){
                            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                            try {
                                // One result is enough; its locality becomes the city. A null
                                // list, no result, a null locality or an IOException leaves
                                // home_city unchanged, possibly empty.
                                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                                    home_city = addresses.get(0).getLocality();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Saved even when home_city is still empty; the check below then keeps
                            // waiting, and the next fix geocodes and saves again.
                            sessionManager.setHomeCity(home_city,
                                    String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        }
                        try {
                            if(!home_city.equalsIgnoreCase("")){
                                locationProgressDialog.dismiss();
                                isFirstTime = false;
                                // With isFirstTime false and the client disconnected, no later fix
                                // reaches this block.
                                mGoogleApiClient.disconnect();

                                Log.e("LocTrace", "disconnect");
                                tvTLocation.setVisibility(View.VISIBLE);

                                tvTLocation.setText(home_city);
                                imgTLocation.setVisibility(View.VISIBLE);
                                if(!category_id.equals("") && !sessionManager.getHomeLatitude().isEmpty()
                                        && !sessionManager.getHomeLongitude().isEmpty()){

                                    // From here on latLngCurrent holds the saved home coordinates
                                    // rather than the device position, so the camera in getHomes
                                    // centres on the home point.
                                    latLngCurrent = new LatLng(Double.valueOf(sessionManager.getHomeLatitude()),Double.valueOf(sessionManager.getHomeLongitude()));
                                    // When onMapReady has already fetched from a saved city, this
                                    // click fetches again; userlatLngCurrent is set by now, so
                                    // this response adds the user marker and centres the camera.
                                    if(limit == 0){
                                        llList.callOnClick();
                                        limit++;
                                    }
                                }
                                myListener();
                            }
                        }catch (Exception e){
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests fine location, coarse location and internet permission with code 1 when neither
     * location permission is granted. Otherwise it starts LocationService, but only when the GPS
     * and network providers are both enabled. Any exception is only logged.
     */
    public void startLocationService() {
        try {
            if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED){

                // The answer comes back to onRequestPermissionsResult with code 1.
                ActivityCompat.requestPermissions(PlaceListActivity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.INTERNET}, 1);

            }else {
                LocationManager locationManager=(LocationManager)getSystemService(Context.LOCATION_SERVICE);
                //find the status of gps which is turned on/off
                boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                //find the status of network location which is turned on/off
                boolean networkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                //if gps and network location are turned on do action
                if(gpsStatus && networkStatus) {
                    Intent intentLocationService=new Intent(PlaceListActivity.this,LocationService.class);
                    startService(intentLocationService);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Code 400 returns from LocationActivity with latitude and longitude as strings: the point is
     * geocoded to a city, saved with its coordinates, shown and fetched around, and the camera
     * moves to it. Code 1000 carries the answer to the location settings dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == 400){
            try {
                // A null data intent, a missing extra or a non-numeric coordinate throws before
                // anything is saved, and is only logged in the outer catch.
                Bundle extra = data.getExtras();
                String latitude=extra.getString("latitude");
                String longitude=extra.getString("longitude");

                Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                try {
                    // If geocoding fails or finds no locality, the previous home_city is saved
                    // with the new coordinates.
                    List<Address> addresses = geocoder.getFromLocation(Double.valueOf(latitude),
                            Double.valueOf(longitude), 1);
                    if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
                        home_city = addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Log.e("LocTrace", home_city);
                sessionManager.setHomeCity(home_city, latitude, longitude);
                tvTLocation.setText(home_city);
                // The click calls getHomes at once, but its response is handled later on the main
                // thread, after latLngCurrent below has been set to the picked point, so the
                // camera centres there.
                if(!category_id.equals("") && !sessionManager.getHomeLatitude().isEmpty() && !sessionManager.getHomeLongitude().isEmpty()){
                    llList.callOnClick();
                }
                // Registers the listeners again, which adds one more search text watcher.
                myListener();

                latLngCurrent = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLngCurrent));
                CameraUpdate center = CameraUpdateFactory.newLatLngZoom(latLngCurrent, 14);
                mMap.animateCamera(center);
            }catch (Exception e){
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        // Code 1000 answers the location settings dialog: switched on, updates are requested;
        // refused, no location can come, so the wait for one ends.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) requestLocation(); else locationProgressDialog.dismiss();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Stops the location updates, which would otherwise still reach this finished screen.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    /**
     * Only code 1, from startLocationService, is handled; its first result is fine location,
     * listed first in that request. Granting starts location through requestLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                }
                else if(grantResults.length>0){
                    // Denied: no location can come, so the wait for one ends.
                    locationProgressDialog.dismiss();
                }
                break;
        }
    }

}
