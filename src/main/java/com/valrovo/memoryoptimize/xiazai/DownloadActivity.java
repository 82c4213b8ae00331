/*
 * Fragment that downloads a JSON list of apps on a background thread and shows it with icons,
 * names and details. Tapping a row queues that app's package with the system DownloadManager. A
 * receiver registered in onResume opens the installer when a download completes. The fetch thread
 * fills five parallel arrays and then posts message 0 to mHandler, which attaches the adapter and
 * hides the spinner. A parse failure posts message 1 instead, which only hides the spinner.
 */
package com.valrovo.memoryoptimize.xiazai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovo.memoryoptimize.R;
import com.valrovo.yeyuzhuan.task.cache.ImageLoader;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends Fragment {
	View rootView;
	private Activity hostActivity;
	/**
	 * Parallel arrays: index i in each holds one JSON entry, so all must share the same length.
	 * They stay null until jsonData succeeds.
	 */
	private String[] id, dome, icon_tu, icon_jieshao,link_lianjie;
	private String apkUrl;
	private DownloadManager dManager;
	private Animation animation;
	private ImageView imageView;
	private ListView joke_down_list;
	ViewHolder viewHolder = null;
	DownloadCompleteReceiver receiver;
	/**
	 * Starts true and is cleared on the first row click, so only the first click in this fragment
	 * shows the toast. Every click still enqueues a download.
	 */
	private boolean isoncl = true;

	/**
	 * Receives messages from the fetch thread and runs them on the thread whose looper it was
	 * created with. Setting the adapter only after a successful parse keeps getCount from reading
	 * a null id array.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {

				joke_down_list.setAdapter(new MyBaseAdapter());
				imageView.clearAnimation();
				imageView.setVisibility(View.GONE);
			} else if (msg.what == 1) {
				stopload();
			}
		}
	};

	/**
	 * Ends with a separator so isDirExist can append a folder name directly.
	 */
	String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.download, container, false);
		receiver = new DownloadCompleteReceiver();
		hostActivity = this.getActivity();
		init();
		// Runs after init so the spinner is already turning while the list loads.
		runable_getalldata();
		
		return rootView;
	}

	public void init() {

		joke_down_list = (ListView) rootView.findViewById(R.id.down_list);
		imageView = (ImageView) rootView.findViewById(R.id.joke_image2);
		imageView.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(hostActivity,
				R.anim.loading_rotate);
		animation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(animation);
	}

	void stopload() {
		imageView.clearAnimation();
		imageView.setVisibility(View.GONE);
	}

	private String getFilePath(String url) {

		// Returns the text after the last slash: "x/y/app.apk" gives "app.apk". With no slash,
		// lastIndexOf is -1 and the whole string is returned.
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	private boolean isAvailable(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			// Package names are compared case-insensitively against every installed package.
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	public void isDirExist(String dir) {

		File file = new File(SDCardRoot + dir + File.separator);
		if (!file.exists()) {

			// mkdir creates only the last folder level, so the parent must already exist.
			file.mkdir();
		}
	}

	public void onResume() {
		
		// Registered on every resume and unregistered only in onDestroy.
		hostActivity.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			hostActivity.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	class MyBaseAdapter extends BaseAdapter {

		private ImageLoader mImageLoader;

		public MyBaseAdapter() {
			mImageLoader = new ImageLoader(hostActivity);
		}

		public int getCount() {
			return id.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = hostActivity.getLayoutInflater().inflate(
						R.layout.download_item, null);

				viewHolder.down_img = (ImageView) convertView
						.findViewById(R.id.down_img);
				viewHolder.dome_text = (TextView) convertView
						.findViewById(R.id.dome_text);
				viewHolder.dome_text1 = (TextView) convertView
						.findViewById(R.id.dome_text1);
				viewHolder.down_btn = (ImageView) convertView
						.findViewById(R.id.down_btn);
				viewHolder.down_linay = (LinearLayout) convertView
						.findViewById(R.id.down_linay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			mImageLoader.DisplayImage(icon_tu[position], viewHolder.down_img,
					false);
			viewHolder.dome_text.setText(dome[position]);
			viewHolder.dome_text1.setText(icon_jieshao[position]);
			
			// Looked up on every getView call. The click listener reads this field when it runs.
			dManager = (DownloadManager) hostActivity
					.getSystemService(Context.DOWNLOAD_SERVICE);

			// A new listener is made for each bound row and captures that row's position, so a
			// recycled view always downloads its current item.
			viewHolder.down_linay.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View v) {
					
					if (!link_lianjie[position].matches("https?://.*")) {
						
						apkUrl = "http://" + link_lianjie[position];
					} else {
						apkUrl = link_lianjie[position];
					}
					
					if (isoncl) {
					isoncl = false;	
					Toast.makeText(hostActivity, "已加入下载" + dome[position], Toast.LENGTH_SHORT).show();
					}

					DownloadManager.Request down = new DownloadManager.Request(
							Uri.parse(apkUrl));

					String name = getFilePath(apkUrl);
					down.setDestinationInExternalPublicDir(
							"download", name.endsWith(".apk") ? name : name + ".apk");
					down.setTitle(dome[position]);
					down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);

					down.setMimeType("application/vnd.android.package-archive");
					down.allowScanningByMediaScanner();
					down.setVisibleInDownloadsUi(true);
					down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
							| DownloadManager.Request.NETWORK_WIFI);
					dManager.enqueue(down);
				}
			});

			return convertView;
		}
	}

	class ViewHolder {

		LinearLayout down_linay;

		ImageView down_btn;

		TextView dome_text;

		TextView dome_text1;

		ImageView down_img;
	}

	public interface ICallbackResult {
		public void OnBackResult(Object result);
	}

	public void jsonData() {
		// Blocks the calling thread on the network, so it runs only from the thread in
		// runable_getalldata.
		String url1 = "http://www.apps.example/soft.php?type=all";
		String content = getDatas(url1);
		JSONArray array;
		try {
			// If getDatas returned empty content, parsing fails here and message 1 is sent.
			array = new JSONArray(content);

			id = new String[array.length()];
			dome = new String[array.length()];
			icon_tu = new String[array.length()];
			icon_jieshao = new String[array.length()];
			link_lianjie = new String[array.length()];

			for (int i = 0; i < array.length(); i++) {

				JSONObject jObject = array.getJSONObject(i);
				// getString throws if a key is missing, so one bad entry aborts the whole list.
				id[i] = jObject.getString("Id");
				dome[i] = jObject.getString("name");
				icon_tu[i] = jObject.getString("icon");
				icon_jieshao[i] = jObject.getString("detail");
				link_lianjie[i] = jObject.getString("link");

			}
			Message message = new Message();
			message.what = 0;
			mHandler.sendMessage(message);

		} catch (JSONException e) {

			e.printStackTrace();
			mHandler.sendEmptyMessage(1);
		}
	}

	public void runable_getalldata() { // 后台加载下载列表数据

		new Thread(new Runnable() {

			public void run() {
				jsonData();
			}
		}).start();
	}

	/**
	 * Content is read only from the HttpClient response, and only when its status is 200. Any
	 * other status or an exception leaves the returned string empty.
	 */
	public String getDatas(String url1) {

		HttpGet get = new HttpGet(url1);
		String content = "";
		HttpClient client = new DefaultHttpClient();

		try {

			URL url = new URL(url1);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);

			conn.connect();
			conn.getInputStream();
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {

				content = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on both success and failure because it sits outside the try block.
		client.getConnectionManager().shutdown();

		return content;
	}

	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			// Falls back to -1 when the broadcast carries no id.
			long myDownloadID = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager dManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Intent install = new Intent(Intent.ACTION_VIEW);
			Uri downloadFileUri = dManager
					.getUriForDownloadedFile(myDownloadID);
			// a failed or removed download has no file to install
			if (downloadFileUri == null) {
				return;
			}
			install.setDataAndType(downloadFileUri,
					"application/vnd.android.package-archive");
			// NEW_TASK is required to start an activity from a receiver's context. The read grant
			// lets the installer open the content URI.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
	}
}
