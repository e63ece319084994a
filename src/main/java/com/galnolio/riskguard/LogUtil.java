/*
 * Writes a string, or a throwable's stack trace, to the Android log under a tag built from
 * "Controller ", splitting long text into 4000-character pieces. logMessage passes its text to a
 * native call instead of the Android log.
 */
package com.galnolio.riskguard;

import android.util.Log;

import com.bangcle.andJni.JniLib1623898157;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil {

    public static void log(int priority, String tag, Object message) {
        String name = "Controller ";
        if (tag != null) {
            // With tag "Net" the name becomes "Controller .Net", keeping the prefix's trailing
            // space.
            name = String.format("%s.%s", name, tag);
        }
        // Names longer than 23 characters are cut to their first 23.
        if (name.length() > 23) {
            name = name.substring(0, 23);
        }

        String text = null;
        if ((message instanceof String)) {
            text = (String) message;
        } else if (message instanceof Throwable) {
            Throwable e = (Throwable) message;
            StringWriter w = new StringWriter();
            e.printStackTrace(new PrintWriter(w));
            text = w.getBuffer().toString();
        }
        // A null message, or one of any other type, logs nothing.
        if (text == null)
            return;

        // Text of exactly 4000 characters goes through the loop as a single piece.
        if (text.length() < 4000) {
            Log.println(priority, name, text);
        } else {
            // long messages are written in chunks of 4000 characters
            int i = 0;
            int offset = 0;
            do {
                // For 9000 characters the pieces span 0–4000, 4000–8000 and 8000–9000.
                i = offset + 4000;
                if (i >= text.length()) {
                    i = text.length();
                }

                String part = text.substring(offset, i);
                Log.println(priority, name, part);

                offset = i;
            } while (offset < text.length());
        }
    }

    public static void logMessage(String text) {
        JniLib1623898157.cV(text, 27);
    }
}
