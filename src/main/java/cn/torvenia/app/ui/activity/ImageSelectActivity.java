/*
 * Lets the user pick up to a limit of device images and hands the result back through
 * SystemConfig.picArray. initFolder runs one MediaStore query and groups image paths by parent
 * folder name to fill the folder list. Tapping a folder runs a second query that fills the grid
 * with that folder's images. Grid taps add thumbnails to a bottom strip, and tapping a thumbnail
 * removes it; count, map and the "n/max" button label change together at each of these steps. On
 * close, each chosen image is downscaled and saved under a timestamped name, and those saved paths
 * are published before the screen finishes.
 */
package cn.torvenia.app.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.entity.FolderEntity;
import cn.torvenia.app.common.entity.FolderImageEntity;
import cn.torvenia.app.common.util.ImageUtil;
import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.adapter.ImageSelectGridAdapter;
import cn.torvenia.app.ui.adapter.ImageSelectListAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase.Mode;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 进入图片选择页面
 * 
 */
public class ImageSelectActivity extends CustomActivity {
	private ListView listview;
	private ImageView btnList;
	private Button btnClose, btnAdd;
	/**
	 * count is the number of thumbnails in the bottom strip; MaxPic comes from the "maxpic" extra,
	 * defaulting to 6.
	 */
	private int count = 0, MaxPic = 6;
	private List<FolderEntity> listFolder;
	/**
	 * Keyed by the last folder segment from getDir, so two folders with the same name under
	 * different parents merge into one entry.
	 */
	private Map<String, FolderEntity> mapFolder;
	private Map<String, List<FolderImageEntity>> listImage;
	private ImageSelectListAdapter listAdapter;
	private ImageSelectGridAdapter gridAdapter;
	private GridView gridview;
	/**
	 * Selected paths are stored as both key and value, so the map works as a set that blocks
	 * picking the same image twice.
	 */
	private Map<String, String> map;
	private PullToRefreshGridView pullGridView;
	private LinearLayout layout;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_imageselect_layout);
		initView();
	}

	private void initView() {
		intent = getIntent();
		MaxPic = intent.getIntExtra("maxpic", 6);
		// Reset to empty so that leaving by the back key reports no selection; only the close
		// button fills it.
		SystemConfig.picArray = new String[0];// 返回键关闭时没有选择
		map = new HashMap<String, String>();
		listFolder = new ArrayList<FolderEntity>();
		mapFolder = new HashMap<String, FolderEntity>();
		listImage = new HashMap<String, List<FolderImageEntity>>();
		listview = (ListView) findViewById(R.id.image_select_list_lv);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.image_select_grid_gv);
		btnList = (ImageView) findViewById(R.id.btn_back);
		btnClose = (Button) findViewById(R.id.home_center_btn_rigth);
		btnAdd = (Button) findViewById(R.id.image_select_btn_addimg);
		layout = (LinearLayout) findViewById(R.id.image_select_layout_addimg);
		listview.setOnItemClickListener(onItemClickListener);
		btnAdd.setText("0/" + MaxPic);
		btnList.setOnClickListener(backListClick);
		btnClose.setOnClickListener(closeClickListener);
		gridview = pullGridView.getRefreshableView();
		// Pull-to-refresh is switched off; the wrapper only hosts the grid.
		pullGridView.setMode(Mode.DISABLED);
		gridview.setOnItemClickListener(onItemClickListener2);
		initFolder();

	}

	/**
	 * 关闭按钮监听
	 */
	private OnClickListener closeClickListener = new OnClickListener() {

		public void onClick(View view) {
			// Sized to the selection, but filled in HashMap key order, which need not match the
			// order of taps.
			SystemConfig.picArray = new String[map.size()];
			int index = 0;
			for (String key : map.keySet()) {
				// The index suffix keeps names unique within one second; for example, the third
				// image saved in a given second ends in "2.jpg".
				String filename = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + index + ".jpg";
				Bitmap bmp = ImageUtil.getSmallBitmap(key, 480, 800);
				ImageUtil.savaImage(ImageSelectActivity.this, bmp,
						"/mnt/sdcard/示例新闻/resources/" + filename);
				SystemConfig.picArray[index] = "/mnt/sdcard/示例新闻/resources/" + filename;
				index++;
			}
			finish();
		}
	};

	/**
	 * 列表选择监听
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			TextView tvID = (TextView) view
					.findViewById(R.id.image_select_listitem_tv_id);
			// The folder index comes from the tag the list adapter set on the item's TextView, not
			// from position, and it indexes listFolder.
			int index = Integer.parseInt(tvID.getTag().toString());
			String key = listFolder.get(index).getId();
			initFileImage(key);
		}
	};

	/**
	 * 向底部容器添加已选中图片
	 * 
	 * @param path
	 *            图片地址
	 * @return 图片视图
	 */
	private View addImage(String path) {
		LinearLayout.LayoutParams lp = new LayoutParams(SystemConfig.dip2px(this, 40.0F),
				LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		ImageView v = new ImageView(this);
		// Besides building the view, this records the path in map; the caller must raise count
		// itself, as the grid listener does.
		v.setImageBitmap(ImageUtil.getSmallBitmap(path));
		v.setTag(path);
		v.setScaleType(ScaleType.FIT_XY);
		v.setOnClickListener(imgcClickListener);
		v.setLayoutParams(lp);
		map.put(path, path);
		return v;
	}

	/**
	 * 对底部容器中图片的监听
	 */
	private OnClickListener imgcClickListener = new OnClickListener() {

		public void onClick(View v) {
			// Undoes what the grid tap did (count, label, strip view, map entry), so the same
			// image can be picked again.
			count--;
			btnAdd.setText(count + "/" + MaxPic);
			layout.removeView(v);
			map.remove(v.getTag().toString());
		}
	};

	/**
	 * 列表图片选择监听
	 */
	private OnItemClickListener onItemClickListener2 = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long id) {
			// Taps are ignored once the limit is reached; count only rises here, so it never
			// passes MaxPic.
			if (count != MaxPic) {
				TextView tvTag = (TextView) view
						.findViewById(R.id.image_select_griditem_tv_tag);
				// The tag holds the image path; an already selected image returns early without
				// touching count.
				if (map.containsKey(tvTag.getTag().toString())) {
					return;
				}
				count++;
				btnAdd.setText(count + "/" + MaxPic);
				layout.addView(addImage(tvTag.getTag().toString()));
			}
		}
	};

	/**
	 * 返回文件夹列表监听
	 */
	private OnClickListener backListClick = new OnClickListener() {

		public void onClick(View view) {
			// Returns to the folder list; the grid keeps its adapter until the next folder tap
			// replaces it.
			gridview.setVisibility(View.GONE);
			pullGridView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	};

	private void initFolder() {
		// 得到一个内容解析器
		ContentResolver contentResolver = getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		// 数据库查询操作
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		while (cursor.moveToNext()) {
			// 获取图片的路径
			Log.w("tag",
					"---file is:"
							+ cursor.getString(cursor
									.getColumnIndex(MediaStore.Images.Media.DATA)));
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			// For example, ".../DCIM/Camera/a.jpg" gives key "Camera".
			String key = getDir(path);

			FolderEntity entity = mapFolder.get(key);
			// The first image found for a folder becomes its stored path; later images only raise
			// the count.
			if (entity == null) {
				entity = new FolderEntity();
				entity.setId("" + key);
				entity.setTag("folder");
				entity.setFolderName(key);
				entity.setPath(path);
				entity.setImagepath(key);
				entity.setCount(1);
			} else {
				entity.setCount(entity.getCount() + 1);
			}
			mapFolder.put(key, entity);
		}
		cursor.close();

		// listFolder follows HashMap iteration order, so the name sort from the query is lost;
		// list item tags index into this order.
		for (String key : mapFolder.keySet()) {
			listFolder.add(mapFolder.get(key));
		}
		listAdapter = new ImageSelectListAdapter(ImageSelectActivity.this,
				this, listFolder);
		listview.setAdapter(listAdapter);
	}

	/**
	 * 遍历内容解析器中的数据,获取图片的地址
	 * 
	 * @param imgpath
	 *            当前文件夹的地址
	 */
	private void initFileImage(String imgpath) {
		// 得到一个内容解析器
		ContentResolver contentResolver = getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media.DATA };
		// 数据库查询操作
		Cursor cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		// Scans every image again and keeps those whose parent folder name equals imgpath, which
		// also matches same-named folders elsewhere.
		List<FolderImageEntity> list = new ArrayList<FolderImageEntity>();
		// 筛选当前文件夹中的图片
		while (cursor.moveToNext()) {
			// 获取图片的路径
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			String file_dir = getDir(path);
			if (file_dir.equals(imgpath)) {
				FolderImageEntity imageEntity = new FolderImageEntity();
				imageEntity.setPath(path);
				list.add(imageEntity);
			}
		}
		cursor.close();
		listImage.put(imgpath, list);
		gridAdapter = new ImageSelectGridAdapter(ImageSelectActivity.this,
				this, listImage.get(imgpath));
		// A fresh adapter is set on each folder tap, then the grid is shown in place of the folder
		// list.
		gridview.setAdapter(gridAdapter);
		gridview.setVisibility(View.VISIBLE);
		pullGridView.setVisibility(View.VISIBLE);
		listview.setVisibility(View.GONE);
	}

	/**
	 * 获取路径地址中当前文件夹名称
	 * 
	 * @param path
	 *            图片地址
	 * @return 文件夹名称
	 */
	public static String getDir(String path) {
		// The path must contain '/'; for "/sdcard/DCIM/Camera/a.jpg" this leaves
		// "/sdcard/DCIM/Camera", and the next line returns "Camera".
		path = path.substring(0, path.lastIndexOf('/'));
		return path.substring(path.lastIndexOf('/') + 1, path.length());
	};
}
