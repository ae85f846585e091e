package cn.net.allario.android.appsdk.open.helper;

import android.content.Context;
import android.os.Environment;

import cn.net.allario.android.appsdk.nfc.FileLogger;
import cn.net.allario.android.appsdk.util.DeviceUtils2;

import java.io.File;

/**
 * Static front over one shared FileLogger. Every method uses the same instance, and Init decides
 * enabled for all of them.
 */
public class FileHelper {
    private static FileLogger baseFileHelper = new FileLogger();

    // Sets up jft/, jft/database, jft/log and jft/download on external storage
    public static void Init(Context context) {
        FileLogger baseFileHelper = FileHelper.baseFileHelper;
        // Cleared first, so a missing card or a failed mkdirs makes the three path getters return
        // empty strings, not stale paths.
        baseFileHelper.enabled = false;
        if (DeviceUtils2.isSdCardMounted()) {
            String sdRoot = Environment.getExternalStorageDirectory().getPath() + File.separator;
            baseFileHelper.rootDir = sdRoot + "jft" + File.separator;
            File file = new File(baseFileHelper.rootDir);
            if (file.exists() || file.mkdirs()) {
                new StringBuilder("SD_JFT_PATH = ").append(baseFileHelper.rootDir);
                // enabled turns true once jft/ exists, even if a subfolder later fails. The nested
                // checks stop at the first empty result and leave the later paths unset.
                baseFileHelper.enabled = true;
                String databaseDir = baseFileHelper.ensureDirectory("database");
                if (!databaseDir.isEmpty()) {
                    baseFileHelper.secondaryDir = databaseDir;
                    new StringBuilder("SD_JFTDB_PATH = ").append(baseFileHelper.secondaryDir);
                    String logDir = baseFileHelper.ensureDirectory("log");
                    if (!logDir.isEmpty()) {
                        baseFileHelper.logDir = logDir;
                        new StringBuilder("SD_JFTLOG_PATH = ").append(baseFileHelper.logDir);
                        String downloadDir = baseFileHelper.ensureDirectory("download");
                        if (!downloadDir.isEmpty()) {
                            baseFileHelper.tertiaryDir = downloadDir;
                            new StringBuilder("SD_JFTDOWNLOAD_PATH = ").append(baseFileHelper.tertiaryDir);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the getters, this does not check enabled.
     */
    public static String createDir(final String dirName) {
        return baseFileHelper.ensureDirectory(dirName);
    }

    // 0: storage not ready, 1: file missing (a wrong-sized file is deleted), 2: file complete
    public static int checkDownloadFile(final String key, final int size) {
        FileLogger baseFileHelper = FileHelper.baseFileHelper;
        int state;
        if (baseFileHelper.enabled) {
            File file = new File(baseFileHelper.tertiaryDir, key);
            if (file.exists()) {
                // length() is a long compared with the int size. A size of 0 matches an empty
                // file.
                if (file.length() == size) {
                    return 2;
                }
                // The delete result is ignored, so 1 is returned even if removal failed.
                file.delete();
            }
            state = 1;
        } else {
            state = 0;
        }
        return state;
    }

    public static String getDownloadPath() {
        FileLogger baseFileHelper = FileHelper.baseFileHelper;
        return baseFileHelper.enabled ? baseFileHelper.tertiaryDir : "";
    }
    public static String getDatabasePath() {
        FileLogger baseFileHelper = FileHelper.baseFileHelper;
        return baseFileHelper.enabled ? baseFileHelper.secondaryDir : "";
    }
    public static String getLogPath() {
        FileLogger baseFileHelper = FileHelper.baseFileHelper;
        return baseFileHelper.enabled ? baseFileHelper.logDir : "";
    }

    /**
     * Both methods are static synchronized on FileHelper, so calls through them never overlap.
     */
    public static synchronized void writeText(final String text) { baseFileHelper.logLine(text); }
    public static synchronized boolean writeExceptionText(final String filepath, final String msg) { return baseFileHelper.appendToFile(filepath, msg); }
}
