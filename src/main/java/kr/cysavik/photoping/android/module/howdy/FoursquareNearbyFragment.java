/*
 * Shows a list of venues near the device, fetched from the Foursquare API. init reads the
 * last-known network and GPS fixes into location and prepares the adapter. A button click calls
 * getNearbyPlaces, which queries with that location off the UI thread and hands the venues over
 * through fetchedVenues. updateNearbyListViewAdapter then copies them into venues on the UI
 * thread, where the adapter reads them. The location field is set only in init, so every search
 * uses the fix held when the view was created.
 */
package kr.cysavik.photoping.android.module.howdy;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.cysavik.photoping.android.R;
import kr.cysavik.photoping.android.model.foursquare.FoursquareResponse;
import kr.cysavik.photoping.android.model.foursquare.Group;
import kr.cysavik.photoping.android.model.foursquare.Item;
import kr.cysavik.photoping.android.model.foursquare.Venue;
import kr.cysavik.photoping.android.module.BaseFragment;
import kr.cysavik.photoping.android.util.DisplayImageOptionsBuilder;
import kr.cysavik.photoping.android.util.FragmentStackManager;
import kr.cysavik.photoping.android.util.GZLog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

@EFragment(R.layout.fragment_foursquare_nearby)
public class FoursquareNearbyFragment extends BaseFragment implements LocationListener {
    @SystemService
    LocationManager locationManager;

    @RestService
    FoursquareRestClient foursquareRestClient;

    @ViewById
    ListView nearbyListView;

    NearbySearchAdapter nearbyListViewAdapter;
    /**
     * Backing list for the adapter; it is changed only on the UI thread and is replaced with a new
     * empty list each time init runs.
     */
    List<Venue> venues;
    /**
     * Handoff slot from the background search to the UI thread. It is volatile so the list written
     * by getNearbyPlaces is visible to updateNearbyListViewAdapter without locking, and null means
     * there is nothing new to apply.
     */
    volatile List<Venue> fetchedVenues;

    /**
     * Last-known fix chosen in init; it stays null when both providers are off or neither has a
     * fix, and then searching does nothing.
     */
    Location location;

    FragmentStackManager fragmentStackManager;
    ImageLoader imageLoader;

    @AfterViews
    void init() {
        venues = new ArrayList<Venue>();
        fragmentStackManager = FragmentStackManager.getInstance(getFragmentManager());
        imageLoader = ImageLoader.getInstance();

        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!gpsEnable && !networkEnable) {
            GZLog.d("location service disabled");
        } else {
            if(networkEnable) {
                // Registers for updates every 5000 ms with no distance threshold, and onDestroy
                // undoes this. The last-known fix is read right away because no new fix has
                // arrived yet.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);

                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if(lastKnownLocation != null) {
                    GZLog.d("Network enable!");
                    GZLog.d("%f, %f", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());

                    location = lastKnownLocation;
                }
            }

            // GPS is checked last so its fix takes precedence over the network one
            if(gpsEnable) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);

                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if(lastKnownLocation != null) {
                    GZLog.d("GPS enable!");
                    GZLog.d("%f, %f", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());

                    location = lastKnownLocation;
                }
            }

        }

        // An existing adapter is kept when init runs again, so the one already attached to the
        // list is reused.
        if(nearbyListViewAdapter == null)
            nearbyListViewAdapter = new NearbySearchAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationManager != null) {
            // Stops the updates registered in init so the destroyed fragment no longer receives
            // location callbacks.
            locationManager.removeUpdates(this);
        }
    }

    /*
        UI Events
     */
    @Click
    void searchNearbyButton() {
        getNearbyPlaces();
    }

    /*
        Background
    */
    @Background
    void getNearbyPlaces() {
        // With no fix the request is skipped and the list is not refreshed at all.
        if(location != null) {
            // Locale.US keeps a dot as the decimal separator, and %f gives six decimals; for
            // example, latitude 37.5 and longitude 127.0 become "37.500000,127.000000".
            FoursquareResponse resp = foursquareRestClient.getNearbyPlaces(String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude()));

            // Venues are replaced only on meta code 200, and every item of every group is included.
            if(resp.getMeta().getCode() == 200) {
                List<Venue> found = new ArrayList<Venue>();
                for(Group group : resp.getResponse().getGroups()) {
                    for(Item item : group.getItems()) {
                        found.add(item.getVenue());
                    }
                }
                // The list is published in one assignment after it is complete, so the UI thread
                // never sees a partly filled list.
                fetchedVenues = found;
            }

            // This also runs when the code is not 200, in which case it only rebinds the existing
            // venues.
            updateNearbyListViewAdapter();
        }
    }

    /*
        UI bind
    */

    @UiThread
    void updateNearbyListViewAdapter() {
        // The field is read once and cleared, so a result is applied only once; a null snapshot
        // leaves the current venues in place.
        List<Venue> found = fetchedVenues;
        if(found != null) {
            fetchedVenues = null;
            venues.clear();
            venues.addAll(found);
        }
        // The adapter is set on every call, and this first attaches it on the first search,
        // because init does not bind it to the list.
        nearbyListView.setAdapter(nearbyListViewAdapter);
        nearbyListViewAdapter.notifyDataSetChanged();
    }

    /*
        Implementations
    */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Reads venues directly, so it must be used on the UI thread, where that list is changed.
     */
    class NearbySearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return venues.size();
        }

        @Override
        public Object getItem(int position) {
            return venues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the hash of the venue's id string, so two different ids can map to the
            // same value.
            return venues.get(position).getId().hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list passes back an old view; only new rows are inflated
            // with the inflater field.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_nearby_search, null, false);
            }

            Venue venue = (Venue) getItem(position);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.imageView);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            TextView locationTextView = (TextView) convertView.findViewById(R.id.locationTextView);


            nameTextView.setText(venue.getName());
            // Uses the default locale, unlike the request string, so the decimal separator follows
            // the device settings.
            locationTextView.setText(String.format("%f, %f", venue.getLocation().getLat(), venue.getLocation().getLng()));

            // The photo loads asynchronously into the row's ImageView with the shared display
            // options.
            imageLoader.displayImage(venue.getPhotoUrl(), thumb, DisplayImageOptionsBuilder.DEFAULT);

            return convertView;
        }
    }
}
