/*
 * Drives the print path from end to end under Robolectric. It builds the print text with
 * MainActivity's private GetPrintStr from a loaded snapshot, then opens BtPrinterActivity with
 * that text and a single bonded shadow device. It taps the device and reads back the bytes the
 * shadow socket received. The bonded devices must be set before the activity is built, because
 * onCreate reads them only once.
 */
package com.example.infoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BtPrinterActivityTest {
    @Test
    public void pickingAPairedPrinterSendsTheTextInGbk() throws Exception {
        // What Go2Print hands on once the registration check has passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // nowData and GetPrintStr are private, so reflection sets the field and calls the method
        // directly.
        Field nowData = MainActivity.class.getDeclaredField("nowData");
        nowData.setAccessible(true);
        nowData.set(main, MainActivityTest.snapshot("10:20:30"));
        Method getPrintStr = MainActivity.class.getDeclaredMethod("GetPrintStr");
        getPrintStr.setAccessible(true);
        String info = (String) getPrintStr.invoke(main);
        assertTrue(info, info.contains("NOx:45 ppm"));

        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("Printer");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        BtPrinterActivity activity = Robolectric.buildActivity(BtPrinterActivity.class,
                new Intent(main, BtPrinterActivity.class).putExtra("info", info)).setup().get();
        assertEquals(info, ((TextView) activity.findViewById(R.id.tvPrintInfo)).getText().toString());
        ListView devices = activity.findViewById(R.id.lvDevices);
        assertEquals("Printer\n00:11:22:33:44:55", devices.getAdapter().getItem(0));

        shadowOf(devices).performItemClick(0);
        // Printing runs on its own thread, so the test polls, idling the main looper, until the
        // success toast appears; only then can the written bytes be read.
        MainActivityTest.await(() -> activity.getString(R.string.print_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The socket is requested with the same UUID the activity uses, so its output sink holds
        // what was written; decoding that as GBK must give back the exact original text.
        InputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        assertEquals(info, new String(bytes, "GBK"));
    }
}
