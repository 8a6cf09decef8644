/*
 * Shows the signed-in user's saved bus lines in a list under a banner header image, and lets them
 * open or delete a line. onCreateView builds the screen and, only when logged in, asks
 * MineLinePresenter for the lines; the presenter answers through the onGet…/onRemove… callbacks.
 * Those callbacks change busLineList in place, and the adapter holds the same list, so
 * notifyDataSetChanged is enough to redraw. Because the banner is a list header at position 0,
 * every click position is shifted by one before it indexes busLineList.
 */
package com.evvivio.bus.bus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvivio.bus.BaseFragment;
import com.evvivio.bus.ContactApplication;
import com.evvivio.bus.R;
import com.evvivio.bus.bus.entities.BusLineEntity;
import com.evvivio.bus.bus.present.MineLinePresenter;
import com.evvivio.bus.member.RegisterOrLoginAvt;
import com.evvivio.bus.member.presenter.LoginUtil;
import com.evvivio.bus.slideMenu.SlidingMenu;
import com.evvivio.bus.usercenter.MyTicketAvt;
import com.evvivio.bus.utils.DialogUtils;
import com.evvivio.bus.utils.ToastUtils;
import com.evvivio.bus.utils.XBitmapUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的路线界面
 * 
 */
public class MineLineFragment extends BaseFragment implements IMineLineView, SlidingMenu.OnSlideMenuListener {

	// 图片
	@ViewInject(R.id.iv_picture)
	private ImageView ivPicture;

	// 内容
	@ViewInject(R.id.lv_content)
	private ListView lvContent;

	// 适配器
	private MineLineAdapter mineLineAdapter;
	// 常用路线列表
	private List<BusLineEntity> busLineList;
	// 常用路线的读取和删除
	private MineLinePresenter mineLinePresenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.md_main_mine, null);
		ViewUtils.inject(this, view);
		initView(view);
		// The header is added before initAdapter sets the adapter, because older ListView versions
		// reject addHeaderView once an adapter is set.
		initHead();
		initAdapter();
		mineLinePresenter = new MineLinePresenter(this);

		// When the user is not logged in, only the login screen is opened and nothing is
		// requested, so the list stays empty until the fragment is created again.
		if (LoginUtil.isLogin()) {
			mineLinePresenter.getMineLine(0);

		} else {
			Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);
			getActivity().startActivity(intent);
		}

		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		showTopLeftBtn(view, 0, 0);
		showTopTitle(view, R.string.str_mine_line);
		showTopRightBtn(view, 0, R.drawable.icon_ticket);
	}

	/**
	 * 初始化列表头部
	 */
	private void initHead() {
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.md_main_mine_line_head, null);
		ViewUtils.inject(this, headView);
		initPicture();
		lvContent.addHeaderView(headView);
	}

	/**
	 * 初始化广告图片
	 */
	private void initPicture() {
		// The banner comes from the application-wide banchePicture, so the same image is shared
		// with any other screen that reads it.
		XBitmapUtil.diaPlay(ivPicture, ContactApplication.banchePicture.getPhoto(), null);
	}

	/**
	 * 图片的点击事件
	 */
	@OnClick(R.id.iv_picture)
	public void onPicture(View view) {
		// A null or empty URL makes the tap do nothing; otherwise the system picks an app that can
		// view the URL.
		if (ContactApplication.banchePicture.getUrl() != null && !ContactApplication.banchePicture.getUrl().equals("")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(ContactApplication.banchePicture.getUrl()));
			startActivity(intent);
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		busLineList = new ArrayList<BusLineEntity>();
		mineLineAdapter = new MineLineAdapter(getActivity(), busLineList);
		lvContent.setAdapter(mineLineAdapter);
	}

	/**
	 * Sliding-menu callback left empty; this screen does nothing on it.
	 */
	@Override
	public void onRightViewClick(int pos) {
	}

	@Override
	@OnClick(R.id.iv_right)
	public void onTopRightClick(View view) {
		super.onTopRightClick(view);
		if (!LoginUtil.isLogin()) {
			Intent intent = new Intent(getActivity(), RegisterOrLoginAvt.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), MyTicketAvt.class);
			startActivity(intent);
		}
	}

	/**
	 * 条目点击事件
	 */
	@OnItemClick(R.id.lv_content)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the banner header, so only positions from 1 on map to busLineList
		// (position 1 → index 0).
		if (position > 0) {
			// The detail screen reads the id field, so a copy gets line_id there; the row keeps its
			// own id, which a later delete sends.
			Gson gson = new Gson();
			// The Gson round trip builds a separate object, so setId below changes only the copy
			// passed on, not the row in the list.
			BusLineEntity entity = gson.fromJson(gson.toJson(busLineList.get(position - 1)), BusLineEntity.class);
			entity.setId(entity.getLine_id());
			Intent intent = new Intent(getActivity(), LineDetailAvt.class);
			intent.putExtra("busEntity", entity);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 长按条目事件
	 */
	@OnItemLongClick(R.id.lv_content)
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		if (position > 0) {
			DialogUtils.choiceNoTitle(getActivity(), "确定删除此路线吗？", new DialogUtils.DialogListerer() {

				@Override
				public void ok(String... params) {
					// Deletion sends the row's own id, not line_id; the matching row is removed
					// only later, when onRemoveLineSucceed reports that id.
					mineLinePresenter.removeLine(busLineList.get(position - 1).getId());
				}

				@Override
				public void cancel() {

				}
			});
		}
		// Returning true consumes the long press, so the normal item click does not also fire,
		// header included.
		return true;
	}

	/**
	 * 获取常用路线成功
	 */
	public void onGetMineLineSucceed(List<BusLineEntity> busLineList) {
		// Results are appended, not replaced, so a second successful load adds its rows after
		// those already shown.
		this.busLineList.addAll(busLineList);
		mineLineAdapter.notifyDataSetChanged();

	}

	/**
	 * 获取常用路线失败
	 */
	public void onGetMineLineFailure(int errCode, String errMsg) {
		ToastUtils.show(getActivity(), errMsg);

	}

	/**
	 * 删除常用路线成功
	 */
	public void onRemoveLineSucceed(long lineId) {
		// Only the first row whose id equals lineId is removed, and the loop stops right after it,
		// so the for-each never continues over a list it has just changed; with no match the list
		// is untouched.
		for (BusLineEntity entity : busLineList) {
			if (entity.getId() == lineId) {
				busLineList.remove(entity);
				mineLineAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 删除常用路线失败
	 */
	public void onRemoveLineFailure(int errCode, String errMsg) {
		ToastUtils.show(getActivity(), errMsg);
	}

}
