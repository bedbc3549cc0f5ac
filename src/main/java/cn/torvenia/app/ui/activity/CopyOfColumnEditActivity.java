/*
 * Lets the user move news columns from a grid of remaining service columns into their own custom
 * column list, then persists both lists. Both lists are loaded from the database in title_index
 * order. The custom list feeds a paged drag-and-drop grid, and the service list feeds a grid
 * wrapped in a pull-to-refresh view whose pulling is disabled. A tap on a service column moves it
 * to the end of the custom list and publishes that list to SystemConfig.titleList. The back button
 * and the back key both rewrite the two tables from memory and close the screen.
 */
package cn.torvenia.app.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.torvenia.app.common.constant.SystemConfig;
import cn.torvenia.app.common.dao.ColumnCustomDao;
import cn.torvenia.app.common.dao.ColumnLocServicesDao;
import cn.torvenia.app.ui.R;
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
	private List<ColumnCustomDao> listEntity1;
	private List<ColumnLocServicesDao> listEntity2;
	private PagedDragDropGrid dgvColumn;
	private ImageView btnBack;
	private DragDropGridAdapter adapter1;
	private ServiceColumnAdapter adapter2;
	private PullToRefreshGridView pullGridView;
	private GridView gridView;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			// The list position comes from the tag on the row's column_tv_id view rather than from
			// arg2. It must parse as an int that is a valid index into listEntity2.
			int index = Integer.parseInt(arg1.findViewById(R.id.column_tv_id)
					.getTag().toString());

			ColumnLocServicesDao te = listEntity2.get(index);
			// Gives the column the position after the last custom column. With 4 custom columns it
			// gets index 5, so it sorts last by title_index once saved.
			te.setIndex(listEntity1.size() + 1);

			// The two tables use different entity types, so each field is copied into a new
			// custom-column entity.
			ColumnCustomDao dao = new ColumnCustomDao();
			dao.setTitleID(te.getTitleID());
			dao.setIndex(te.getIndex());
			dao.setIsNews(te.getIsNews());
			dao.setTitle(te.getTitle());
			dao.setType(te.getType());
			dao.setVersion(te.getVersion());
			dao.setColumnid(te.getColumnid());

			listEntity1.add(dao);

			// This is removal by int position. It runs after the copy is added, and then both
			// grids are refreshed.
			listEntity2.remove(index);
			adapter2.notifyDataSetChanged();
			dgvColumn.notifyDataSetChanged();
			// Shares the same list object rather than a snapshot, so later edits to listEntity1
			// are visible through titleList too.
			SystemConfig.titleList = listEntity1;

		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			try {
				// Both tables are cleared and then refilled from memory, so the saved order
				// matches the lists as edited. Any exception is only printed, and the screen
				// closes either way.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_column_edit_layout);
		initView();
	}

	public void initView() {
		listEntity1 = new ArrayList<ColumnCustomDao>();
		listEntity2 = new ArrayList<ColumnLocServicesDao>();
		dgvColumn = (PagedDragDropGrid) findViewById(R.id.column_edit_grid_gv);
		pullGridView = (PullToRefreshGridView) findViewById(R.id.column_edit_gv_gvcolumn);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		// The inner GridView is what receives the service adapter and the click listener.
		gridView = pullGridView.getRefreshableView();
		pullGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		initCustomColumn();
		initServiceColumn();
		initColumn();
		btnBack.setOnClickListener(onClickListener);

	}

	private void initCustomColumn() {

		try {
			// If the query throws, any list not yet assigned stays as the empty ArrayList created
			// in initView.
			listEntity1 = CustomApplication.db.findAll(Selector
					.from(ColumnCustomDao.class).orderBy("title_index"));
			listEntity2 = CustomApplication.db.findAll(Selector
					.from(ColumnLocServicesDao.class).orderBy("title_index"));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void initColumn() {

		// Takes adapter2, so initServiceColumn must run before this method.
		adapter1 = new DragDropGridAdapter(this, gridView, dgvColumn,
				listEntity1, adapter2);
		dgvColumn.setAdapter(adapter1);
	}

	private void initServiceColumn() {

		adapter2 = new ServiceColumnAdapter(this, this, listEntity2);
		gridView.setAdapter(adapter2);

		gridView.setOnItemClickListener(onItemClickListener);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			try {
				// Same save-then-finish sequence as the back button's click handler.
				CustomApplication.db.deleteAll(ColumnCustomDao.class);
				CustomApplication.db.deleteAll(ColumnLocServicesDao.class);
				CustomApplication.db.saveAll(listEntity1);
				CustomApplication.db.saveAll(listEntity2);

			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();

			break;

		default:
			break;
		}
		return false;

	}

}
