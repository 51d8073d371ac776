/*
 * Reads every file in the tomato/crash folder on external storage in a background task, then shows
 * their joined text in the editable field when the task finishes. onCreate wires both buttons to
 * one shared listener and starts the load. The copy button takes whatever the field holds at that
 * moment. The delete button removes the files without reloading, so the field keeps showing the
 * earlier text.
 */
package net.renretix.tomato;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import me.renrofen.libutil.LogUtil;

/**
 * Debug screen that loads every file in the crash folder into an editable field. Its buttons copy
 * that text to the clipboard or delete the files in that folder.
 */
public class TestShowCrash extends AppCompatActivity {

	private Context context;
	private EditText crashText;

	/**
	 * Dispatches on the clicked view id, so both buttons can share this single listener instance.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_del_crash:
				deleteCrashFiles();
				break;
			case R.id.bt_copy:
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the field's current text as plain text labeled crash_info, including any
				// edits made by hand.
				cmb.setPrimaryClip(ClipData.newPlainText("crash_info", crashText.getText().toString()));
				break;
			}
		}
	};

	/** 删除错误 文件 */
	private void deleteCrashFiles() {
		// Works on the tomato/crash folder under the external storage root. The folder is created
		// if missing, so a first call finds nothing to delete.
		String basePath = Environment.getExternalStorageDirectory() + "/";
		String crashBasePath = basePath + "tomato/crash";

		File path = new File(crashBasePath);
		if (!path.exists())
			path.mkdirs();

		File[] files = path.listFiles();
		if (null != files) {
			// A failed delete is ignored and the loop moves on to the next entry; File.delete does
			// not remove a subfolder that still has contents.
			for (File file : files) {
				try {
					file.delete();
				} catch (Exception e) {
				}
			}
		}
	}

	/** 加载错误信息 */
	private void loadCrashLogs() {
		new AsyncTask<Integer, Integer, String>() {
			@Override
			protected String doInBackground(Integer... params) {
				// Collects each file's text followed by a separator line, and stays empty when the
				// folder holds no files.
				String crashInfos = "";

				String basePath = Environment.getExternalStorageDirectory() + "/";
				String crashBasePath = basePath + "tomato/crash";

				File path = new File(crashBasePath);
				if (!path.exists())
					path.mkdirs();

				File[] files = path.listFiles();
				LogUtil.log("----file size", (null == files ? 0 : files.length) + "");

				if (null != files) {
					for (File file : files) {
						LogUtil.log("file name", file.getName());
						try {
							BufferedReader br = new BufferedReader(new FileReader(file));
							String readline = "";
							StringBuffer sb = new StringBuffer();
							// readLine strips line endings and none are appended back, so the
							// lines of one file end up joined with no breaks between them.
							while ((readline = br.readLine()) != null) {
								System.out.println("readline:" + readline);
								sb.append(readline);
							}
							br.close();

							crashInfos += sb.toString();
							crashInfos += "\n**********************************\n";
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return crashInfos;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Runs on the UI thread after doInBackground returns, which is where the field may
				// be updated.
				crashText.setText(result);
			}
		}.execute(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_showcrash);

		context = this;

		crashText = (EditText) findViewById(R.id.et_content);

		Button bt = (Button) findViewById(R.id.bt_del_crash);
		bt.setOnClickListener(clickListener);

		bt = (Button) findViewById(R.id.bt_copy);
		bt.setOnClickListener(clickListener);

		loadCrashLogs();
	}
}
