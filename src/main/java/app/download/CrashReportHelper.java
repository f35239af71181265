/*
 * Sets up crash reporting so that reports upload only from the app's main process. initCrashReport
 * gets the current process name from readProcessName and compares it with the package name before
 * it starts the reporter.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class CrashReportHelper {

    /**
     * Reads the first line of /proc/<pid>/cmdline. trim() also strips the trailing NUL characters
     * the kernel uses as separators, since they are at or below the space character. Any Throwable
     * gives null.
     */
    public static String readProcessName(int pId) {
        BufferedReader cmdlineReader = null;
        try {
            cmdlineReader = new BufferedReader(new FileReader("/proc/" + pId + "/cmdline"));
            String processName = cmdlineReader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (cmdlineReader != null) {
                    cmdlineReader.close();
                    cmdlineReader = null;
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public static void initCrashReport(Context context) {
        String packageName = context.getPackageName();
        String processName = readProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Uploads are on for the main process, whose name equals the package name, and also when
        // the name could not be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        // The reporter's start is put off by 40000 ms, that is 40 seconds.
        strategy.setAppReportDelay(40000);
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false, strategy);
    }
}
