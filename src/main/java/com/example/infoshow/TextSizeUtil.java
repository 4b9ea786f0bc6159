package com.example.infoshow;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class TextSizeUtil {
    /**
     * Text size in sp for each item of size_array.
     */
    private static final int[] SIZES = {14, 16, 18, 22};

    /**
     * Applies the size picked in the size dialog ("size" in "setting").
     */
    public static void RefreshTextSize(TextView textView, Context context) {
        int size = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("size", 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, SIZES[size]);
    }
}
