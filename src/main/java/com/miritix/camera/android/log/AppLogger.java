/*
 * Static logging helpers that send messages to the Android log and, when file logging is on, also
 * append them to a shared ring log file. Every level method is gated on LogConfig except
 * logErrorWithTag, which always logs under a fixed tag. logException reaches only the Android log.
 * Tags get a package prefix through buildTag, and writeLog stamps file lines with the date and
 * version name.
 */
package com.miritix.camera.android.log;

import android.util.Log;

import com.miritix.camera.android.version.VersionInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AppLogger {
	public static LogConfig config = new LogConfig();
	public static  RingLogFile allLogFile = new RingLogFile("all.log");;
	
	/**
	 * Left null by the static block and created on first use by getDateFormat.
	 */
	public static SimpleDateFormat dateFormat;

	static {
		new RingLogFile("err.log");
		new RingLogFile("info.log");
		new RingLogFile("gochaterr.log");
		new RingLogFile("wallpapererr.log");
		dateFormat = null;
	}
	
	public final static boolean isLoggingEnabled()
	{
		return config.isEnabled();
	}
	public final static boolean isFileLogEnabled()
	{
		return config.isFileLogEnabled();
	}
	
	public final static void logVerbose(String tag, String msg)
	{
		if (config.isLevelEnabled(Log.VERBOSE)) 
		{
			if (msg == null) {
				msg = "";
			}
			// With a null caller the tag is the prefix plus tag, e.g. "Cam" becomes
			// "com.miritix.camera.android@Cam".
			Log.v(buildTag(tag, null), msg);
			
			if (isFileLogEnabled()) {
				writeLog("V",tag, msg);
			}
		}
	}
	public final static void logError(String msg)
	{
		logErrorWithTag("CameraApp", msg) ;
	}
	
	public final static void logInfo(String tag, String msg)
	{
		if (config.isLevelEnabled(Log.INFO)) 
		{
			if (msg == null) {
				msg = "";
			}
			Log.i(buildTag(tag, null), msg);
			
			if (isFileLogEnabled()) {
				writeLog("I",tag, msg);
			}
		}
	}
	
	/**
	 * The tag argument appears only in the file line.
	 */
	public final static void logErrorWithTag(String tag, String msg)
	{
		{
			if (msg == null) {
				msg = "";
			}
			Log.e("----", msg);
			
			if (isFileLogEnabled()) {
				writeLog("E",tag, msg);
			}
		}
	}	

	public static final void logDebugWithTag(String tag, String msg)
	{
		if (config.isLevelEnabled(Log.DEBUG)) 
		{
			if (msg == null) 
			{
				msg = "";
			}
			Log.d(buildTag(tag, null), msg);			
			
			if (isFileLogEnabled()) {
				writeLog("D",tag, msg);
			}
		}
	}
	
	public static final void logDebug(String msg)
	{
		logDebugWithTag("CameraApp", msg);
	}
	
	/**
	 * A line is the formatted time, the version name and the type letter run together, then a
	 * space, the tag, a space and the message.
	 */
	public static final void writeLog(String type, String tag, String msg) {
		if (msg != null) {
			long now = System.currentTimeMillis();
			String strValue = getDateFormat().format(Long.valueOf(now));
			strValue += VersionInfo.getVersionName();
			String fullMsg = strValue;

			if (msg != null) {
				fullMsg += type;
				fullMsg += " ";
				fullMsg += tag;
				fullMsg += " ";
				fullMsg += msg;
			}

			try {
				// Long lines are cut into 800-character pieces, each written as its own file line;
				// a 2000-character line becomes pieces of 800, 800 and 400. Write failures are
				// ignored.
				final int MAX_LENGTH = 800;
				int len = fullMsg.length();
				if (len > MAX_LENGTH) {
					int i = 0;
					while(i < len) {
						int end = i + MAX_LENGTH;
						if (end > len)
							end = len;
						
						String stmp = fullMsg.substring(i, end);
						allLogFile.write(stmp);
						i = end;
					}
				} else {
					allLogFile.write(fullMsg);
				}
			} catch (Exception e) {
			}
		}
	}
	
	public final static void logException(String tag, String logStr, Throwable ex)
	{
		if (config.isLevelEnabled(Log.ERROR)) {
			if (logStr == null) {
				logStr = "";
			}
			
			Log.e(buildTag(tag, null), logStr, ex);
		}
	}

	/**
	 * With a caller, the class name and calling method are inserted; stack[0] is buildTag and
	 * stack[1] its direct caller, so stack[2] is the method that called that caller.
	 */
	public final static String buildTag(String tag, Object caller)
	{
		String logStr = "com.miritix.camera.android@";
		try 
		{
			if (caller != null) {
				logStr +=  caller.getClass().getName();
				logStr += "::";
				Exception e = new Exception();
				StackTraceElement [] stack = e.getStackTrace();
				logStr += stack[2].getMethodName();
				logStr += "@";
			}
			logStr += tag;
		}
		catch (Exception ex)
		{	
		}
		
		return logStr;	
	}
	
	public static SimpleDateFormat getDateFormat() {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		}
		return dateFormat;
	}	
}
