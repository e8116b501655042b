/*
 * Shows one category of market gifts in a pull-to-refresh list and opens a gift's detail screen
 * when its button is tapped. The int passed to newInstance picks the category string, which goes
 * into a MarketPullModel that builds each request and fills the list. onCreateView binds the list
 * view, model and refresh indicator to the pull list, then forceRefresh rebuilds that binding and
 * starts a forced pull-down load. Before each request runs, beforeExecute registers an observer
 * that sends an app-wide broadcast when the task finishes. The fragment also reapplies list
 * colours on skin changes and drops its task links when its view is destroyed.
 */
package com.calriro.KLMaHua.fragment.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.user.MessageFragment;
import com.calriro.customview.HintView;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HARefreshIndicator;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.MVC.HAHttpListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Acts as the skin listener, the row button listener, the indicator's reload target and the
 * pre-request hook for the pull list.
 */
public class MarketPullListViewFragment extends Fragment implements Skinable.SkinableListener,
		  MarketListViewHolder.HATestListViewHolderListener, HARefreshIndicator.ReloadDataInterface,HAHttpListView.BeforeExecuteInter
		 {
	private final static String TAG = MarketPullListViewFragment.class
			.getName();

	public boolean isfistLoad = true;
	private MarketPullModel listModel;// ListView model 需要继承自HAPullListModel
	private HARefreshIndicator refreshIndicator;//下拉刷新指示器，需要和ListView model进行绑定  需要继承自HAPullListModel
	private HAPullHttpListView httpListView; // 将listview model和 handler结合起来同时显示
	private ListView listView;
	private View viewCache;
	private String type = ProjectConst.PATH_COMMENT_GIFTS;
	private HintView hintView;
	/**
	 * Must be called before onCreateView, because the hint view is handed to the refresh indicator
	 * only there.
	 */
	public void setHintView(HintView hintView) {
		this.hintView = hintView;
	}

	public HAPullHttpListView getHttpListView() {
		return httpListView;
	}

	/**
	 * Maps a tab index to a category: 0 gives "all", 1 gives "unreal", 2 gives "real", and any
	 * other value falls back to "all".
	 */
	public static MarketPullListViewFragment newInstance(int content) {
		MarketPullListViewFragment fragment = null;
		switch (content) {
		case 0:

			fragment = newInstance("all");
			 break;
		case 1:

			fragment = newInstance("unreal");
			break;
		case 2:

			fragment = newInstance("real");
			break;
		default:
			fragment = newInstance("all");
		}
		return fragment;
	}

	private static MarketPullListViewFragment newInstance(String type) {
		MarketPullListViewFragment fragment = new MarketPullListViewFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	public MarketPullListViewFragment() {

	}

	/**
	 * Expects arguments from newInstance; without them getArguments() is null and this throws.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = type + "?type=" + getArguments().getString("type");
		// The model gets the bare category, for example "real", and sends it as the "type" request
		// parameter.
		listModel = new MarketPullModel(getArguments().getString("type"));
	}
	
	/**
	 * Does nothing until onCreateView has set httpListView; otherwise it discards the list and
	 * model state and starts a fresh first-page load.
	 */
	public void forceRefresh(){
		if(httpListView!=null){
			httpListView.destroyListView();
			httpListView.destroyListModel();
			// Clearing nextPage makes canPullUp return false until a new response supplies a page
			// number.
			listModel.modelList.clear();
            listModel.nextPage = null;
            // Re-binding sets this fragment again as the row holder listener, alongside the
            // indicator and the before-execute hook below.
            httpListView.bind(listView, listModel, MarketListViewHolder.class.getName(), getActivity(), this, null);
            httpListView.addRefreshIndicator(refreshIndicator);
            httpListView.setBeforeExecuteInter(this);
            httpListView.setPullDownStatus(4); // 强制下拉刷新
            // Jumps back to the first row so the new first page is shown from the top.
            httpListView.getListView().setSelection(0);
            httpListView.executeRequest();
        }
	}

	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated root is kept in viewCache and returned at the end.
		viewCache = inflater.inflate(R.layout.klmh_market_pulllist_fragment,
				container, false);
		listView = (ListView) viewCache.findViewById(R.id.mr_listview);
		refreshIndicator = (HARefreshIndicator) viewCache
				.findViewById(R.id.refresh_indicator);
		refreshIndicator.setLoadingText("正在加载...");
		refreshIndicator.setHintView(hintView);
		httpListView = (HAPullHttpListView) viewCache
				.findViewById(R.id.mr_pullhttplistview);
		httpListView.setLoadAfterBottom(true);
		httpListView.bind(listView, listModel,
				MarketListViewHolder.class.getName(), getActivity(), this,
				null);
		httpListView.addRefreshIndicator(refreshIndicator);
		// Starts the first load immediately, replacing the binding made just above with the one
		// built in forceRefresh.
		forceRefresh();
		// From here on, onChangeSkin can touch listView.
		Skinable.getInstance().addListener(this);
		return viewCache;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		DLog.i(TAG, "onPause");
	}

	/**
	 * Cancels requests whose canceler is this fragment and removes the executor and observer links
	 * stored under it.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ProjectApplication.httpTaskExecutor.cancelTaskByCanceler(this);
		ProjectApplication.httpTaskExecutor.removeTaskAttachObject(this);
		HAHttpTaskObserver.getInstance().removeTaskObserver(this);
		DLog.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (httpListView != null) {
			httpListView.destroyListModel();
			httpListView.destroyListView();
		}
	}

	/**
	 * Opens the gift detail screen with the gift's id as a request parameter and the whole row
	 * model as arguments.
	 */
	@Override
	public void onClickDetailButton(View view, MarketPullModel.GiftItem model) {
		MessageFragment messageFragment = MessageFragment.newInstance(
				R.string.market_sw, ProjectConst.PATH_JOKE_GIFT_SHOW);
		messageFragment.param.put("gift_id", model.gift_id);
		messageFragment.setArgs(model);
		BaseOpen(false, MessageFragment.TAG, this,
				messageFragment);
	}
	
	@Override
	public void reload() {
		forceRefresh();
	}
	
	/**
	 * The status extra is always true; only the extra value varies, and here it is the finished
	 * request's URL.
	 */
	private void sendBroadcast(String value) {
		Intent broadCastIntent = new Intent();
		broadCastIntent.setAction("mr_main_load_finish");  
		broadCastIntent.putExtra("mr_load_status", true);
		broadCastIntent.putExtra("mr_load_extra", value);
		ProjectApplication.getInstance().getApplicationContext()
				.sendBroadcast(broadCastIntent);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		DLog.i(TAG, "isVisibleToUser--> " + isVisibleToUser);
	}
	
	/**
	 * 获取imageloader缓存图片
	 */
	public Bitmap getBitmapByFile(String uri) {
	    File icoFile = ImageLoader.getInstance().getDiskCache().get(uri);
	    return icoFile == null ? null : BitmapFactory.decodeFile(icoFile.getPath());
	}
	/**
	 * Clears the support Fragment's private child manager field through reflection; if the field
	 * is missing or cannot be set, detaching fails with a RuntimeException.
	 */
	@Override
	public void onDetach() {
	    super.onDetach();

	    try {
	        Field childFragmentManager = Fragment.class
	                .getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}

	/**
	 * Registers a fresh observer keyed by the task's index; only the finished callback acts,
	 * sending the "mr_main_load_finish" broadcast.
	 */
	@Override
	public void beforeExecute(HAHttpTask task) {
		HAHttpTaskObserver.getInstance().addTaskObserver(
				new HAHttpTaskObserver.HAHttpTaskListener() {

					@Override
					public void onHttpTaskStarted(HAHttpTask task) {

					}

					@Override
					public void onHttpTaskSucceeded(HAHttpTask task) {
					}

					@Override
					public void onHttpTaskFailed(HAHttpTask task) {
					}

					@Override
					public void onHttpTaskFinished(HAHttpTask task) {
						sendBroadcast(task.request.url);
					}

					@Override
					public void onHttpTaskCanceled(HAHttpTask task) {

					}

					@Override
					public void onHttpTaskAdded(HAHttpTask task) {

					}

				}, task.index);
	}

	/**
	 * Adds the target fragment to the main frame on the back stack, so Back pops it, and hides the
	 * source when one is given.
	 */
	public void BaseOpen(boolean isUpper, String title, Fragment from,
			Fragment to) {
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
		// isUpper selects vertical push animations; false selects the horizontal slide used for
		// the detail screen.
		if (isUpper) {
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out,
					R.anim.push_down_in, R.anim.push_down_out);
		} else {
			ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out,
					R.anim.pop_left_in, R.anim.pop_right_out);
		}

		ft.add(R.id.mainframeLayout, to).addToBackStack(null);
		if (from != null) {
			ft.hide(from);
		}
		// commitAllowingStateLoss lets the commit go through even after the activity has saved its
		// state.
		ft.show(to).commitAllowingStateLoss();
	}

	/**
	 * Reapplies the list background and divider from UIHelper for the current skin, with a divider
	 * height of 1 pixel.
	 */
	@Override
	public void onChangeSkin(int currentMode) {
		listView.setBackgroundResource(UIHelper.getListViewBgColor());
		listView.setDivider(UIHelper.getListDevider());
		listView.setDividerHeight(1);
	}
}
