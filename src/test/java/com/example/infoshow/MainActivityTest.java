/*
 * Exercises MainActivity under Robolectric with native graphics, using a fresh activity for each
 * test. A MockWebServer stands in for the device once useServer points the saved address at it.
 * Helpers reach private fields and methods by reflection, tap through the settings dialogs, fill a
 * dialog's EditTexts and count pixels of one colour in a drawn view. Replies arrive on OkHttp
 * threads, so tests that wait for them use await, which idles the main looper between checks.
 * Snapshots come from stubs/device.json.
 */
package com.example.infoshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * JUnit makes a new test instance for each method, so every test gets its own created and
     * resumed activity; onCreate has already run by the time the start test checks the permission
     * request.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static String deviceJson() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/device.json")), StandardCharsets.UTF_8);
    }

    static DataBean snapshot(String time) throws Exception {
        // Replacing the fixture's time text lets one file yield snapshots with different times,
        // for example snapshot("10:00:05") for a history row.
        return new Gson().fromJson(deviceJson().replace("10:20:30", time), DataBean.class);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 250 times at 20 ms intervals, about five seconds, idling the main looper so
        // posted UI work can run; the final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    private SharedPreferences setting() {
        return activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /** What a passed registration check, or a dialog behind it, would have done. */
    private Object call(String method) throws Exception {
        Method m = MainActivity.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(activity);
    }

    private Object get(String field) throws Exception {
        Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(activity);
    }

    private void set(String field, Object value) throws Exception {
        Field f = MainActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(activity, value);
    }

    private AlertDialog pick(int item) {
        // Clicking an item can open a follow-up dialog, so after idling the looper the newest
        // dialog is fetched again and returned for the next step.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog pickSetting(int item) {
        // ivSet opens the settings list, which the tests use in this order: 0 address, 1
        // registration code, 2 export or share, 3 text size, 4 help.
        activity.findViewById(R.id.ivSet).performClick();
        return pick(item);
    }

    private static List<EditText> edits(View view) {
        List<EditText> found = new ArrayList<>();
        // EditTexts are collected depth-first in child order, so enter fills them in the order
        // they appear in the dialog's layout.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(edits(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static void enter(Dialog dialog, String... texts) {
        List<EditText> fields = edits(dialog.getWindow().getDecorView());
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler finish before the test reads the settings
        // back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void useServer() {
        // The host and port are stored under the "ip" and "port" keys that NetUtil.GetAddress
        // reads, so requests reach the mock server.
        setting().edit().putString("ip", server.getHostName()).putInt("port", server.getPort()).commit();
    }

    /**
     * Draws the view into a bitmap of its own size and counts pixels that match the colour
     * exactly, so only pure colour counts.
     */
    private static int pixels(View view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void startShowsScreenAndAsksForStorage() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.oriInfoBox).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.type0Box).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivPrint).getVisibility());
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void addressDialogSavesIpAndPortAndEmptyFieldsKeepThem() {
        enter(pickSetting(0), "192.0.2.7", "8080");
        assertEquals("192.0.2.7", setting().getString("ip", ""));
        assertEquals(8080, setting().getInt("port", 0));
        enter(pickSetting(0), "", "");
        assertEquals("192.0.2.7", setting().getString("ip", ""));
        assertEquals(8080, setting().getInt("port", 0));
    }

    @Test
    public void registrationDialogSavesCodeAndEmptyEntryKeepsIt() {
        enter(pickSetting(1), "abc123");
        assertEquals("abc123", setting().getString("reg", ""));
        enter(pickSetting(1), "");
        assertEquals("abc123", setting().getString("reg", ""));
    }

    @Test
    public void textSizeIsStoredAndApplied() {
        // Settings item 3 opens the size list, and its item 2 maps to 18 sp in TextSizeUtil;
        // getTextSize returns pixels, hence the sp-to-px conversion for the comparison.
        pickSetting(3);
        pick(2);
        assertEquals(2, setting().getInt("size", 0));
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, activity.getResources().getDisplayMetrics());
        assertEquals(px, ((TextView) activity.findViewById(R.id.tvDevInfo0)).getTextSize(), 0.01);
    }

    @Test
    public void helpOpensHelpScreen() {
        pickSetting(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }

    @Test
    public void tappingDeviceInfoTogglesOneLineAndFullText() {
        TextView info = activity.findViewById(R.id.tvDevInfo0);
        // The box is made visible by hand because no snapshot was read, so the text lays out and
        // reports its line count; each click then flips between one line and all three.
        activity.findViewById(R.id.type0Box).setVisibility(View.VISIBLE);
        info.setText("line one\nline two\nline three");
        shadowOf(Looper.getMainLooper()).idle();
        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, info.getLineCount());
        info.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, info.getLineCount());
    }

    private void assertSnapshotShown() throws Exception {
        await(() -> activity.findViewById(R.id.type0Box).getVisibility() == View.VISIBLE);
        String info = ((TextView) activity.findViewById(R.id.tvDevInfo0)).getText().toString();
        for (String part : new String[]{"日期：2026-12-17", "时间：10:20:30", "设备：GA-500烟气分析仪",
                "序列号：SN20261217", "环境   温度:23.5℃   气压:101.2kPa", "电池   电量:86%"}) {
            assertTrue(info, info.contains(part));
        }
        ListView list0 = activity.findViewById(R.id.list0);
        // The fixture holds four channels, so list0 has four rows and row 3 is the last one.
        assertEquals(4, list0.getAdapter().getCount());
        View row = list0.getAdapter().getView(3, null, list0);
        assertEquals("氮氧化物", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("45 ppm", ((TextView) row.findViewById(R.id.tvValue)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivPrint).getVisibility());
    }

    @Test
    public void readOnceShowsTheSnapshot() throws Exception {
        server.enqueue(new MockResponse().setBody(deviceJson()));
        useServer();
        activity.findViewById(R.id.btn1).performClick();
        // takeRequest blocks until the request reaches the server; the sleep gives the reply time
        // to come back while the main looper is not being run.
        server.takeRequest();
        Thread.sleep(500);
        // The reply reaches nowData on the UI thread alone, never under a render in progress.
        assertEquals(null, get("nowData"));
        assertSnapshotShown();
    }

    @Test
    public void readOnceRetriesAFailedRequest() throws Exception {
        // The test expects an unparsable status line to make the first call fail; the well-formed
        // second reply must then be shown, and exactly two requests mean a single retry.
        server.enqueue(new MockResponse().setStatus("garbled"));
        server.enqueue(new MockResponse().setBody(deviceJson()));
        useServer();
        activity.findViewById(R.id.btn1).performClick();
        assertSnapshotShown();
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void readOnceWithoutAddressStaysUp() throws Exception {
        activity.findViewById(R.id.btn1).performClick();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.type0Box).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivPrint).getVisibility());
    }

    private void assertGatedToast(int message) {
        // Each of the three buttons must refuse with its own toast and open no dialog; the toast
        // is reset before each click so a stale message cannot pass the check.
        for (int id : new int[]{R.id.btn2, R.id.btn3, R.id.ivPrint}) {
            ShadowToast.reset();
            activity.findViewById(id).performClick();
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
            assertEquals(null, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void gatedJobsWithoutCodeSayNotRegistered() throws Exception {
        assertGatedToast(R.string.no_reg);
        // With a code saved but nowData still null the message must stay no_reg; wrong_reg is
        // expected only once a snapshot is loaded, as the next test shows.
        setting().edit().putString("reg", "0123456789abcdef0123456789abcdef").commit();
        assertGatedToast(R.string.no_reg);
    }

    @Test
    public void gatedJobsWithWrongCodeSayWrongCode() throws Exception {
        set("nowData", snapshot("10:20:30"));
        setting().edit().putString("reg", "0123456789abcdef0123456789abcdef").commit();
        assertGatedToast(R.string.wrong_reg);
    }

    @Test
    public void timedReadPollsUntilStopped() throws Exception {
        final String json = deviceJson();
        // A dispatcher answers every request with the fixture, whereas an enqueued response would
        // be used up after one reply.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(json);
            }
        });
        useServer();
        set("timeType", 0);
        // The method is called directly and btn2's label set by hand, standing in for a gated
        // start that passed its registration check.
        call("StartTimeWork");
        ((TextView) activity.findViewById(R.id.btn2)).setText(R.string.time_stop);
        await(() -> server.getRequestCount() >= 3);
        activity.findViewById(R.id.btn2).performClick();
        assertEquals(activity.getString(R.string.time_get), ((TextView) activity.findViewById(R.id.btn2)).getText().toString());
        // A request already in flight may still arrive, so the count is taken after a short pause
        // and must then stay the same for another 1.5 s.
        Thread.sleep(300);
        int stopped = server.getRequestCount();
        Thread.sleep(1500);
        assertEquals(stopped, server.getRequestCount());
    }

    @Test
    public void displayTypesShowTheHistory() throws Exception {
        // The snapshots are added newest first; row 0 of list1 must show the 10:00:10 snapshot
        // with its timestamp split over two lines.
        activity.allDatas.add(snapshot("10:00:10"));
        activity.allDatas.add(snapshot("10:00:05"));
        activity.allDatas.add(snapshot("10:00:00"));
        set("nowData", activity.allDatas.get(0));
        set("showType", 1);
        // showType 1 is the history list, 2 the chart and 3 the table; each setting is applied
        // through RefreshUI before its view is checked.
        call("RefreshUI");
        ListView list1 = activity.findViewById(R.id.list1);
        assertEquals(3, list1.getAdapter().getCount());
        View row = list1.getAdapter().getView(0, null, list1);
        assertEquals("2026-12-17\n10:00:10", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tvValue)).getText().toString().contains("氧气:20.9 %"));

        set("showType", 2);
        call("RefreshUI");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.type2Box).getVisibility());
        View chart = activity.findViewById(R.id.chart);
        // The chart is checked only by colour: both green and blue pixels must be drawn.
        assertTrue(pixels(chart, Color.GREEN) > 0 && pixels(chart, Color.BLUE) > 0);

        set("showType", 3);
        call("RefreshUI");
        shadowOf(Looper.getMainLooper()).idle();
        View table = activity.findViewById(R.id.table);
        assertEquals(View.VISIBLE, table.getVisibility());
        // In table mode list1 is hidden and the table must draw both blue and red.
        assertEquals(View.GONE, list1.getVisibility());
        assertTrue(pixels(table, Color.BLUE) > 0 && pixels(table, Color.RED) > 0);
    }

    private File[] exported() {
        // Matches names like data_123.csv in external storage; listFiles returns null for an
        // unreadable directory, which is treated here as no files.
        File[] files = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("data_\\d+\\.csv"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void exportWritesOneLinePerSnapshot() throws Exception {
        pickSetting(2);
        // An export with an empty history must write no file; after two snapshots are added, the
        // file must hold one line for each snapshot, in list order.
        pick(0);
        assertEquals(0, exported().length);
        activity.allDatas.add(snapshot("10:00:05"));
        activity.allDatas.add(snapshot("10:00:00"));
        pickSetting(2);
        pick(0);
        File file = exported()[0];
        assertEquals(Arrays.asList(
                "time 2026-12-17 10:00:05 氧气:20.9 % 一氧化碳:12 ppm 二氧化碳:3.4 % 氮氧化物:45 ppm ",
                "time 2026-12-17 10:00:00 氧气:20.9 % 一氧化碳:12 ppm 二氧化碳:3.4 % 氮氧化物:45 ppm "),
                Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        assertEquals(activity.getString(R.string.out_success) + ":" + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() throws Exception {
        activity.allDatas.add(snapshot("10:00:00"));
        pickSetting(2);
        pick(1);
        // Share must start ACTION_SEND with a content URI from the app's provider authority whose
        // last segment names the exported file.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.infoshow.provider", uri.getAuthority());
        assertEquals(exported()[0].getName(), uri.getLastPathSegment());
    }
}
