/*
 * Writes a list of strings to the file at path as UTF-8 text, appending "\n" after each one,
 * including the last. An IOException while opening, writing or closing the file is only logged, so
 * the caller gets no sign of the failure.
 */
package com.example.infoshow;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ShareUtil {
    /**
     * Writes the lines to the file at path, one a line.
     */
    public static void exportCsv(String path, List<String> lines) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            Log.e("roc-export", e.toString());
        }
    }
}
