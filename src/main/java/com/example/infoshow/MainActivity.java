/*
 * Shows readings from a networked measuring device. Each read fetches JSON through NetUtil, and
 * ProcessDatas parses it on the UI thread into nowData, the latest snapshot; polled reads are also
 * prepended to allDatas, the newest-first history. Posting message 0 to handler then makes
 * RefreshUI draw one of three panels, chosen by showType: the latest channels as a list, the
 * history as a list or a SmartTable grid, or a line chart of four gas channels. Address,
 * registration code and text size live in the "setting" SharedPreferences. The view-type, polling
 * and print features compare the stored code with the device serial, so a successful first read
 * must set nowData before they open.
 */
package com.example.infoshow;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bin.david.form.core.SmartTable;
import com.bin.david.form.core.TableConfig;
import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.ArrayTableData;
import com.bin.david.form.utils.DensityUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves as the click listener for the buttons and icons wired in initView; onClick routes each
 * click by view id, and only the ids with a case do anything.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvSet;
    private RelativeLayout topBox;
    private Button btn1;
    private LinearLayout bottomBox;
    private TextView tvInfo;
    private Button btn2;
    private Button btn3;
    /**
     * Index of the active panel: 0 is the latest-channel list, 1 the history list, 2 the chart and
     * 3 the history table. It is also the preselected row of the type dialog.
     */
    private int showType = 0;
    private TextView tvComInfo;
    private ScrollView oriInfoBox;
    private TextView tvDevInfo0;
    private LinearLayout type0Box;
    private TextView tvDevInfo1;
    private LinearLayout type1Box;
    private TextView tvDevInfo2;
    private RelativeLayout type2Box;
    private ListView list0;
    private ListAdapter listAdapter;
    private ListView list1;
    private LineChart chart;
    private ChannelsAdapter channelsAdapter;
    /**
     * Stays null until the first successful parse. While it is null the print, view-type and
     * polling features show the no-registration toast instead of opening.
     */
    private DataBean nowData;
    private LinearLayout flagBox;
    private ImageView ivSet;
    /**
     * Index into both R.array.delay_array (dialog labels) and R.array.time_array (polling
     * intervals), so the two arrays must stay in the same order. It starts at 1, which is the row
     * preselected the first time.
     */
    private int timeType = 1;
    /**
     * Snapshot history with the newest at index 0; ProcessDatas prepends polled results, and
     * nothing in this class removes entries. The chart, table, history list and export all read
     * it.
     */
    List<DataBean> allDatas = new ArrayList<>();
    private ImageView ivPrint;
    private HorizontalScrollView flagBoxview;
    private SmartTable table;
    /**
     * Replaced with a freshly built object on every RefreshTable call.
     */
    ArrayTableData<String> tableData;
    /**
     * Null when no polling has been started, or after btn2 stops it; btn2 uses its isRunning flag
     * to choose between stopping and opening the interval dialog.
     */
    private FuncThread funcThread;
    /**
     * RefreshChart picks each line's color by its dataset index modulo this array's length, so the
     * four chart lines take the first four entries.
     */
    int[] colors = new int[]{Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
            -13676721, -16777088, -10185235,
            -11206753, -13726889, -2417, -7633330, -4598802,
            -3318692, -15935, -60269, -6737204, -1140224, -3316224, -16777077};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come before the visibility calls below, since every view field is null until
        // initView looks it up.
        initView();
        // All three panels start hidden and oriInfoBox stays visible until the first RefreshUI,
        // which hides oriInfoBox for good.
        type0Box.setVisibility(View.GONE);
        type1Box.setVisibility(View.GONE);
        type2Box.setVisibility(View.GONE);
        // Storage access is needed because the export writes its file to the external storage
        // root. The request runs if either storage permission is denied, and it also asks for
        // coarse location under request code 1000.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
        }
    }

    private void initView() {
        tvSet = findViewById(R.id.tvSet);
        topBox = findViewById(R.id.topBox);
        btn1 = findViewById(R.id.btn1);
        bottomBox = findViewById(R.id.bottomBox);
        tvInfo = findViewById(R.id.tvInfo);
        btn1.setOnClickListener(this);
        btn2 = findViewById(R.id.btn2);
        btn2.setOnClickListener(this);
        btn3 = findViewById(R.id.btn3);
        btn3.setOnClickListener(this);
        tvSet.setOnClickListener(this);
        tvComInfo = findViewById(R.id.tvComInfo);
        oriInfoBox = findViewById(R.id.oriInfoBox);
        tvDevInfo0 = findViewById(R.id.tvDevInfo0);
        type0Box = findViewById(R.id.type0Box);
        tvDevInfo1 = findViewById(R.id.tvDevInfo1);
        type1Box = findViewById(R.id.type1Box);
        tvDevInfo2 = findViewById(R.id.tvDevInfo2);
        type2Box = findViewById(R.id.type2Box);
        list0 = findViewById(R.id.list0);
        list1 = findViewById(R.id.list1);
        chart = findViewById(R.id.chart);
        chart.setOnClickListener(this);
        flagBox = findViewById(R.id.flagBox);
        flagBox.setOnClickListener(this);
        ivSet = findViewById(R.id.ivSet);
        ivSet.setOnClickListener(this);
        ivPrint = findViewById(R.id.ivPrint);
        ivPrint.setOnClickListener(this);
        flagBoxview = findViewById(R.id.flagBoxview);
        table = findViewById(R.id.table);
        // Header row gets a black background with white 13dp text, while body cells are styled by
        // the draw format in RefreshTable.
        BaseBackgroundFormat backgroundFormat = new BaseBackgroundFormat(Color.BLACK);
        table.getConfig().setColumnTitleBackground(backgroundFormat);
        FontStyle fontStyle = new FontStyle();
        fontStyle.setTextSize(DensityUtils.dp2px(this, 13));
        fontStyle.setTextColor(Color.WHITE);
        table.getConfig().setColumnTitleStyle(fontStyle); // 设置表头字体大小
        // Each tap toggles the header text: more than one line means it is currently expanded, so
        // it collapses to a single line, otherwise it expands. The two handlers below do the same
        // for the other panels.
        tvDevInfo0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvDevInfo0.getLineCount() > 1) {
                    tvDevInfo0.setSingleLine(true);
                } else {
                    tvDevInfo0.setSingleLine(false);
                }
            }
        });
        tvDevInfo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvDevInfo1.getLineCount() > 1) {
                    tvDevInfo1.setSingleLine(true);
                } else {
                    tvDevInfo1.setSingleLine(false);
                }
            }
        });
        tvDevInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvDevInfo2.getLineCount() > 1) {
                    tvDevInfo2.setSingleLine(true);
                } else {
                    tvDevInfo2.setSingleLine(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSet:
                ShowSetDialog();
                break;
            case R.id.btn1:
                //读取数据
                Log.e("roc-add", NetUtil.GetAddress(this));
                // A single read: on failure it logs the error and retries once with the address
                // fetched again, and a failure of the retry is silently ignored. Success sets
                // showType to 0 and passes autoFlag false, so the result shows in the
                // latest-channel panel but is not added to the history.
                NetUtil.TransDatas(NetUtil.GetAddress(this), null, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            Log.e("roc", e.getMessage());
                            NetUtil.TransDatas(NetUtil.GetAddress(MainActivity.this), null, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, final Response response) throws IOException {
                                    // Reads the whole body as text; the OkHttp body can be
                                    // consumed only once.
                                    String data = response.body().string();
                                    // On the retry path message 0 is posted before parsing, so
                                    // RefreshUI can run once with the previous nowData before
                                    // ProcessDatas posts its own refresh.
                                    handler.sendEmptyMessage(0);
                                    showType = 0;
                                    ProcessDatas(data, false);
                                }
                            });
                        } catch (Exception ex) {
                            Log.e("roc", ex.getMessage());
                        }

                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        String data = response.body().string();
                        showType = 0;
                        ProcessDatas(data, false);
                    }
                });
                break;
            case R.id.btn2:
                // Stopping clears the volatile flag so the polling loop exits after its current
                // pass, and drops the reference so the next start builds a new thread.
                if (funcThread != null && funcThread.isRunning) {
                    funcThread.isRunning = false;
                    funcThread = null;
                    btn2.setText(R.string.time_get);
                } else {
                    ShowDelayDialog();
                }
                break;
            case R.id.btn3:
                ShowTypeDialog();
                break;
            case R.id.ivPrint:
                // Printing needs both a snapshot and a stored code; the code is checked against
                // the device serial, turned into text by appending an empty string.
                SharedPreferences setPre = getSharedPreferences("setting", MODE_PRIVATE);
                String reg = setPre.getString("reg", "");
                if (nowData == null || TextUtils.isEmpty(reg)) {
                    ShowToast(getString(R.string.no_reg));
                } else {
                    if (MD5Util.CheckRegCode(reg, nowData.getDevice().getSerial() + "")) {
                        Go2Print();
                    } else {
                        ShowToast(getString(R.string.wrong_reg));
                    }
                }
                break;
        }
    }

    /**
     * Guarded the same way as printing. Picking a row only sets showType and redraws from data
     * already held; no request is made.
     */
    private void ShowTypeDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String reg = sharedPreferences.getString("reg", "");
        if (nowData == null || TextUtils.isEmpty(reg)) {
            ShowToast(getString(R.string.no_reg));
        } else {
            if (MD5Util.CheckRegCode(reg, nowData.getDevice().getSerial() + "")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.set);
                builder.setSingleChoiceItems(getResources().getStringArray(R.array.type_array),
                        showType, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                showType = i;
                                RefreshUI();
                            }
                        }).show();
            } else {
                ShowToast(getString(R.string.wrong_reg));
            }
        }
    }

    /**
     * Guarded the same way as printing. Picking an interval stores its index, starts polling at
     * once and relabels btn2 as the stop action.
     */
    private void ShowDelayDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        String reg = sharedPreferences.getString("reg", "");
        if (nowData == null || TextUtils.isEmpty(reg)) {
            ShowToast(getString(R.string.no_reg));
        } else {
            if (MD5Util.CheckRegCode(reg, nowData.getDevice().getSerial() + "")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.set);
                builder.setSingleChoiceItems(getResources().getStringArray(R.array.delay_array),
                        timeType, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                timeType = i;
                                StartTimeWork();
                                btn2.setText(R.string.time_stop);
                            }
                        }).show();
            } else {
                ShowToast(getString(R.string.wrong_reg));
            }
        }
    }

    /**
     * Not guarded by the registration code. The chosen index is stored under "size" with commit,
     * and RefreshUI then reapplies the text size to the three header views.
     */
    private void ShowSizeDialog() {
        final SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.size_array),
                sharedPreferences.getInt("size", 0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("size", i);
                        editor.commit();
                        RefreshUI();
                    }
                }).show();
    }

    /**
     * Opens with no row preselected (-1). Row 0 only writes the export file; row 1 writes it and
     * then offers it to other apps. Both return without feedback when the history is empty.
     */
    private void ShowShareDialog() {
        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.share_array),
                -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (i == 0) {
                            if (allDatas.isEmpty()) {
                                return;
                            }
                            // Builds one text line per snapshot, newest first as in allDatas. A
                            // timestamp "xTy" becomes "time x y ", followed for each channel by
                            // "description:" + every value's description + unit name, all
                            // separated by spaces.
                            List<String> datas = new ArrayList<>(allDatas.size());
                            for (int kk = 0; kk < allDatas.size(); kk++) {
                                DataBean datBean = allDatas.get(kk);
                                String data = "time " + datBean.getTimeStamp().replace("T", " ") + " ";
                                for (int j = 0; j < datBean.getChannels().size(); j++) {
                                    String values = "";
                                    for (int k = 0; k < allDatas.get(kk).getChannels().get(j).getValues().size(); k++) {
                                        values = values + allDatas.get(kk).getChannels().get(j).getValues().get(k).getDescription() + " ";
                                    }
                                    data = data + allDatas.get(kk).getChannels().get(j).getType().getDescription() + ":" +
                                            values +
                                            allDatas.get(kk).getChannels().get(j).getUnit().getName() + " ";
                                }
                                datas.add(data);
                            }
                            // The current time in milliseconds goes into the file name, so each
                            // export creates a new file in the external storage root.
                            String out = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data_" + System.currentTimeMillis() + ".csv";
                            ShareUtil.exportCsv(out, datas);
                            ShowToast(getString(R.string.out_success) + ":" + out);
                        } else if (i == 1) {
                            if (allDatas.isEmpty()) {
                                return;
                            }
                            List<String> datas = new ArrayList<>(allDatas.size());
                            for (int kk = 0; kk < allDatas.size(); kk++) {
                                DataBean datBean = allDatas.get(kk);
                                // Same loop as row 0 except for separators: the first channel
                                // follows the timestamp with no space, and channels are separated
                                // by four spaces instead of one.
                                String data = "time " + datBean.getTimeStamp().replace("T", " ");
                                for (int j = 0; j < datBean.getChannels().size(); j++) {
                                    String values = "";
                                    for (int k = 0; k < allDatas.get(kk).getChannels().get(j).getValues().size(); k++) {
                                        values = values + allDatas.get(kk).getChannels().get(j).getValues().get(k).getDescription() + " ";
                                    }
                                    data = data + allDatas.get(kk).getChannels().get(j).getType().getDescription() + ":" +
                                            values +
                                            allDatas.get(kk).getChannels().get(j).getUnit().getName() + "    ";
                                }
                                datas.add(data);
                            }
                            String out = Environment.getExternalStorageDirectory().getAbsolutePath() + "/data_" + System.currentTimeMillis() + ".csv";
                            ShareUtil.exportCsv(out, datas);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                try {
                                    uri = FileProvider.getUriForFile(MainActivity.this, "com.example.infoshow.provider", new File(out));
                                } catch (Exception ex) {
                                    return;
                                }
                            } else {
                                uri = Uri.fromFile(new File(out));
                            }
                            // The wildcard type lets any app that accepts ACTION_SEND take the
                            // stream; no chooser is built.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("*/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(intent);
                        }
                    }
                }).show();
    }

    /**
     * Reuses funcThread if one is held; since btn2's stop path nulls the field, a start after a
     * stop always gets a new thread.
     */
    private void StartTimeWork() {
        if (funcThread == null) {
            funcThread = new FuncThread();
        }
        funcThread.isRunning = true;
        funcThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (funcThread != null) {
            funcThread.isRunning = false;
            funcThread = null;
        }
    }

    /**
     * Builds the text sent to the printer: the device header from GetDevInfo, the list title, then
     * one line per channel as "type name:first value unit". It returns an empty string while
     * nowData is null, and Go2Print then opens nothing.
     */
    private String GetPrintStr() {
        StringBuilder builder = new StringBuilder();
        if (nowData != null) {
            builder.append(GetDevInfo() + "\n");
            builder.append(getString(R.string.data_list_flag) + "\n");
            for (int k = 0; k < nowData.getChannels().size(); k++) {
                builder.append(nowData.getChannels().get(k).getType().getName() + ":"
                        + nowData.getChannels().get(k).getValues().get(0).getDescription() + " " +
                        nowData.getChannels().get(k).getUnit().getName() + "\n");
            }
        }
        return builder.toString();
    }

    /**
     * Polling loop: each pass compares the elapsed time with time_array[timeType] in milliseconds.
     * lastTime starts at 0, so the first request goes out on the first pass. Because timeType is
     * read on every pass, choosing a new interval applies without restarting the thread.
     */
    private class FuncThread extends Thread {
        /**
         * Volatile so that a write from the UI thread in btn2 or onDestroy is seen by the loop on
         * its next check.
         */
        private volatile boolean isRunning = true;
        private long lastTime;

        @Override
        public void run() {
            while (isRunning) {
                // For example, an entry of 5000 allows at most one request every 5000 ms; the
                // resource array is looked up again on every pass.
                if (System.currentTimeMillis() - lastTime >= getResources().getIntArray(R.array.time_array)[timeType]) {
                    lastTime = System.currentTimeMillis();
                    // Same single-retry pattern as btn1, but autoFlag is true, so results go into
                    // the history, and only if the registration check in ProcessDatas passes.
                    NetUtil.TransDatas(NetUtil.GetAddress(MainActivity.this), null, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            try {
                                Log.e("roc", e.getMessage());
                                NetUtil.TransDatas(NetUtil.GetAddress(MainActivity.this), null, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, final Response response) throws IOException {
                                        String data = response.body().string();
                                        ProcessDatas(data, true);
                                    }
                                });
                            } catch (Exception ex) {
                                Log.e("roc", ex.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(Call call, final Response response) throws IOException {
                            String data = response.body().string();
                            ProcessDatas(data, true);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs on the UI thread from the handler and the dialogs; synchronized on the activity, the
     * same lock RefreshTable takes. The text size is reapplied before drawing. With showType 0 and
     * no snapshot, no branch runs and the panels keep their previous visibility.
     */
    private synchronized void RefreshUI() {
        oriInfoBox.setVisibility(View.GONE);
        TextSizeUtil.RefreshTextSize(tvDevInfo0, this);
        TextSizeUtil.RefreshTextSize(tvDevInfo1, this);
        TextSizeUtil.RefreshTextSize(tvDevInfo2, this);

        if (showType == 0 && nowData != null) {
            type0Box.setVisibility(View.VISIBLE);
            type1Box.setVisibility(View.GONE);
            type2Box.setVisibility(View.GONE);
            tvDevInfo0.setText(GetDevInfo());
            tvDevInfo0.append("\n");
            tvDevInfo0.append(getString(R.string.data_list_flag));
            // A new adapter is built on every refresh, holding only the latest snapshot's
            // channels.
            channelsAdapter = new ChannelsAdapter(this);
            channelsAdapter.setAllDatas(nowData.getChannels());
            list0.setAdapter(channelsAdapter);
        } else if (showType == 1 || showType == 3) {
            type1Box.setVisibility(View.VISIBLE);
            type0Box.setVisibility(View.GONE);
            type2Box.setVisibility(View.GONE);
            tvDevInfo1.setText(GetDevInfo());
            if (showType == 1) {
                list1.setVisibility(View.VISIBLE);
                table.setVisibility(View.GONE);
                tvDevInfo1.append("\n" +
                        getString(R.string.data_list_flag));
                // The history list is given allDatas itself, newest first, and rebuilt on each
                // refresh.
                listAdapter = new ListAdapter(this);
                listAdapter.setAllDatas(allDatas);
                list1.setAdapter(listAdapter);
            } else if (showType == 3) {
                list1.setVisibility(View.GONE);
                table.setVisibility(View.VISIBLE);
                // A failure while building the table is only logged, so the rest of the refresh,
                // including the print icon update, still runs.
                try {
                    RefreshTable();
                } catch (Exception ex) {
                    Log.e("roc-table-err:", ex.getMessage());
                }
            }
        } else if (showType == 2) {
            type2Box.setVisibility(View.VISIBLE);
            type1Box.setVisibility(View.GONE);
            type0Box.setVisibility(View.GONE);
            tvDevInfo2.setText(GetDevInfo());
            try {
                // Chart errors are printed and ignored for the same reason.
                RefreshChart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The print icon shows only when there is a snapshot to print.
        if (nowData != null) {
            ivPrint.setVisibility(View.VISIBLE);
        } else {
            ivPrint.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nowData != null) {
            ivPrint.setVisibility(View.VISIBLE);
        } else {
            ivPrint.setVisibility(View.GONE);
        }
    }

    /**
     * Plots the history as four lines whose labels are matched against each channel's type name;
     * channels with other names are ignored. Does nothing when the history is empty, leaving the
     * previous chart in place.
     */
    private void RefreshChart() {
        if (allDatas.isEmpty()) {
            return;
        }
        String[] labels = {"O2", "CO", "CO2", "NOx"};
        Map<String, List<Double>> showData = new HashMap<>();
        showData.put(labels[0], new ArrayList<Double>());
        showData.put(labels[1], new ArrayList<Double>());
        showData.put(labels[2], new ArrayList<Double>());
        showData.put(labels[3], new ArrayList<Double>());
        // Walks the history from the end, so each series runs oldest to newest from left to right.
        for (int mm = allDatas.size() - 1; mm >= 0; mm--) {
            for (int k = 0; k < allDatas.get(mm).getChannels().size(); k++) {
                String typeName = allDatas.get(mm).getChannels().get(k).getType().getName();
                if (showData.containsKey(typeName)) {
                    try {
                        // Only the first value of a channel is plotted. Its description is parsed
                        // as a number, and text that does not parse, or a channel with no values,
                        // adds 0 instead.
                        showData.get(typeName).add(Double.valueOf(allDatas.get(mm).getChannels().get(k).getValues().get(0).getDescription()));
                    } catch (Exception ex) {
                        showData.get(typeName).add(0d);
                    }
                }
            }
        }
        // A label short of snapshots is padded with zeros to one value per snapshot, so all four
        // lines are always drawn.
        for (int j = 0; j < labels.length; j++) {
            if (showData.get(labels[j]).size() == 0 || showData.get(labels[j]).size() < allDatas.size()) {
                for (int k = showData.get(labels[j]).size(); k < allDatas.size(); k++) {
                    showData.get(labels[j]).add(0d);
                }
            }
        }
        LineData lineData = new LineData();
        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.RED);
        rightAxis.setDrawGridLines(true);
        rightAxis.setDrawZeroLine(true);
        rightAxis.setGranularityEnabled(true);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(ColorTemplate.getHoloBlue());
        leftAxis.setDrawGridLines(true);
        leftAxis.setGranularityEnabled(true);
        leftAxis.setEnabled(true);
        XAxis xAxis = chart.getXAxis();
        // Time labels are built in the same oldest-first order, so label i belongs to entry x = i.
        // A timestamp without 'T' throws and its label is skipped.
        List<String> times = new ArrayList<>(allDatas.size());
        for (int mm = allDatas.size() - 1; mm >= 0; mm--) {
            try {
                times.add(allDatas.get(mm).getTimeStamp().split("T")[1]);
            } catch (Exception e) {
            }
        }
        xAxis.setValueFormatter(new IndexAxisValueFormatter(times));
        // A granularity of 5 keeps labels at least five indexes apart, and the -40 degree rotation
        // keeps long time strings from overlapping.
        xAxis.setGranularity(5f);
        xAxis.setLabelRotationAngle(-40);
        for (int j = 0; j < labels.length; j++) {
            List<Entry> entries = new ArrayList<>();
            for (int k = 0; k < showData.get(labels[j]).size(); k++) {
                try {
                    // The x value is the entry's position in its series, which the formatter maps
                    // to a time label.
                    entries.add(new Entry(k, (float) showData.get(labels[j]).get(k).doubleValue()));
                } catch (Exception e) {
                    break;
                }
            }
            LineDataSet lineDataSet = new LineDataSet(entries, labels[j]);
            lineDataSet.setDrawCircles(false);
            // With four labels this gives black, red, green and blue in label order.
            lineDataSet.setColor(colors[j % colors.length]);
            lineDataSet.setDrawValues(false);
            // Even-indexed labels (O2, CO2) use the left axis and odd ones (CO, NOx) the right, so
            // gases with different ranges can each scale to their own axis.
            if (j % 2 == 0) {
                lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            } else {
                lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
            }
            lineData.addDataSet(lineDataSet);
        }
        // An empty description hides the chart's default corner text.
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // setData replaces the previous datasets; invalidate redraws the view.
        chart.setData(lineData);
        chart.invalidate();
    }

    /**
     * Builds a grid with one time column and one column per channel. Unlike the chart, rows follow
     * allDatas order, so the newest snapshot is the top row. Each cell holds the first value's
     * description text.
     */
    private synchronized void RefreshTable() {
        if (allDatas.isEmpty()) {
            return;
        }
        // Column headers come from the newest snapshot's channels. An older snapshot with more
        // channels would write past cells. That exception is caught by RefreshUI, not here.
        String[] columnNames = new String[allDatas.get(0).getChannels().size() + 1];
        // Column 0 gets the fixed time header; any other column is titled "description(unit)", so
        // a channel described as X with unit Y gives "X(Y)".
        for (int k = 0; k < columnNames.length; k++) {
            if (k == 0) {
                columnNames[k] = "时间";
            } else {
                columnNames[k] = allDatas.get(0).getChannels().get(k - 1).getType().getDescription() +
                        "(" +
                        allDatas.get(0).getChannels().get(k - 1).getUnit().getName() +
                        ")";
            }
        }
        // Indexed as [column][row]: for example, 3 channels and 10 snapshots make a 4 by 10 array.
        // Cells that a snapshot with fewer channels does not fill stay null.
        String[][] cells = new String[columnNames.length][allDatas.size()];
        for (int k = 0; k < allDatas.size(); k++) {
            DataBean dataBean = allDatas.get(k);
            // Keeps only the part after 'T', the time of day.
            cells[0][k] = dataBean.getTimeStamp().split("T")[1];
            for (int m = 0; m < dataBean.getChannels().size(); m++) {
                cells[m + 1][k] = dataBean.getChannels().get(m).getValues().get(0).getDescription();
            }
        }
        try {
            // Every column is measured at a fixed 10dp width and every row at 30dp. The time
            // column is drawn blue and the value columns red, with 20px text centred in the cell.
            tableData = ArrayTableData.create(getString(R.string.data_list_flag), columnNames, cells,
                    new IDrawFormat<String>() {
                        @Override
                        public int measureWidth(Column<String> column, int i, TableConfig tableConfig) {
                            return DensityUtils.dp2px(MainActivity.this, 10);
                        }

                        @Override
                        public int measureHeight(Column<String> column, int i, TableConfig tableConfig) {
                            return DensityUtils.dp2px(MainActivity.this, 30);
                        }

                        @Override
                        public void draw(Canvas canvas, Rect rect, CellInfo<String> cellInfo, TableConfig tableConfig) {
                            Paint paint = tableConfig.getPaint();
                            if (cellInfo.col == 0) {
                                paint.setColor(Color.BLUE);
                            } else {
                                paint.setColor(Color.RED);
                            }
                            paint.setTextSize(20f);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setTextAlign(Paint.Align.CENTER);
                            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                            float ftop = fontMetrics.top;
                            float fbottom = fontMetrics.bottom;
                            // Font top is negative and bottom positive, so subtracting their half
                            // sum places the text's vertical middle at the cell centre. For
                            // example top -20, bottom 5 and centre 50 give 50 + 10 - 2.5 = 57.5,
                            // cast to a baseline of 57.
                            int baseLineY = (int) (rect.centerY() - ftop / 2 - fbottom / 2);
                            canvas.drawText(cellInfo.value, rect.centerX(), baseLineY, paint);
                        }
                    });
            // Pins the time column so it stays visible while the table scrolls sideways.
            tableData.getArrayColumns().get(0).setFixed(true);
            table.setTableData(tableData);
            table.invalidate();
        } catch (ConcurrentModificationException e) {
            Log.e("roc-table-err2:", e.getMessage());
        }
    }

    /**
     * Created as the activity is built on the main thread, so it is bound to the main looper and
     * handleMessage runs there. Message 0, posted by ProcessDatas and btn1's retry, is the only
     * one handled.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                RefreshUI();
            }
        }
    };

    /**
     * Parses the JSON twice, so nowData and the entry stored in history are separate objects.
     * Polled data (autoFlag true) is kept only when a stored registration code matches the device
     * serial. With no code it is dropped and nothing refreshes. Single reads (autoFlag false)
     * refresh the screen but never enter the history. A parse error or a missing device is logged
     * and ignored. The work runs on the UI thread, so nowData, allDatas and the toast are touched
     * only there, never under a render in progress.
     */
    private void ProcessDatas(final String datas, final boolean autoFlag) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //json to obj, refresh ui
                try {
                    Gson gson = new Gson();
                    nowData = gson.fromJson(datas, DataBean.class);
                    DataBean dataBean = gson.fromJson(datas, DataBean.class);
                    SharedPreferences setPre = getSharedPreferences("setting", MODE_PRIVATE);
                    String reg = setPre.getString("reg", "");
                    // An empty stored code with a polled result falls through both branches, which
                    // is how a polled result is dropped without a refresh.
                    if (!TextUtils.isEmpty(reg) && autoFlag) {
                        if (MD5Util.CheckRegCode(reg, nowData.getDevice().getSerial() + "")) {
                            allDatas.add(0, dataBean);
                            handler.sendEmptyMessage(0);
                        } else {
                            // A code that does not match shows this toast again for every polled
                            // response until polling stops or the code is changed.
                            ShowToast(getString(R.string.wrong_reg));
                        }
                    } else if (!autoFlag) {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Menu rows are handled by index: 0 edits the address, 1 the registration code, 2 opens export
     * and share, 3 text size, 4 the help screen and 5 ends the process.
     */
    private void ShowSetDialog() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.set);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.set_array), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    final SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.set);
                    LinearLayout ll = new LinearLayout(MainActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);
                    final EditText et1 = new EditText(MainActivity.this); //输入框
                    et1.setHint("请输入IP");
                    et1.setText(sharedPreferences.getString("ip", ""));
                    final EditText et2 = new EditText(MainActivity.this);
                    et2.setHint("请输入端口");
                    // An unset port shows the default 55000, while a stored 0 shows an empty
                    // field.
                    et2.setText(sharedPreferences.getInt("port", 55000) == 0 ? "" : sharedPreferences.getInt("port", 55000) + "");
                    et2.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ll.addView(et1);
                    ll.addView(et2);
                    builder.setView(ll);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            String ip = et1.getText().toString();
                            // An empty field leaves the stored value unchanged, so neither entry
                            // can be cleared from here. The port field accepts only digits through
                            // its number input type.
                            if (!TextUtils.isEmpty(ip)) {
                                editor.putString("ip", ip);
                            }
                            String port = et2.getText().toString();
                            if (!TextUtils.isEmpty(port)) {
                                editor.putInt("port", Integer.valueOf(port));
                            }
                            // commit writes synchronously, so the new values are stored before the
                            // dialog closes.
                            editor.commit();
                        }
                    }).setNegativeButton("取消", null).show();
                } else if (which == 1) {
                    final SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("注册码设置");
                    final EditText et1 = new EditText(MainActivity.this); //输入框
                    et1.setHint("请输入注册码");
                    et1.setText(sharedPreferences.getString("reg", ""));
                    builder.setView(et1);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SharedPreferences sharedPreferences = getSharedPreferences("setting", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            String reg = et1.getText().toString();
                            // As with the address, an empty entry keeps the old code rather than
                            // removing it.
                            if (!TextUtils.isEmpty(reg)) {
                                editor.putString("reg", reg);
                            }
                            editor.commit();
                        }
                    }).setNegativeButton("取消", null).show();
                } else if (which == 2) {
                    ShowShareDialog();
                } else if (which == 3) {
                    ShowSizeDialog();
                } else if (which == 4) {
                    startActivity(new Intent(MainActivity.this, HelpActivity.class));
                } else if (which == 5) {
                    // Ends the whole process at once without finishing the activity, so onDestroy
                    // does not run first.
                    System.exit(0);
                }
            }
        }).show();
    }

    /**
     * Uses the activity as context, so it can be called from any of the dialog listeners above.
     */
    private void ShowToast(String data) {
        Toast.makeText(MainActivity.this, data, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the header shown above every panel and on the printout. A timestamp "xTy" puts x
     * after headers[0] and y after headers[1], then the device name and serial follow on the next
     * line. Each property then adds its description and its name:description pairs, three spaces
     * apart, all on one line. It returns an empty string while nowData is null.
     */
    private String GetDevInfo() {
        if (nowData == null) {
            return "";
        }
        String[] headers = getResources().getStringArray(R.array.dev_info_array);
        StringBuilder builder = new StringBuilder();
        builder.append(headers[0]);
        builder.append(nowData.getTimeStamp().split("T")[0] + " ");
        builder.append(headers[1]);
        builder.append(nowData.getTimeStamp().split("T")[1] + "\n");
        builder.append(headers[2]);
        builder.append(nowData.getDevice().getName() + " ");
        builder.append(headers[3]);
        builder.append(nowData.getDevice().getSerial() + "\n");
        for (int k = 0; k < nowData.getProperties().size(); k++) {
            builder.append(nowData.getProperties().get(k).getDescription() + "   ");
            for (int kk = 0; kk < nowData.getProperties().get(k).getValues().size(); kk++) {
                builder.append(nowData.getProperties().get(k).getValues().get(kk).getName() + ":" +
                        nowData.getProperties().get(k).getValues().get(kk).getDescription() + "   ");
            }
        }
        return builder.toString();

    }

    /**
     * The printable text travels to BtPrinterActivity as the "info" extra; nothing is started when
     * the text is empty.
     */
    private void Go2Print() {
        String printStr = GetPrintStr();
        if (!TextUtils.isEmpty(printStr)) {
            Intent intent = new Intent(MainActivity.this, BtPrinterActivity.class);
            intent.putExtra("info", printStr);
            startActivity(intent);
        }
    }
}
