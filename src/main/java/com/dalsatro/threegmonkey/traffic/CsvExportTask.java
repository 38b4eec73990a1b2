/*
 * Writes the log rows of the detail activity's current tab to a time-stamped CSV file off the UI
 * thread. onPreExecute shows a progress dialog. doInBackground runs writeCsv, which picks the log
 * list by currentTab and writes each row's toCsv text. onPostExecute then dismisses the dialog and
 * reports the file path or a write failure. outputPath carries the written path from the worker
 * thread to onPostExecute.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalsatro.threegmonkey.R;
import com.dalsatro.util.ToastHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

final class CsvExportTask extends AsyncTask {

	ProgressDialog progressDialog;
	final TrafficLogDetailActivity activity;
	String outputPath;

	CsvExportTask(TrafficLogDetailActivity activity) {
		this.activity = activity;
	}
	
	private Integer writeCsv() {
		TrafficRepository repository = new TrafficRepository(activity);
		BufferedWriter bw = null;
		ArrayList list = null;
		// Tab 0 exports the monthly logs, tab 1 the daily logs from shiftLogsOneDay, and any other
		// value the hourly logs.
		if (activity.currentTab == 0) {
			list = repository.getMonthlyLogs();
		} else if (activity.currentTab == 1) {
			list = repository.shiftLogsOneDay();
		} else {
			list = repository.getHourlyLogs();
		}
		
		File folder = new File(TrafficLogDetailActivity.storageDir);
		// The result of mkdir is ignored. The isDirectory check below accepts both a folder that
		// already existed and one just made.
		folder.mkdir();
		if (folder.isDirectory()) {
			int prefix = 0;
			if (activity.currentTab == 0) {
				prefix = R.string.output_file_prefix_monthly;
			} else if (activity.currentTab == 1) {
				prefix = R.string.output_file_prefix_daily;
			} else if (activity.currentTab == 2) {
				prefix = R.string.output_file_prefix_detail;
			}
			
			String dateFormat = activity.getString(R.string.file_name_date_format);
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			// The name joins the tab's prefix string, an underscore, the current time in the
			// resource's date format, and ".csv".
			String fileName = activity.getString(prefix) + "_" + df.format(new Date()) + ".csv";
			try {
				File file = new File(folder, fileName);
				bw = new BufferedWriter(new FileWriter(file));
				Iterator i = list.iterator();
				while(i.hasNext()) {
					TrafficLog tl = (TrafficLog) i.next();
					bw.write(tl.toCsv());
				}
				// outputPath is set only after every row is written and flushed, so a failure
				// part-way never reports a path.
				bw.flush();
				outputPath = file.getPath();
			} catch (IOException e) {
				// A null path makes onPostExecute skip the completion toast; 1 makes it say the
				// write failed.
				outputPath = null;
				return Integer.valueOf(1);
			} finally {
				// Closing in finally covers both success and failure, and an error while closing
				// is swallowed.
				if (bw != null) {
					try {
						bw.close();
					} catch (IOException e) {}
				}
			}
		} else {
			// This runs on the worker thread; a toast must be made and shown on the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ToastHelper.makeToast(activity.getApplicationContext(), R.string.err_make_outfolder, Toast.LENGTH_LONG).show();
				}
			});
		}
		
		// Returns 1 when writing the file failed, else 0; a written file is reported through
		// outputPath.
		return Integer.valueOf(0);
	}
		
	protected final Object doInBackground(Object ...objects) {
		return writeCsv();
	}
	
	protected final void onPostExecute(Object o) {
		try {
			// Dismissal is wrapped so that a dialog which is already gone can't stop the result
			// toast.
			progressDialog.dismiss();
		} catch (Exception e) {
			
		}
		if (outputPath != null) {
			String msg = String.format(activity.getString(R.string.msg_output_done_format), outputPath);
			ToastHelper.showToast(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		} else if (((Integer) o).intValue() != 0) {
			ToastHelper.makeToast(activity.getApplicationContext(), R.string.err_write_outfile, Toast.LENGTH_LONG).show();
		}
	}
		
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.msg_outputing_csvfile));
		progressDialog.show();
	}
}
