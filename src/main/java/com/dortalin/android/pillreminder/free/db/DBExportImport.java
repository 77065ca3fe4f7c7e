package com.dortalin.android.pillreminder.free.db;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.dortalin.android.pillreminder.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Backup of the database file.
 */
public class DBExportImport {

	/**
	 * The database file. DBProvider.onCreate sets it from its context, as the app's data
	 * directory is only known from there.
	 */
	public static File DATA_DIRECTORY_DATABASE;

	/**
	 * Copies the database to "Pills Reminder Free.db" at the root of external storage, the backup
	 * used below API 30, and tells the user the outcome in a toast.
	 */
	public static void exportDb(Context context) {
		// An IOException anywhere, including a missing database file, shows the error toast
		// instead of the success toast.
		try {
			FileChannel src = new FileInputStream(DATA_DIRECTORY_DATABASE).getChannel();
			FileChannel dst = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Pills Reminder Free.db")).getChannel();
			try {
				// The whole file is copied from offset 0. An existing backup is overwritten,
				// because FileOutputStream truncates the file on open.
				src.transferTo(0, src.size(), dst);
			} finally {
				src.close();
				dst.close();
			}
			Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
		}
	}
}
