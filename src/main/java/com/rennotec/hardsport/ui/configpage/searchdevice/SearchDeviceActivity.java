/*
 * Band search screen driven by the presenter through SearchView. onCreate builds the list and
 * starts the presenter. onResume searches only when no band is connected. The callbacks fill the
 * list and update the status line. devices and the adapter's rows are kept parallel, so a tapped
 * position picks the Device to connect, and onSearchStarted clears both together.
 */
package com.rennotec.hardsport.ui.configpage.searchdevice;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rennotec.hardsport.ProductList.HardSdk;
import com.rennotec.hardsport.ProductNeed.entity.Device;
import com.rennotec.hardsport.R;
import com.rennotec.hardsport.ui.configpage.searchdevice.viewinterface.SearchView;

import java.util.ArrayList;
import java.util.List;

import presenter.DeviceSearchPresenter;

/**
 * Launcher: searches for bands, lists each one found (name and address) and connects the one
 * tapped. The status line tells how the search or the connection goes.
 */
public class SearchDeviceActivity extends AppCompatActivity implements SearchView {

    private DeviceSearchPresenter presenter;
    private TextView statusView;
    private ArrayAdapter<String> adapter;
    /**
     * Same order as the adapter's rows, so row N shows devices.get(N). Only onSearchStarted and
     * onDeviceFound change it, and they always update the adapter too.
     */
    private final List<Device> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);
        statusView = findViewById(R.id.searchStatus);
        ListView listView = findViewById(R.id.deviceList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // Depends on devices and the adapter rows matching by position. Adding to one without the
        // other would connect the wrong band.
        listView.setOnItemClickListener((parent, view, position, id) -> presenter.connectDevice(devices.get(position)));

        // The activity is passed both to the constructor and as the SearchView that receives the
        // search callbacks.
        presenter = new DeviceSearchPresenter(this);
        presenter.setSearchView(this);
        // Registers the Bluetooth state receiver, which onDestroy unregisters.
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new search disconnects the band first, so a connected band is kept on return.
        if (!HardSdk.getInstance().isDevConnected()) {
            presenter.startSearch("ODM");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onSearchStarted() {
        // Clears both lists at once so that positions keep matching for the new search.
        devices.clear();
        adapter.clear();
        statusView.setText(R.string.search_searching);
    }

    @Override
    public void onDeviceFound(Device device) {
        // A restarted scan reports bands again; each address stays listed once.
        for (Device listed : devices) {
            // Bands are compared only by deviceAddr with equals. Two bands with the same name but
            // different addresses are both listed, and a repeat of an address keeps its first
            // name.
            if (listed.deviceAddr.equals(device.deviceAddr)) {
                return;
            }
        }
        devices.add(device);
        // Each row shows two lines, the name above the address.
        adapter.add(device.deviceName + "\n" + device.deviceAddr);
    }

    @Override
    public void onSearchFinished(int count) {
        // count comes from the presenter, not from devices.size(). It is formatted into the
        // search_found string.
        statusView.setText(getString(R.string.search_found, count));
    }

    @Override
    public void onNoDeviceFound() {
        statusView.setText(R.string.search_none);
    }

    @Override
    public void onConnecting() {
        statusView.setText(R.string.search_connecting);
    }

    @Override
    public void onConnectSuccess() {
        statusView.setText(R.string.search_connected);
    }

    @Override
    public void onConnectFailed() {
        statusView.setText(R.string.search_failed);
    }
}
