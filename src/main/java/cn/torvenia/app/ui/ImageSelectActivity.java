/*
 * Lets the user pick gallery images up to a limit: it lists image folders from the MediaStore,
 * shows a grid of one folder's images on tap, and adds each pick as a thumbnail in a strip beside
 * a count such as 2/6. Picked paths live in map, which the grid listener and the thumbnail
 * listener update together with count. The close button writes a scaled-down copy of each pick to
 * storage, puts the new paths in SystemConfig.picArray and finishes, so the caller reads the picks
 * from there rather than from a result intent.
 */
package cn.torvenia.app.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.FolderEntity;
import cn.torvenia.app.common.entity.FolderImageEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.adapter.ImageSelectGridAdapter;
import cn.torvenia.app.ui.adapter.ImageSelectListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageSelectActivity extends CustomActivity {

	private Intent i;
	private ListView listview;
	private GridView gridview;
	private LinearLayout layout;
	private PullToRefreshGridView pullGridView;
	private ImageView btnList;
	private ImageSelectListAdapter listAdapter;
	private ImageSelectGridAdapter gridAdapter;
	private Button btnClose, btnAdd;
	private List<FolderEntity> listFolder;
	/**
	 * Image lists per folder name; opening a folder again replaces its entry.
	 */
	private Map<String, List<FolderImageEntity>> listImage;
	private Map<String, FolderEntity> mapFolder;
	/**
	 * Picked image paths used as a set: key and value are the same path.
	 */
	private Map<String, String> map;
	/**
	 * Number of thumbnails in the strip, kept equal to map's size by the add and remove listeners.
	 */
	private int count = 0;
	/**
	 * Pick limit, replaced by the maxpic extra (default 6) in initView.
	 */
	private int MaxPic = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_imageselect_grid_items);
		initView();
	}

	private void initView() {
		i = getIntent();
		MaxPic = i.getIntExtra("maxpic", 6);
		map = new HashMap<String, String>();
		listFolder = new ArrayList<FolderEntity>();
		mapFolder = new HashMap<String, FolderEntity>();
		listImage = new HashMap<String, List<FolderImageEntity>>();
		listview = (ListView) findViewById(R.id.home_left_tv_name);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.home_left_tv_sg);
		btnList = (ImageView) findViewById(R.id.automatic);
		btnClose = (Button) findViewById(R.id.btn_back);
		btnAdd = (Button) findViewById(R.id.home_right_layout2);
		layout = (LinearLayout) findViewById(R.id.home_right_title1);
		listview.setOnItemClickListener(onItemClickListener);
		btnAdd.setText("0/" + MaxPic);
		btnList.setOnClickListener(backListClick);
		btnClose.setOnClickListener(closeClickListener);
		gridview = pullGridView.getRefreshableView();
		// Pull-to-refresh is switched off; the wrapper only hosts the grid.
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		gridview.setOnItemClickListener(onItemClickListener2);
		initFolder();
	}

	private OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The array is sized to the number of picks and filled in map's iteration order. Each
			// copy is scaled by getSmallBitmap with 480 and 800 and named from the current time to
			// the second plus the index i, so picks saved in the same second still differ, e.g.
			// the timestamp followed by 0.jpg, then 1.jpg.
			SystemConfig.picArray = new String[map.size()];
			int i = 0;
			for (String s : map.keySet()) {
				Bitmap photo = null;
				String fileName = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + i + ".jpg";
				photo = ImageUtil.getSmallBitmap(s, 480, 800);
				ImageUtil.savaImage(ImageSelectActivity.this, photo,
						"/mnt/sdcard/DailyReader/resources/" + fileName);
				SystemConfig.picArray[i] = "/mnt/sdcard/DailyReader/resources/"
						+ fileName;
				i++;
			}
			finish();
		}
	};

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView tvID = (TextView) view.findViewById(R.id.home_right_title3);
			// The row TextView's tag is parsed as an index into listFolder, and that folder's name
			// goes to initFileImage.
			int index = Integer.parseInt(tvID.getTag().toString());
			String path = listFolder.get(index).getId();
			initFileImage(path);
		}
	};

	private OnItemClickListener onItemClickListener2 = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Once count reaches MaxPic further taps are ignored; a path already in map is ignored
			// too, so each image can be picked once.
			if (count != MaxPic) {
				TextView tvTag = (TextView) view
						.findViewById(R.id.home_pic_listview);
				if (map.containsKey(tvTag.getTag().toString())) {
					return;
				}
				count++;
				btnAdd.setText(count + "/" + MaxPic);
				layout.addView(addImage(tvTag.getTag().toString()));
			}
		}
	};

	private OnClickListener backListClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gridview.setVisibility(View.GONE);
			pullGridView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	};

	private OnClickListener imgcClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removing a thumbnail frees its slot: the count drops, the view leaves the strip and
			// its path leaves map, so it can be picked again.
			count--;
			btnAdd.setText(count + "/" + MaxPic);
			layout.removeView(v);
			map.remove(v.getTag().toString());
		}
	};

	/**
	 * Builds a 40dp-wide thumbnail tagged with its path, which imgcClickListener uses to remove it
	 * from map; the path is recorded in map here, so callers need not do it.
	 */
	private View addImage(String path) {
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				SystemConfig.dip2px(this, 40), LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		ImageView v = new ImageView(this);
		v.setImageBitmap(ImageUtil.getSmallBitmap(path));
		v.setTag(path);
		v.setScaleType(ImageView.ScaleType.FIT_XY);
		v.setOnClickListener(imgcClickListener);
		v.setLayoutParams(lp);
		map.put(path, path);
		return v;
	}

	private void initFolder() {
		ContentResolver contentResolver = getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		// Queries only the file path of every external image, sorted by bucket display name.
		Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
				projection, null, null, Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			Log.w("tag", "---file is:"
					+ cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA)));
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			String folderName = ImageSelectActivity.getDir(path);
			// Folders are keyed by getDir, the last directory name, so images in same-named
			// directories under different parents count as one folder. The first image seen sets
			// the folder's path and later ones only raise its count.
			FolderEntity entity = mapFolder.get(folderName);
			if (entity == null) {
				entity = new FolderEntity();
				entity.setId("" + folderName);
				entity.setTag("folder");
				entity.setFolderName(folderName);
				entity.setPath(path);
				entity.setImagepath(folderName);
				entity.setCount(1);
			} else {
				entity.setCount(entity.getCount() + 1);
			}
			mapFolder.put(folderName, entity);
		}
		cursor.close();
		// listFolder follows HashMap iteration order, so the query's sort by bucket name is not
		// kept.
		for (String key : mapFolder.keySet()) {
			listFolder.add(mapFolder.get(key));
		}
		listAdapter = new ImageSelectListAdapter(this, this, listFolder);
		listview.setAdapter(listAdapter);
	}

	/**
	 * Scans every external image again and keeps those whose last directory name equals imgpath,
	 * then hides the folder list and shows the grid.
	 */
	private void initFileImage(String imgpath) {
		ContentResolver contentResolver = getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		Cursor cursor = contentResolver.query(Media.EXTERNAL_CONTENT_URI,
				projection, null, null, Media.BUCKET_DISPLAY_NAME);
		List<FolderImageEntity> list = new ArrayList<FolderImageEntity>();
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			String file_dir = ImageSelectActivity.getDir(path);
			if (file_dir.equals(imgpath)) {
				FolderImageEntity pie = new FolderImageEntity();
				pie.setPath(path);
				list.add(pie);
			}
		}
		cursor.close();
		listImage.put(imgpath, list);
		gridAdapter = new ImageSelectGridAdapter(this, this,
				listImage.get(imgpath));
		gridview.setAdapter(gridAdapter);
		gridview.setVisibility(View.VISIBLE);
		pullGridView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	/**
	 * Returns the name of the directory holding the file: for /storage/DCIM/Camera/a.jpg the text
	 * before the last slash is /storage/DCIM/Camera, and the part after its last slash is Camera.
	 * path must contain a slash, or the first substring gets an end of -1 and throws.
	 */
	public static String getDir(String path) {
		String subString = path.substring(0, path.lastIndexOf('/'));
		return subString.substring(subString.lastIndexOf('/') + 1,
				subString.length());
	}
}
