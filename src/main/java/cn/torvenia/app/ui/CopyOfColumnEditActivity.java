/*
 * Loads the custom columns and the service columns from the database, both ordered by title_index,
 * and shows the first set in a paged drag-and-drop grid and the second in a pull-to-refresh grid
 * whose pulling is switched off. Tapping a service column copies it to the end of the custom list,
 * removes it from the service list and refreshes both grids. The back button and the back key both
 * replace the two database tables with the current lists, then close the activity.
 */
package cn.torvenia.app.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.dao.ColumnLocServicesDao;
import cn.torvenia.app.ui.adapter.DragDropGridAdapter;
import cn.torvenia.app.ui.adapter.ServiceColumnAdapter;
import cn.torvenia.app.ui.base.CustomActivity;
import cn.torvenia.app.ui.base.CustomApplication;
import cn.torvenia.app.ui.custom.pdgrid.PagedDragDropGrid;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshBase;
import cn.torvenia.app.ui.custom.pullrefresh.PullToRefreshGridView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class CopyOfColumnEditActivity extends CustomActivity {

	private PagedDragDropGrid dgvColumn;
	private GridView gridView;
	private List<ColumnCustomDao> listEntity1;
	private List<ColumnLocServicesDao> listEntity2;
	private DragDropGridAdapter adapter1;
	private ServiceColumnAdapter adapter2;
	private ImageView btnBack;
	private PullToRefreshGridView pullGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_column_edit_items);
		initView();
	};

	public void initView() {
		listEntity1 = new ArrayList<ColumnCustomDao>();
		listEntity2 = new ArrayList<ColumnLocServicesDao>();
		dgvColumn = (PagedDragDropGrid) findViewById(R.id.zxing_btn_ok);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.ccwb_home_list_loadmore_pb);
		btnBack = (ImageView) findViewById(R.id.automatic);

		gridView = pullGridView.getRefreshableView();
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		// Order matters: initServiceColumn must create adapter2 before initColumn passes it to
		// DragDropGridAdapter, or that adapter would receive null.
		initCustomColumn();
		initServiceColumn();
		initColumn();
		btnBack.setOnClickListener(onClickListener);
	};

	/**
	 * 初始化本地栏目
	 */
	private void initCustomColumn() {
		try {
			// If either query throws, the list it would have replaced keeps the empty ArrayList
			// created in initView.
			listEntity1 = CustomApplication.db.findAll(Selector.from(ColumnCustomDao.class).orderBy("title_index"));
			listEntity2 = CustomApplication.db.findAll(Selector.from(ColumnLocServicesDao.class).orderBy("title_index"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initColumn() {
		adapter1 = new DragDropGridAdapter(this, gridView, dgvColumn, listEntity1, adapter2);
		dgvColumn.setAdapter(adapter1);
	}

	private void initServiceColumn() {
		adapter2 = new ServiceColumnAdapter(this, this, listEntity2);
		gridView.setAdapter(adapter2);
		gridView.setOnItemClickListener(onItemClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// The list index comes from the tag on a child view, not from position, and is parsed
			// as an int.
			int index = Integer.parseInt(view.findViewById(R.id.brokenews_add_gridview_gv).getTag().toString());
			// 数据库中存在的，直接将栏目数据取出放入栏目列表中。
			ColumnLocServicesDao te = listEntity2.get(index);
			// The new index is one past the current custom count, so with 4 custom columns the
			// copied column gets index 5. It is set on te first so dao copies the new value.
			te.setIndex(listEntity1.size() + 1);

			ColumnCustomDao dao = new ColumnCustomDao();
			dao.setTitleID(te.getTitleID());
			dao.setIndex(te.getIndex());
			dao.setIsNews(te.getIsNews());
			dao.setTitle(te.getTitle());
			dao.setType(te.getType());
			dao.setVersion(te.getVersion());
			dao.setColumnid(te.getColumnid());
			listEntity1.add(dao);
			// 移除已经添加过的栏目
			listEntity2.remove(index);
			adapter2.notifyDataSetChanged();
			dgvColumn.notifyDataSetChanged();
			// SystemConfig.titleList gets the same list object, so later changes to listEntity1
			// are seen through it.
			SystemConfig.titleList = listEntity1;
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				// Both tables are emptied before saving, so afterwards they hold exactly the two
				// in-memory lists.
				CustomApplication.db.deleteAll(ColumnCustomDao.class);
				CustomApplication.db.deleteAll(ColumnLocServicesDao.class);
				CustomApplication.db.saveAll(listEntity1);
				CustomApplication.db.saveAll(listEntity2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				try {
					CustomApplication.db.deleteAll(ColumnCustomDao.class);
					CustomApplication.db.deleteAll(ColumnLocServicesDao.class);
					CustomApplication.db.saveAll(listEntity1);
					CustomApplication.db.saveAll(listEntity2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
				break;
		}
		// Returns false for every key, including back after finish() has run.
		return false;
	}
}
