/*
 * Stand-in for the native logger of the IM's long-link library (Mars Xlog), which is not served:
 * appenderOpen opens a plain text log file in the log folder the caller names, logD appends a
 * line to it and, with the console log open, prints the line too.
 */
package com.tencent.mars.xlog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Xlog {
    private static Writer writer;
    private static boolean console;

    /**
     * level, mode, cacheDays and pubKey have no use here; the file is logDir/namePrefix_yyyyMMdd.xlog.
     */
    public static synchronized void appenderOpen(int level, int mode, String cacheDir, String logDir, String namePrefix,
                                                 int cacheDays, String pubKey) {
        try {
            new File(cacheDir).mkdirs();
            File dir = new File(logDir);
            dir.mkdirs();
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            if (writer != null) {
                writer.close();
            }
            // Lines are written as plain text with no level filter, where Mars' logger writes a
            // compressed format that must be decoded to read.
            writer = new FileWriter(new File(dir, namePrefix + "_" + day + ".xlog"), true);
        } catch (IOException e) {
            writer = null;
        }
    }

    public static void setConsoleLogOpen(boolean open) {
        console = open;
    }

    public void logD(String tag, String fileName, String funcName, int line, int pid, long tid, long mainTid, String log) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " D/" + tag + " ["
                + pid + "," + tid + "][" + fileName + ":" + line + ", " + funcName + "] " + log;
        synchronized (Xlog.class) {
            if (writer != null) {
                try {
                    writer.write(text + "\n");
                    writer.flush();
                } catch (IOException ignored) {
                    // a full disk loses the line, as the native logger would
                }
            }
        }
        if (console) {
            System.out.println("xlog " + text);
        }
    }
}
