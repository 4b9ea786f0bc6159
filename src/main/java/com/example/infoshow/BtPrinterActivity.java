/*
 * Lists the bonded Bluetooth devices under the passed-in text and, when the user taps one, sends
 * that text to it on a background thread. onCreate fills the devices list and a list of labels in
 * the same order, so a tapped row's position indexes straight into devices. Print then opens a
 * socket, writes the text, closes the socket and reports the outcome with a toast on the UI
 * thread.
 */
package com.example.infoshow;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Shows the text in the extra "info" and the paired Bluetooth devices; picking one prints the
 * text on it.
 */
public class BtPrinterActivity extends AppCompatActivity {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private String info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_printer);
        info = getIntent().getStringExtra("info");
        ((TextView) findViewById(R.id.tvPrintInfo)).setText(info);
        List<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth; the list is then left
        // empty and there is nothing to tap.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        ListView lvDevices = findViewById(R.id.lvDevices);
        lvDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Print(devices.get(position));
            }
        });
    }

    /**
     * Sends the text in GBK, what receipt printers read, over the serial-port profile.
     */
    private void Print(final BluetoothDevice device) {
        // Connecting and writing block, so they run off the UI thread; a new thread is started for
        // each tap.
        new Thread() {
            @Override
            public void run() {
                boolean printed = false;
                try {
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    try {
                        socket.connect();
                        socket.getOutputStream().write(info.getBytes("GBK"));
                        socket.getOutputStream().flush();
                        printed = true;
                    } finally {
                        socket.close();
                    }
                } catch (IOException e) {
                    Log.e("roc-print", e.toString());
                }
                // printed is still false if an IOException was caught, so the toast then shows the
                // failure string.
                final int result = printed ? R.string.print_ok : R.string.print_fail;
                // Toasts must be shown from the UI thread, hence the hop back from the worker
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(BtPrinterActivity.this, result, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }.start();
    }
}
