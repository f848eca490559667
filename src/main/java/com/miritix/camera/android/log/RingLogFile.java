/*
 * Writes text lines into a fixed 15 KiB file that wraps around. The first 4 bytes hold an int with
 * the next write position, and data runs from offset 4 to the size limit before returning to
 * offset 4. Writes are serialized on the instance lock, and the file is opened on the first write.
 */
package com.miritix.camera.android.log;

import java.io.File;
import java.io.RandomAccessFile;

public class RingLogFile {
	private final int MAX_LOG_SIZE = 15 * 1024;
	private final int LOG_OFFSET = 4;
	public String  fileName;
	public int writePosition = LOG_OFFSET;
	public RandomAccessFile file = null;
	
	public Object lock = new Object();
	
	public RingLogFile(String name) {
		fileName = name;
	}

	
	public boolean write(String buffer) {
		synchronized (lock) {

			if (buffer != null) {
				if (file == null) {
					open();
				}

				if (file != null) {
					buffer += "\n";
					byte[] bytes = buffer.getBytes();

					int writeLen = bytes.length;
					int max = MAX_LOG_SIZE - writePosition;

					boolean bWritten = false;
					try {
						// Example: at position 15000, a 500-byte line writes 360 bytes to reach
						// 15360, wraps to 4, then writes the other 140, leaving the header at 144.
						while (writeLen > 0) {
							if (max > writeLen) {
								max = writeLen;
							}

							file.seek(writePosition);
							file.write(bytes, bytes.length - writeLen, max);

							writePosition += max;
							if (writePosition >= MAX_LOG_SIZE) {
								// we have reached the end.
								// reset.
								writePosition = LOG_OFFSET;
							}

							writeLen -= max;
							bWritten = true;

							max = MAX_LOG_SIZE;
						}

						file.seek(0);
						file.writeInt(writePosition);
					} catch (Exception e) {
						// A failed write reopens the handle and reports false.
						open();
						return false;
					}

					return bWritten;
				}
			}
		}

		return false;
	}
	
	public final void open() {
		try {
			if (file != null) {
				file.close();
				file = null;
			}
			
			File path = new File("/sdcard/AplusCamera1");
			if(!path.exists()){
				path.mkdirs();
			}

			file = new RandomAccessFile("/sdcard/AplusCamera1/" + fileName, "rw");
		} catch (Exception e) {
			file = null;
		}
		
	}
}
