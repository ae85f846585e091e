/*
 * Writes text lines to files under logDir and creates directories under rootDir, all gated by the
 * enabled flag. While it is false, each method returns at once without touching the file system.
 */
package cn.net.allario.android.appsdk.nfc;

import cn.net.allario.android.appsdk.util.CommonUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class FileLogger {

    private final String tag = "FileHelper";

    public boolean enabled = false;

    public String rootDir = "";

	public String secondaryDir = "";

	public String logDir = "";

	public String tertiaryDir = "";

	public final String ensureDirectory(String dirName) {

		if(enabled == false)
		{
			return "";
		}

		// rootDir is joined as is, so it needs its own trailing separator; "/data/app/" plus "log"
		// gives "/data/app/log/".
		String dirPath = rootDir + dirName + File.separator;

		File dir = new File(dirPath);

		if(dir.exists() == false)
		{
			if(dir.mkdirs() == false)
			{
				return "";
			}
		}

		return dirPath;
	}

	public final synchronized void logLine(String line)
	{
		if(enabled == false)
		{
			return;
		}

		try {
			// The dated file is opened in append mode and closed again for each line. Because the
			// method is synchronized, concurrent calls on one logger do not interleave. Any
			// exception is discarded.
			BufferedWriter bw = new BufferedWriter(new FileWriter(logDir + CommonUtils.currentDate() + ".txt", true));
			try {
				bw.write(line + "\n");
				bw.flush();
			} finally {
				bw.close();
			}
		} catch (Exception e) {
			;
		}
	}

	public final synchronized boolean appendToFile(String file, String line)
	{
		if(enabled == false)
		{
			return false;
		}

		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(logDir + file, true));
			try {
				bw.write(line + "\n");
				bw.flush();
			} finally {
				bw.close();
			}

			// Returns true only after the write and close both complete.
			return true;
		} catch (Exception e) {
			;
		}

		return false;
	}
}
