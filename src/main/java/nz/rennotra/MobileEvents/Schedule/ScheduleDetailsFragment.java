package nz.rennotra.MobileEvents.Schedule;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nz.rennotra.MobileEvents.R;
import nz.rennotra.MobileEvents.Utils.FontUtils;
import nz.rennotra.MobileEvents.Utils.FragmentWithTitle;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one schedule entry: title, weekday and date, address, body and a map of the event
 * location.
 */
public class ScheduleDetailsFragment extends FragmentWithTitle {

    public static final String EXTRA_ENTRY_DETAILS = "entry_details";

    JSONArray scheduleEntry;
    LatLng eventLocation;
    MapView mapView;
    GoogleMap map;
    TextView locationTextView;
    TextView dateTextView1;
    TextView dateTextView2;
    TextView addressTextView;
    TextView moreInfoTextView;

    ImageView emptyAddressImage;

    /**
     * The entry travels as JSON text in the bundle and is parsed back by
     * getScheduleEntryFromArguments.
     */
    public static ScheduleDetailsFragment newInstance(JSONArray entryDetails) {
        ScheduleDetailsFragment fragment = new ScheduleDetailsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(EXTRA_ENTRY_DETAILS, entryDetails.toString());
        fragment.setArguments(bundle);
        return fragment;
    }

    public ScheduleDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Never returns null. A missing or unparsable argument gives an empty array, so the reads in
     * onCreateView throw JSONException and leave the fields blank.
     */
    private JSONArray getScheduleEntryFromArguments() {
        JSONArray jsonArray;
        String argument = getArguments().getString(EXTRA_ENTRY_DETAILS);
        if (argument != null) {
            try {
                jsonArray = new JSONArray(argument);
                System.out.println(jsonArray.toString(2));
            } catch (JSONException e) {
                e.printStackTrace();
                jsonArray = new JSONArray();
            }
        } else {
            jsonArray = new JSONArray();
        }
        return jsonArray;
    }

    /**
     * Must run before the map is used. If Play Services is unavailable, map stays null.
     */
    private void initializeMap() {
        try {
            MapsInitializer.initialize(getActivity());
        } catch (GooglePlayServicesNotAvailableException e) {
            map = null;
        }
    }

    /**
     * 111325 is taken as metres per degree of latitude, and longitude degrees shrink by
     * cos(latitude). For 800 m the latitude half-span is about 0.00719°; at latitude 60° (cos 0.5)
     * the longitude half-span doubles to about 0.01437°. Near the poles the longitude span grows
     * without limit.
     */
    public static LatLngBounds boundsWithCenterAndLatLngDistance(LatLng center, float latDistanceInMeters, float lngDistanceInMeters){
        double latHalfSpan = latDistanceInMeters / 111325;
        double lngHalfSpan = lngDistanceInMeters / 111325 * (1 / Math.cos(Math.toRadians(center.latitude)));
        return new LatLngBounds(new LatLng(center.latitude - latHalfSpan, center.longitude - lngHalfSpan), new LatLng(center.latitude + latHalfSpan, center.longitude + lngHalfSpan));
    }

    private void setUpMap() {
        // With no location yet from coordinates or geocoding, the map is hidden instead of centred.
        if (eventLocation != null) {
            MarkerOptions markerOptions = new MarkerOptions().position(eventLocation);
            map.addMarker(markerOptions);
            // Show the location of the event on the map
            // Build bounds based on location, and a given distance in meters
            final LatLngBounds bounds = boundsWithCenterAndLatLngDistance(eventLocation, 800, 800);
            // Create camera update based on the bounds
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0);
            if (cameraUpdate != null) {
                // Move camera to the set bounds when the map has finished adjusting
                map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 0));
                        map.setOnCameraChangeListener(null);
                    }

                });
            }
        } else {
            mapView.setVisibility(View.GONE);
        }
    }

    /**
     * getMap can return null before the map is ready. setUpMap runs only once a map is obtained,
     * and only while map was still null.
     */
    private void setUpMapIfNeeded() {
        if (map == null) {
            map = mapView.getMap();
            if (map != null) {
                // The Map is verified. It is now safe to manipulate the map.
                setUpMap();
            }
        }
    }

    /**
     * MapView needs its host's lifecycle calls forwarded: create, resume, pause and destroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Tries "lat,lng" first, for example "-36.85,174.76". Any other number of parts, or a
     * non-numeric part, falls back to geocoding the address and taking the first of up to 5
     * matches. The geocoder blocks on the network, so it runs off the main thread, and its answer
     * shows the map or the empty address image once it arrives.
     */
    void getLocation(final Context context, String locationStr, final String addressStr) {
        String[] latLongString = locationStr.split(",");
        eventLocation = null;
        // Try to set event location
        if (latLongString.length == 2) {
            try {
                eventLocation = new LatLng(Double.parseDouble(latLongString[0]), Double.parseDouble(latLongString[1]));
            } catch (NumberFormatException ignored) {
                eventLocation = null;
            }
        }
        // If we don't have a valid event location yet, try to construct one from the address string
        if (eventLocation == null) {
            new AsyncTask<Void, Void, LatLng>() {
                @Override
                protected LatLng doInBackground(Void... params) {
                    Geocoder coder = new Geocoder(context);
                    try {
                        List<Address> address = coder.getFromLocationName(addressStr,5);
                        if (address != null && address.size() > 0) {
                            Address location = address.get(0);
                            return new LatLng(location.getLatitude(), location.getLongitude());
                        }
                    } catch (IOException ignored) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(LatLng location) {
                    if (getView() == null) {
                        return;
                    }
                    eventLocation = location;
                    // If we could not find a valid location at the end, show the empty address image
                    if (eventLocation == null) {
                        // Shown only when neither the coordinates nor the address gave a location.
                        emptyAddressImage.setVisibility(View.VISIBLE);
                    } else if (map != null) {
                        // setUpMap hid the map while the location was unknown.
                        mapView.setVisibility(View.VISIBLE);
                        setUpMap();
                    }
                }
            }.execute();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_schedule_details, container, false);
        scheduleEntry = getScheduleEntryFromArguments();
        //set view references
        locationTextView = (TextView)view.findViewById(R.id.locationTextView);
        dateTextView1 = (TextView)view.findViewById(R.id.dateTextView1);
        dateTextView2 = (TextView)view.findViewById(R.id.dateTextView2);
        addressTextView = (TextView)view.findViewById(R.id.addressTextView);
        moreInfoTextView = (TextView)view.findViewById(R.id.moreInfoTextView);

        //style
        FontUtils.setFlatFont(view.getContext(), locationTextView);
        FontUtils.setFlatFont(view.getContext(), dateTextView1);
        FontUtils.setFlatFont(view.getContext(), dateTextView2);
        FontUtils.setFlatFont(view.getContext(), addressTextView);
        FontUtils.setFlatFont(view.getContext(), moreInfoTextView);

        emptyAddressImage = (ImageView)view.findViewById(R.id.imageView);
        // INVISIBLE keeps the image's space in the layout until getLocation decides to show it.
        emptyAddressImage.setVisibility(View.INVISIBLE);

        // Handle maps
        initializeMap();

        mapView = (MapView)view.findViewById(R.id.mapView);
        // The saved state is forwarded because the MapView restores its own state from it.
        mapView.onCreate(savedInstanceState);

        try {
            String title = scheduleEntry.getString(ScheduleFragment.SCHEDULE_TITLE);
            locationTextView.setText(title);

            Date scheduleDate = ScheduleFragment.parseScheduleDate(scheduleEntry);

            DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
            String timeString = timeFormat.format(scheduleDate);
            // "EEEE" gives the full weekday, for example "Saturday". The second pattern plus the
            // short time gives text like " - 5 Mar 9:30 AM".
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
            dateTextView1.setText( sdf.format(scheduleDate));
            sdf = new SimpleDateFormat(" - d LLL ");
            dateTextView2.setText(sdf.format(scheduleDate) + timeString);

            String address = scheduleEntry.getString(ScheduleFragment.SCHEDULE_ADDRESS);
            addressTextView.setText(address);
            moreInfoTextView.setText(scheduleEntry.getString(ScheduleFragment.SCHEDULE_BODY));

            String location = scheduleEntry.getString(ScheduleFragment.SCHEDULE_MAP_LOCATION);
            // A JSON or date error before this line skips getLocation. eventLocation then stays
            // null, so the map is hidden and the empty-address image stays invisible.
            getLocation(view.getContext(), location, address);

        } catch (JSONException|ParseException ignored) {
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mapView and a location from coordinates are already set
        // when the map is set up. A geocoded location arrives later and sets it up then.
        setUpMapIfNeeded();
    }
}
