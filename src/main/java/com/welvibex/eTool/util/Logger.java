/*
 * Forwards tagged messages to the Android log only for tags on a fixed list, and appends exception
 * reports with their request text to a file on external storage. Each of the five level methods
 * asks checkClass first, so a message whose tag is not an exact, case-sensitive match for a listed
 * name is dropped. The file report uses getStackTrace to turn the exception into text before
 * writing it.
 */
package com.welvibex.eTool.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LOG function like Log.d
 */
public class Logger {
	public final static boolean enableLog = false;
	private static final int logLevel = Log.VERBOSE;
	/**
	 * Tags let through by checkClass; a tag must equal an entry exactly, so a tag such as
	 * "Response" is dropped unless it is added here.
	 */
	private static String[] classOnDebug = { "Exemple" };
	private static final String newLine = System.getProperty("line.separator");

	public static void d(String tag, String message) {
		if (checkClass(tag)) {
			Log.d(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (checkClass(tag)) {
			Log.i(tag, message);
		}
	}

	public static void e(String tag, String message, Exception e) {
		if (checkClass(tag)) {
			Log.e(tag, message, e);
		}
	}

	public static void v(String tag, String message) {
		if (checkClass(tag)) {
			Log.v(tag, message);
		}
	}

	public static void w(String tag, String message) {
		if (checkClass(tag)) {
			Log.w(tag, message);
		}
	}

	private static boolean checkClass(String pTag) {
		// Returns false when the level is not VERBOSE, the tag is null or the list is empty;
		// otherwise it is true only when some entry equals the tag.
		if (logLevel != Log.VERBOSE || pTag == null || classOnDebug.length == 0)
			return false;

		boolean result = false;

		for (String nameClass : classOnDebug) {
			if (pTag.equals(nameClass)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Append the request and the exception stack trace to a report file on external storage.
	 */
	public static synchronized void exceptionLogsReportwriteToFile(Exception exception, String request) {
		String excepMsg = getStackTrace(exception);
		String fileName = Environment.getExternalStorageDirectory() + "/applogs/exceptionLogsReport.txt";
		PrintWriter printWriter = null;
		File file = new File(fileName);
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// Opens in append mode so earlier reports stay; each call adds two lines stamped with
			// the same time, the request line first and then the stack trace.
			printWriter = new PrintWriter(new FileOutputStream(fileName, true));
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();
			String time = dateFormat.format(date);
			printWriter.write(newLine + time + " request : " + request);
			printWriter.write(newLine + time + " response Exception : " + excepMsg);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (printWriter != null) {
				printWriter.flush();
				printWriter.close();
			}
		}
	}

	public static String getStackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		throwable.printStackTrace(pw);
		return sw.getBuffer().toString();
	}

}
