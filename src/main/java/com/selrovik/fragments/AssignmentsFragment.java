/*
 * Shows a field officer's pending assignments in two places: a searchable list in a bottom sheet
 * and clustered markers on a Google map. Assignments are read from the local database into the
 * assignments list; updateAssignmentList builds the adapter from it, and MapAsyncTask turns it
 * into cluster items that CustomClusterRenderer draws and records in clusterMarkersMap for the
 * locate button and marker taps. Tapping the request button fetches new assignments over REST,
 * stores them and rebuilds both views. A tracking preference, broadcasts and lifecycle calls
 * start, bind or drop DeviceLocationService, whose Messenger replies feed deviceLocation; a task
 * dialog opens only once a location is known, and its result removes the row and marker. The list
 * is first built in onMapReady, so nothing is shown before the map is ready.
 */
package com.selrovik.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.selrovik.MyApp;
import com.selrovik.R;
import com.selrovik.adapters.MeterListAdapter;
import com.selrovik.data.DBhandler;
import com.selrovik.data.models.Assignment;
import com.selrovik.data.models.FieldOfficer;
import com.selrovik.data.models.MeterLocation;
import com.selrovik.data.models.responses.GeneralArrayResponse;
import com.selrovik.dialogs.MeterTaskDialog;
import com.selrovik.retrofitapi.HttpRestService;
import com.selrovik.services.DeviceLocationService;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * A factory method creates a new instance of this fragment.
 *
 */
public class AssignmentsFragment extends Fragment implements OnMapReadyCallback, SensorEventListener {

    /**
     * One request code serves three flows: the task dialog's result through setTargetFragment, the
     * location permission request and the location-settings resolution dialog. The last two are
     * started on the activity, so they report to the activity's callbacks, not to this fragment's
     * onActivityResult.
     */
    private static final int RC_DIALOG_FRAGMENT = 1;
    /**
     * Sender string given to the host together with the pending-assignment count.
     */
    private final String pendingAssignmentsTag = "pendingAssignments";
    /**
     * Sender string given to the host together with a FieldOfficer reloaded from the database
     * after a details-updated broadcast.
     */
    private final String officerDetailsUpdateTag = "officerDetailsUpdate";
    /**
     * Bundle key under which newInstance stores the officer and onCreate reads it back.
     */
    private static final String ARG_FIELD_OFFICER = "fieldOfficer";

    private InputMethodManager inputMethodManager;
    private MyBroadcastReceiver myBroadcastReceiver;
    private Intent serviceIntent;
    /**
     * Last location received from the service through MessageHandler. It is null until the first
     * message and is reset by bindToService(false), and performListClick refuses to open a task
     * while it is null.
     */
    private Location deviceLocation;
    /**
     * Mirrors the tracking preference. onCreate, onStart, the preference listener and the
     * broadcast receiver set it, and onStop clears it, so camera moves from sensors and location
     * messages stop once the fragment is stopped.
     */
    private boolean trackingOn;
    private BottomSheetBehavior bottomSheetBehavior;
    private RecyclerView assignmentRecyclerView;
    private ProgressBar progressBar;
    private Button btnRequestAssignments;
    private TextView textViewLastAssignmentRequest, textViewMeterListSubTitle;
    private LinearLayout requestAssignmentsParent;
    private MeterListAdapter meterListAdapter;
    private Snackbar actionSnackBar;
    private GoogleMap googleMap;
    /**
     * Tracking marker. When it is non-null, MapAsyncTask counts it toward the marker cap, and
     * bindToService(false) removes it from the map.
     */
    private Marker marker;
    private ClusterManager<MarkerItem> clusterManager;
    /**
     * Maps assignment id to its cluster item. Each MapAsyncTask run replaces the whole map, and
     * updateAssignmentsList uses it to take a finished assignment's item off the map.
     */
    private Map<Integer, MarkerItem> clusterMarkerItemsMap;
    /**
     * Maps assignment id to its drawn map marker. Each MapAsyncTask run empties it, and
     * CustomClusterRenderer refills it as items are drawn on their own. An id therefore has an
     * entry only after its marker has been rendered outside a cluster.
     */
    private Map<Integer, Marker> clusterMarkersMap;

    /**
     * Static, so it is shared by every instance. onAttach sets it and onDetach clears it.
     * updateAssignmentList, updateAssignmentsList and the broadcast receiver call it without a
     * null check, so they rely on the fragment being attached.
     */
    private static OnFragmentInteractionListener mListener;
    /**
     * The same pattern stores the last fetch time in UTC and prints it again in the device's zone.
     */
    private final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private FieldOfficer fieldOfficer;
    /**
     * Assignments read from the database. It is replaced after each successful fetch, and
     * MapAsyncTask reads it on its worker thread.
     */
    private List<Assignment> assignments;
    /**
     * serviceMessenger talks to the bound service. localMessenger is handed to the service as
     * replyTo, so messages sent back to it land in MessageHandler.
     */
    private Messenger serviceMessenger, localMessenger;
    private LatLng deviceLatLng;
    private Boolean mapHasMarker = false;
    /**
     * Id of the assignment whose locate button is highlighted, or -1 for none. A tap on that id's
     * marker skips the reselection in onMarkerClick.
     */
    private int selectedLocateMeterAssignment = -1;
    private HttpRestService httpRestService;
    /**
     * The row's locate button currently highlighted, kept so the next locate call or a map tap can
     * reset its icon.
     */
    private ImageButton btnLocateMeter;
    private SearchView searchView;
    /**
     * True between onResume and onPause. Location messages pan the camera only while it is true.
     */
    private boolean isFragmentVisible;

    /**
     * Kept so a second rationale dialog is not stacked on one already showing, and so onPause can
     * dismiss it.
     */
    private AlertDialog permissionAlertDialog;

    /**
     * These four are filled by the inject call in onCreate and are null before it.
     */
    @Inject SharedPreferences sharedPreferences;
    @Inject Retrofit retrofit;
    @Inject Gson gson;
    @Inject DBhandler dBhandler;
    /**
     * Held in a field because SharedPreferences keeps change listeners only through weak
     * references. It is registered in onStart and unregistered in onStop.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener;

    /**
     * Static like mListener: whichever instance ran onCreate last sets both, and performListClick
     * shows its dialog through them.
     */
    private static FragmentManager fragmentManager;
    private static Fragment fragment;

    private Sensor accelerometerSensor, magnetometerSensor;
    private SensorManager sensorManager;
    /**
     * Time of the last sensor-driven camera move in milliseconds, which the throttle in
     * onSensorChanged compares against.
     */
    private long lastSensorUpdateOnMap = 0;
    /**
     * Azimuth in degrees at the last sensor-driven camera move.
     */
    private float lastSensorAzimuth = 0;

    // Temporary arrays used in sensors calculations.
    private final float[] accelerometerReading = new float[3];
    private final float[] magnetometerReading = new float[3];
    /**
     * rotationMatrix holds a 3x3 matrix as nine floats, row by row. orientationAngles receives
     * azimuth, pitch and roll in radians from getOrientation.
     */
    private final float[] rotationMatrix = new float[9];
    private final float[] orientationAngles = new float[3];

    public AssignmentsFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the officer as a Serializable argument so it survives re-creation of the fragment;
     * onCreate reads it back.
     */
    public static AssignmentsFragment newInstance(FieldOfficer fieldOfficer) {
        AssignmentsFragment assignmentsFragment = new AssignmentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FIELD_OFFICER, fieldOfficer);
        assignmentsFragment.setArguments(args);
        return assignmentsFragment;
    }

    public FieldOfficer getFieldOfficer() {
        return fieldOfficer;
    }

    /**
     * Lets the host consume a back press. It returns true only when the sheet was expanded and has
     * now been collapsed. A collapsed sheet, or a view not yet built, returns false.
     */
    public boolean backPressed() {
        boolean handled = false;
        if (bottomSheetBehavior != null) {
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Forwards a count to the host under the pending-assignments tag, and does nothing while the
     * fragment is detached.
     */
    public void onButtonPressed(int assignmentsSize) {
        if (mListener != null) {
            mListener.onFragmentInteraction(pendingAssignmentsTag, assignmentsSize);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate on the main thread, so MessageHandler uses the main looper and may
        // touch views and the map.
        localMessenger = new Messenger(new MessageHandler());
        ((MyApp) getActivity().getApplication()).getAppComponent().inject(this);
        // Needs the injected retrofit, so it must come after the inject call.
        httpRestService = retrofit.create(HttpRestService.class);
        // Records this instance as the target that performListClick gives the task dialog.
        fragment = this;
        if (getArguments() != null) {
            fieldOfficer = (FieldOfficer) getArguments().getSerializable(ARG_FIELD_OFFICER);
        }
        fragmentManager = getFragmentManager();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Carries the officer to the service. The same intent is used for starting and for
        // stopping it.
        serviceIntent = new Intent(getContext(), DeviceLocationService.class);
        serviceIntent.putExtra("fieldOfficer", fieldOfficer);
        myBroadcastReceiver = new MyBroadcastReceiver();
        trackingOn = sharedPreferences.getBoolean(getString(R.string.tracking_on), false);
    // With tracking off, a service left running is stopped and any binding is dropped.
    // bindToService(false) tolerates the fragment not being bound.
    if (trackingOn) {
        bindAndStartDeviceLocationService();
    } else {
        getContext().stopService(serviceIntent);
        bindToService(false);
    }

    // Reacts only to the tracking key. Other preference writes, such as the last fetch time, are
    // ignored.
    onSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            if (key.equals(getString(R.string.tracking_on))) {
                trackingOn = preferences.getBoolean(key, false);
                if (trackingOn) {
                    bindAndStartDeviceLocationService();
                } else {
                    getContext().stopService(serviceIntent);
                    bindToService(false);
                }
            }
        }
    };


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_assignments, container, false);

        // Bottom sheet
        ConstraintLayout bottomLayout = rootView.findViewById(R.id.bottom_layout);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomLayout);
        textViewMeterListSubTitle = bottomLayout.findViewById(R.id.textViewMeterListSubTitle);
        searchView = bottomLayout.findViewById(R.id.searchView);
        ImageButton btnSearchBack = rootView.findViewById(R.id.btnSearchBack);
        // Peek height is 150 dp converted to pixels and floored. At density 2.75 that is 412.5,
        // which becomes 412 px.
        int bottomSheetPeekHeight = (int) Math.floor(getContext().getResources().getDisplayMetrics().density * 150);
        bottomSheetBehavior.setPeekHeight(bottomSheetPeekHeight);
        requestAssignmentsParent = bottomLayout.findViewById(R.id.requestAssignmentsParent);
        btnRequestAssignments = bottomLayout.findViewById(R.id.btnRequestAssignments);
        textViewLastAssignmentRequest = bottomLayout.findViewById(R.id.textViewLastAssignmentRequest);
        assignmentRecyclerView = rootView.findViewById(R.id.meters_list);
        assignmentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        progressBar = bottomLayout.findViewById(R.id.progressBar);
        RelativeLayout headingLayout = rootView.findViewById(R.id.heading_layout);

        // Collapsing the sheet also closes the search box, but only when it is empty; a typed
        // query is left in place.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (searchView.getQuery().length() == 0) {
                        searchView.setIconified(true);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // On each layout pass of the search view, swaps the title row for the back button while
        // the box is expanded, and back again when it is iconified.
        searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (searchView.isIconified()) {
                    headingLayout.setVisibility(View.VISIBLE);
                    btnSearchBack.setVisibility(View.INVISIBLE);
                } else {
                    headingLayout.setVisibility(View.INVISIBLE);
                    btnSearchBack.setVisibility(View.VISIBLE);
                }
            }
        });

        // When the root view's bottom edge moves down while the sheet is collapsed, an empty
        // search box is closed as well.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom > oldBottom && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (searchView.getQuery().length() == 0) {
                        searchView.setIconified(true);
                    }
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling. Filtering
                // has already happened as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Any typed text expands the sheet so the filtered rows are visible. Clearing the
                // text leaves the sheet as it is.
                if (!newText.isEmpty() && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }

                // meterListAdapter is created only in updateAssignmentList, which runs once the
                // map is ready; the list it builds then is not yet narrowed.
                if (meterListAdapter != null) {
                    meterListAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Toast.makeText(getContext(), String.valueOf(hasFocus), Toast.LENGTH_SHORT).show();
            }
        });

        // Sets an empty query without submitting it, which through onQueryTextChange resets the
        // filter, then collapses the box.
        btnSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
            }
        });

        // The map loads asynchronously. onMapReady builds the list and the markers, so neither
        // appears before then. The layout must contain a SupportMapFragment under R.id.map.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Reads the stored assignments now; they are shown once the map is ready.
        assignments = dBhandler.getAssignments();

        btnRequestAssignments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second request from starting while one is in
                // flight. Both callbacks turn it back on.
                progressBar.setVisibility(View.VISIBLE);
                dismissSnackBar(actionSnackBar);
                btnRequestAssignments.setEnabled(false);
                // The token goes in the form "Bearer <token>", together with the officer's account
                // and group.
                Call<GeneralArrayResponse<Assignment>> call = httpRestService.getAssignments(String.format("Bearer %s", fieldOfficer.authToken),
                        fieldOfficer.account, fieldOfficer.group);

                call.enqueue(new Callback<GeneralArrayResponse<Assignment>>() {
                    @Override
                    public void onResponse(Call<GeneralArrayResponse<Assignment>> call, Response<GeneralArrayResponse<Assignment>> response) {
                        btnRequestAssignments.setEnabled(true);
                        // The screen was left while the request ran: nothing is left to show it on.
                        if (getView() == null) {
                            return;
                        }
                        if (response.isSuccessful()) {
                            GeneralArrayResponse<Assignment> generalArrayResponse = response.body();

                            // An HTTP success can still carry status false. In that case the body
                            // is logged and the server's message is shown.
                            if (generalArrayResponse.status) {
                                List<Assignment> requestedAssignments = generalArrayResponse.data;
                                // New assignments are written to the database and the full list is
                                // read back, so the list shown holds earlier and new assignments
                                // together.
                                dBhandler.addAssignments(requestedAssignments);

                                // Update last assignment request time
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Stored as UTC text so updateAssignmentList can show it in
                                // whatever zone the device is in.
                                editor.putString(getString(R.string.last_assignment_fetch), dateTimeFormatter.print(DateTime.now(DateTimeZone.UTC)));
                                editor.apply();

                                assignments = dBhandler.getAssignments();
                                // Rebuilding the list also hides the progress bar, which is why
                                // only the failure branches hide it themselves.
                                updateAssignmentList(assignments);

                                // An empty reply is a success with nothing new, so a notice is
                                // shown while the list keeps what was already stored.
                                if (requestedAssignments.isEmpty()) {
                                    showSnackBarWithDismissAction("No assignments at this time. Please check again later.", "OK");
                                } else {
                                    dismissSnackBar(actionSnackBar);
                                }
                            } else {
                                Log.d("RES", gson.toJson(generalArrayResponse));
                                progressBar.setVisibility(View.GONE);
                                showSnackBarWithDismissAction(generalArrayResponse.message, "OK");
                            }
                        } else {
                            // Make the relevant UI changes
                            progressBar.setVisibility(View.GONE);
                            // Covers non-2xx replies. The body is not read.
                            showSnackBarWithDismissAction("Oops! Something went wrong while fetching your assignment", "OK");
                        }
                    }

                    @Override
                    public void onFailure(Call<GeneralArrayResponse<Assignment>> call, Throwable t) {
                        // Called when no HTTP response is obtained or the response cannot be
                        // processed. The button is re-enabled before the view check.
                        btnRequestAssignments.setEnabled(true);
                        if (getView() == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        showSnackBarWithDismissAction("Could not fetch assignments. Check your internet connection and try again.", "OK");
                        t.printStackTrace();
                    }
                });
            }
        });

        return rootView;
    }

    /**
     * Shows a snackbar that stays until its action is tapped or it is dismissed elsewhere. Null or
     * empty action text becomes "OK". The field keeps only the newest snackbar, so
     * dismissSnackBar(actionSnackBar) closes that one. A view must exist, since getView() anchors
     * it.
     */
    private void showSnackBarWithDismissAction(String message, String actionText) {
        if (actionText == null || actionText.isEmpty()) {
            actionText = "OK";
        }

        actionSnackBar = Snackbar.make(getView(), message, Snackbar.LENGTH_INDEFINITE).setAction(actionText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSnackBar.dismiss();
            }
        });
        actionSnackBar.show();
    }

    /**
     * Accepts null, so callers can pass actionSnackBar before any snackbar has been shown.
     */
    private void dismissSnackBar(Snackbar snackbar) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reads tracking again because onStop cleared it and unbound. Only the "on" case acts
        // here; the "off" case was already handled when the fragment stopped.
        trackingOn = sharedPreferences.getBoolean(getString(R.string.tracking_on), false);
        if (trackingOn) {
            bindAndStartDeviceLocationService();
        }

        sharedPreferences.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);

        // Listens for tracking-status and officer-details broadcasts until onStop unregisters the
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.broadcast_tracking_status));
        intentFilter.addAction(getString(R.string.broadcast_officer_details));

        // From API 33 a runtime receiver must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(myBroadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentVisible = true;

        // Sensors are listened to only while the fragment is resumed. onPause removes both with
        // one call.
        sensorManager.registerListener(this, magnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentVisible = false;

        // A rationale dialog is closed so it is not left showing once the fragment leaves the
        // foreground.
        if (permissionAlertDialog != null && permissionAlertDialog.isShowing()) {
            permissionAlertDialog.dismiss();
        }

        sensorManager.unregisterListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing tracking stops camera moves from sensors and location. The service is only
        // unbound here, not stopped, so a service started earlier keeps running.
        trackingOn = false;

        bindToService(false);

        sharedPreferences.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
        // Pairs with the registration in onStart. Unregistering a receiver that is not registered
        // would throw.
        getContext().unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Builds a new adapter each time, which drops any filter the search box had applied. It then
     * updates the count, the last-request line and the host, and refreshes the markers. It is
     * called from onMapReady and after a successful fetch.
     */
    private void updateAssignmentList(List<Assignment> assignments) {
        progressBar.setVisibility(View.VISIBLE);
        meterListAdapter = new MeterListAdapter(assignments, true, this);
        assignmentRecyclerView.setAdapter(meterListAdapter);

        int assignmentSize = assignments.size();
        if (assignmentSize > 0) {
            textViewMeterListSubTitle.setVisibility(View.VISIBLE);

            // Set display assignment counter on divider counter
            if (assignmentSize > 99) {
                textViewMeterListSubTitle.setText("99+");
            } else {
                textViewMeterListSubTitle.setText(Integer.toString(assignments.size()));
            }
        }

        String lastAssignmentRequest = sharedPreferences.getString(getString(R.string.last_assignment_fetch), null);
        if (lastAssignmentRequest != null) {
            // A stored time of 09:30:00 is parsed as UTC and, on a device in UTC+3, printed as
            // 12:30:00 in the same pattern.
            DateTime lastRequestUtc = dateTimeFormatter.withZoneUTC().parseDateTime(lastAssignmentRequest);
            textViewLastAssignmentRequest.setText("Last request: " + dateTimeFormatter.withZone(DateTimeZone.getDefault()).print(lastRequestUtc));
            requestAssignmentsParent.setVisibility(View.VISIBLE);
        } else if (assignmentSize == 0) {
            textViewLastAssignmentRequest.setText("Request for assignments to begin");
            requestAssignmentsParent.setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);
        // mListener must be attached at this point, because it is called without a null check.
        mListener.onFragmentInteraction(pendingAssignmentsTag, assignmentSize);
        // The marker refresh runs asynchronously, after the list is already in place.
        updateMetersOnMap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; otherwise attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Needs onCreateView to have run, since that is where bottomSheetBehavior is set.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * sender is one of the two tag fields. The message is an Integer count for the pending
         * tag, or a FieldOfficer for the officer tag.
         */
        void onFragmentInteraction(String sender, Object message);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events within 1500 ms of the last camera move are dropped entirely, so their readings
        // are not stored either. The timestamp advances only when the camera actually moves, so
        // small turns keep being evaluated on every event.
        final long curTime = System.currentTimeMillis();
        // only allow one update every 1500 miliseconds.
        if (Math.abs(curTime - lastSensorUpdateOnMap) < 1500) {
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, accelerometerReading,
                    0, accelerometerReading.length);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magnetometerReading,
                    0, magnetometerReading.length);
        }

        // The inclination matrix is not needed, so null is passed. Until both sensors have
        // reported, the zero readings are invalid, getRotationMatrix returns false, and
        // rotationMatrix keeps its earlier values.
        sensorManager.getRotationMatrix(rotationMatrix, null,
                accelerometerReading, magnetometerReading);
        sensorManager.getOrientation(rotationMatrix, orientationAngles);

        // Radians to degrees
        float azimuth = orientationAngles[0] * 57.2958f;

        if (trackingOn && googleMap != null && deviceLatLng != null) {
            // Turns under 15 degrees are ignored. With a last azimuth of 40, a reading of 50
            // (difference 10) does nothing, while 58 (difference 18) rotates the camera and resets
            // both stored values. Azimuth runs from -180 to 180 and the difference is taken as is,
            // so a move from 175 to -175 counts as 350.
            if (Math.abs(azimuth - lastSensorAzimuth) > 15) {
                // Keeps the current zoom, centres on the device and rotates the bearing to the new
                // azimuth.
                CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition())
                        .bearing(azimuth)
                        .target(deviceLatLng)
                        .zoom(googleMap.getCameraPosition().zoom)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                lastSensorUpdateOnMap = curTime;
                lastSensorAzimuth = azimuth;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Handles two kinds of broadcast. An intent with a tracking extra is treated as a tracking
     * change even if it also carries the details flag.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra(getString(R.string.tracking_on))) {

                // The same start-or-stop handling as the preference listener.
                trackingOn = intent.getBooleanExtra(getString(R.string.tracking_on), false);

                if (trackingOn) {
                    bindAndStartDeviceLocationService();
                } else {
                    getContext().stopService(serviceIntent);
                    bindToService(false);
                }
            } else if (intent.getBooleanExtra(getString(R.string.officer_details_updated), false)) {
                // Reloads the officer from the database, keeps it here for later fetches and
                // passes it to the host.
                fieldOfficer = dBhandler.getFieldOfficer();
                mListener.onFragmentInteraction(officerDetailsUpdateTag, fieldOfficer);
            }

        }
    }

    /**
     * Called by the adapter when a row is tapped. With no known location it shows a notice.
     * Otherwise it opens MeterTaskDialog with the assignment, its row position and the location,
     * and the dialog's result returns to onActivityResult on the instance held in the static
     * fragment field.
     */
    public void performListClick(Assignment assignment, int position) {
        if (deviceLocation == null) {
            showSnackBarWithDismissAction("Go Online! Selrovik needs your location to complete any assignment.", "OK");
        } else {
            dismissSnackBar(actionSnackBar);
            MeterTaskDialog meterTaskDialog = MeterTaskDialog.newInstance(assignment, position, deviceLocation);
            meterTaskDialog.setTargetFragment(fragment, RC_DIALOG_FRAGMENT);
            meterTaskDialog.show(fragmentManager, "tag");
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only code 1 is handled, and it must carry a Location in obj. Other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    deviceLocation = (Location) msg.obj;
                    deviceLatLng = new LatLng(deviceLocation.getLatitude(),
                            deviceLocation.getLongitude());

                    // The location is stored in every case; the camera follows it only while the
                    // fragment is visible, tracking is on and the map is ready.
                    if (isFragmentVisible && trackingOn) {
                        if (googleMap != null) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(deviceLatLng));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Called from a row's locate button. It collapses the sheet and resets the previously
     * highlighted button. If a drawn marker exists for the id, it highlights this button, opens
     * the marker's info window and fits the camera to the meter and the device. For a meter hidden
     * inside a cluster, only the reset happens.
     */
    public void locateMeterOnMap(int assignmentId, ImageButton btnLocateMeter) {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        if (this.btnLocateMeter != null) {
            this.btnLocateMeter.setImageResource(R.drawable.ic_pin_drop);
        }

        Marker meterAssignmentMarker = clusterMarkersMap.get(assignmentId);
        if (meterAssignmentMarker != null) {
            btnLocateMeter.setImageResource(R.drawable.ic_pin_drop_accent);
            this.btnLocateMeter = btnLocateMeter;
            this.selectedLocateMeterAssignment = assignmentId;

            meterAssignmentMarker.showInfoWindow();

            // A single point gives a zero-size box, so the camera zooms in on the meter as far as
            // the 17 limit allows. With the device location added, the box covers both, with 90 px
            // of padding.
            LatLngBounds.Builder locateMeterBoundsBuilder = new LatLngBounds.Builder().include(meterAssignmentMarker.getPosition());
            if (deviceLatLng != null) {
                locateMeterBoundsBuilder.include(deviceLatLng);
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(locateMeterBoundsBuilder.build(), 90));

        }
    }

    /**
     * Called with the dialog's row position after a task succeeds; -1 means there is nothing to
     * remove.
     */
    public void updateAssignmentsList(int assignmentPosition) {
        if (assignmentPosition > -1) {
            // The position is the row's place in the shown list, which a search may narrow.
            Assignment assignment = meterListAdapter.removeAssignment(assignmentPosition);
            if (clusterManager != null && clusterMarkerItemsMap != null) {
                // The item is looked up by assignment id, so the right marker leaves the map even
                // when the shown list is narrowed by a search.
                MarkerItem markerItem = clusterMarkerItemsMap.get(assignment.id);

                if (markerItem != null) {
                    clusterManager.removeItem(markerItem);
                    // Reclustering redraws the map so cluster counts no longer include the removed
                    // meter.
                    clusterManager.cluster();
                }
            }

            meterListAdapter.notifyItemRemoved(assignmentPosition);
            // Rebinds every remaining row so each one is redrawn for its new place after the
            // removal.
            meterListAdapter.notifyItemRangeChanged(0, meterListAdapter.getItemCount());

            // The count comes from the fragment's assignments list and is written as a full
            // number.
            int newAssignmentSize = assignments.size();

            textViewMeterListSubTitle.setText(Integer.toString(newAssignmentSize));
            mListener.onFragmentInteraction(pendingAssignmentsTag, newAssignmentSize);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {

        switch (requestCode) {

            case RC_DIALOG_FRAGMENT:
                switch (resultCode) {

                    case Activity.RESULT_OK:
                        // A missing "position" extra gives -1, which updateAssignmentsList
                        // ignores.
                        updateAssignmentsList(extras.getIntExtra("position", -1));
                        break;
                }
                break;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        final int mapPadding = 90;
        final float maxZoomPreference = 17f;

        // Fixed starting view at zoom 6 on these coordinates. It stays until a locate call, a
        // marker tap or tracking moves the camera.
        LatLng latLngCenter = new LatLng(0.375538, 37.945884);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngCenter, 6));
        // Caps how far any camera move can zoom in, including the single-point bounds in
        // locateMeterOnMap.
        this.googleMap.setMaxZoomPreference(maxZoomPreference);

        // Initialize clusterManager
        clusterManager = new ClusterManager<>(getContext(), this.googleMap);
        // With animation off, clusters split and merge without transition animations.
        clusterManager.setAnimation(false);

        // Initialise the custom rederer
        CustomClusterRenderer customClusterRenderer = new CustomClusterRenderer(getContext(),
                this.googleMap, clusterManager);
        clusterManager.setRenderer(customClusterRenderer);

        // Each time the camera stops, the cluster manager reclusters for the new zoom.
        this.googleMap.setOnCameraIdleListener(clusterManager);
        // This is replaced by the listener set below, since the map keeps only one marker-click
        // listener. The cluster manager therefore receives no marker taps.
        this.googleMap.setOnMarkerClickListener(clusterManager);

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map resets a highlighted locate button. If none is held, it
                // clears the selected row instead.
                if (btnLocateMeter != null) {
                    btnLocateMeter.setImageResource(R.drawable.ic_pin_drop);
                } else {
                    meterListAdapter.setAssignmentSelected(-1);
                    meterListAdapter.notifyDataSetChanged();
                }
            }
        });

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A tap on the marker already picked through a locate button is left alone.
                if (clusterMarkersMap.get(selectedLocateMeterAssignment) != marker) {
                    // Clear selected locate meter button
                    if (btnLocateMeter != null) {
                        btnLocateMeter.setImageResource(R.drawable.ic_pin_drop);
                    }

                    Object tag = marker.getTag();
                    if (tag != null) {
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder()
                                .include(marker.getPosition());
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), mapPadding));

                        // The tag is the assignment id set by CustomClusterRenderer. Cluster
                        // markers carry no tag, so only individual meters select a row.
                        int assignmentId = (int) tag;
                        meterListAdapter.setAssignmentSelected(assignmentId);
                        meterListAdapter.notifyDataSetChanged();
                    }
                }

                // Returning false lets the map run its default marker behaviour, which centres on
                // the marker and opens its info window.
                return false;
            }
        });

        // Shows the device's own location layer when tracking is on and permission is held. Later
        // changes are made in bindToService.
        if (trackingOn && grantedLocationPermissions()) {
            this.googleMap.setMyLocationEnabled(true);
        }

        // The first list build happens here, so the adapter and the map exist together.
        updateAssignmentList(assignments);
    }

    /**
     * Does nothing until the map is ready. Each call starts a new task.
     */
    public void updateMetersOnMap() {
        if (googleMap != null) {
            new MapAsyncTask().execute();
        }
    }

    private class MapAsyncTask extends AsyncTask<Void, Void, Map<Integer, MarkerItem>> {

        /**
         * Runs on a worker thread and builds the marker items only.
         */
        @Override
        protected Map<Integer, MarkerItem> doInBackground(Void... voids) {

            // The cap includes the tracking marker. With that marker present, at most 999 meters
            // are added.
            final int maxMapMarkers = 1000;
            int markersCount = 0;
            // Include currently tracking notification marker in map center bounds/center calculations
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            if (marker != null) {
                boundsBuilder.include(marker.getPosition());
                markersCount = markersCount + 1;
            }

            // A fresh map is built each run, so entries for meters that have since been removed
            // do not survive. The cluster manager and the lookup maps are used by the UI thread, so
            // they are changed only in onPostExecute.
            Map<Integer, MarkerItem> markerItemsMap = new LinkedHashMap<>();

            for (Assignment assignment : assignments) {
                // Assignments without coordinates are skipped and do not count toward the cap.
                if (assignment.coordinates == null) {
                    continue;
                }
                // The coordinates text is parsed by Gson into MeterLocation, whose lat and lon
                // fields give the marker position.
                MeterLocation meterLocation = gson.fromJson(assignment.coordinates, MeterLocation.class);
                LatLng meterLatLng = new LatLng(meterLocation.lat, meterLocation.lon);
                boundsBuilder.include(meterLatLng);
                markersCount = markersCount + 1;

                MarkerItem markerItem = new MarkerItem(assignment.id, meterLatLng, assignment.meter, assignment.meterTypeDesc);
                // A repeated id overwrites the earlier entry but is still counted toward the cap.
                markerItemsMap.put(assignment.id, markerItem);

                // An equality test is enough here because the count rises by one at a time.
                if (markersCount == maxMapMarkers) {
                    break;
                }
            }

            return markerItemsMap;
        }

        @Override
        protected void onPostExecute(Map<Integer, MarkerItem> markerItemMap) {
            // Runs on the UI thread. It replaces every item and swaps in the new id map, and it
            // empties the drawn-marker map before cluster() so the renderer can refill it.
            clusterManager.clearItems();
            for (MarkerItem markerItem : markerItemMap.values()) {
                clusterManager.addItem(markerItem);
            }
            clusterMarkerItemsMap = markerItemMap;
            clusterMarkersMap = new HashMap<>();
            clusterManager.cluster();
        }
    }

    /**
     * Draws clusters the default way, and also tags each marker drawn for a single item with its
     * assignment id and records it in clusterMarkersMap.
     */
    private class CustomClusterRenderer extends DefaultClusterRenderer<MarkerItem> {
        /**
         * Creates a new {@link com.google.maps.android.clustering.view.DefaultClusterRenderer} instance.
         *
         * @param context        the context to use during rendering
         * @param map            the {@link GoogleMap} to render clusters onto
         * @param clusterManager the {@link ClusterManager} which will manage the clusters
         */
        public CustomClusterRenderer(Context context, GoogleMap map, ClusterManager<MarkerItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected void onClusterItemRendered(MarkerItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);

            // onMarkerClick reads this tag. clusterMarkersMap must already exist when rendering
            // starts, which onPostExecute ensures by creating it before calling cluster().
            marker.setTag(clusterItem.getAssignmentId());
            clusterMarkersMap.put(clusterItem.getAssignmentId(), marker);
        }
    }

    /**
     * Fixed cluster item. Title and snippet come from the assignment's meter and meterTypeDesc,
     * and the default renderer puts them on the marker.
     */
    private class MarkerItem implements ClusterItem {
        private final int assignmentId;
        private final LatLng mPosition;
        private final String mTitle, mSnippet;

        public MarkerItem(int assignmentId, LatLng latLng, String title, String snippet) {
            this.assignmentId = assignmentId;
            mPosition = latLng;
            mTitle = title;
            mSnippet = snippet;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getSnippet() {
            return mSnippet;
        }

        public int getAssignmentId() {
            return assignmentId;
        }
    }

    private boolean grantedLocationPermissions() {
        // Check if app has android.permission.ACCESS_FINE_LOCATION
        boolean granted;
        int permission;
        // Below API 23, permissions are granted at install. From API 23 on, only fine location is
        // checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            granted = true;
        } else {
            permission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        }

        return granted;
    }

    /**
     * If permission is missing, it either asks directly or first shows a rationale dialog. If
     * permission is held, it binds and starts the service, but only while tracking is on.
     */
    private void bindAndStartDeviceLocationService() {
        if (!grantedLocationPermissions()) {
            // True when fine or coarse location was denied before without "don't ask again".
            boolean explainPermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION);

            if (!explainPermission) {

                // On a first request, or after "don't ask again", it asks directly. In the latter
                // case the system shows no dialog.
                requestAppPermissions();
            } else if (permissionAlertDialog == null || !permissionAlertDialog.isShowing()) {
                // Explain why the permission is needed; "Not now" reports the permission as denied
                permissionAlertDialog = new AlertDialog.Builder(getActivity())
                        .setMessage("Selrovik needs to access your location to serve you better")
                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestAppPermissions();
                            }
                        })
                        .setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "Not now" reports fine location as denied to the activity's
                                // callback, under the same request code a real request would use.
                                getActivity().onRequestPermissionsResult(RC_DIALOG_FRAGMENT,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
                            }
                        })
                        .create();
                permissionAlertDialog.show();
            }

        } else {
            if (trackingOn) {
                // Binds first, which creates the service if needed, then starts it so it keeps
                // running after the fragment unbinds in onStop.
                bindToService(trackingOn);
                getContext().startService(serviceIntent);
            }
        }
    }

    /**
     * The result reaches the activity's onRequestPermissionsResult with request code
     * RC_DIALOG_FRAGMENT.
     */
    public void requestAppPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_DIALOG_FRAGMENT);
    }

    /**
     * Checks that device settings allow high-accuracy location. If the problem can be fixed, the
     * system dialog is started through the activity. A passing check, or any other failure, does
     * nothing further.
     */
    private void validateLocationSettings() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true)
                .build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(getContext());
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(locationSettingsRequest);

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws the ApiException when the settings check failed.
                    task.getResult(ApiException.class);

                } catch (ApiException e) {
                    int statusCode = e.getStatusCode();
                    switch (statusCode) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // The RESOLUTION_REQUIRED status comes as a ResolvableApiException,
                            // which carries the settings dialog to start.
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            try {
                                resolvableApiException.startResolutionForResult(getActivity(), RC_DIALOG_FRAGMENT);
                            } catch (IntentSender.SendIntentException e1) {
                                e1.printStackTrace();
                            }

                            break;
                    }
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    private void bindToService(boolean bind) {

        if (bind) {
            if (googleMap != null && grantedLocationPermissions()) {
                googleMap.setMyLocationEnabled(true);
            }

            // BIND_AUTO_CREATE creates the service if it is not running. serviceConnection is
            // called once the binding is established.
            getContext().bindService(new Intent(getContext(), DeviceLocationService.class), serviceConnection, Context.BIND_AUTO_CREATE);

            validateLocationSettings();
        } else if (!bind) {
            deviceLocation = null;
            if (googleMap != null && grantedLocationPermissions()) {
                googleMap.setMyLocationEnabled(false);
            }

            if (marker != null) {
                marker.remove();
                mapHasMarker = false;
            }
            // Unbinding when not bound throws IllegalArgumentException. That is swallowed, so
            // callers need not track whether a binding exists.
            try {
                getContext().unbindService(serviceConnection);
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * On connect, sends message code 1 with localMessenger as replyTo, giving the service a way to
     * post locations to MessageHandler.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            Message message = Message.obtain(null, 1, "Message from Assignment fragment..");
            message.replyTo = localMessenger;

            try {
                serviceMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called only when the connection is lost unexpectedly, not on unbind.
            serviceMessenger = null;
        }
    };
}
