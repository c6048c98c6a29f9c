package com.ralmerex.lite;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes an object with Java serialization to one file on external storage, replacing what was
 * there.
 */
public class SerializableTool {

	static final String FILE_NAME = "time.ser";

	public void writeObject(Object object) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
					new File(Environment.getExternalStorageDirectory(), FILE_NAME)));
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
