/*
 * Shows the signed-in user's gift list as a pull list backed by HTTP. onCreate builds the data
 * model for the user-gift path, and onCreateView binds that model to the list view, the refresh
 * indicator and the row holder, then fires the first request at once. After each request, an empty
 * model reveals the no-gift notice. Teardown is split in two: onDestroyView cancels and detaches
 * HTTP work registered for this fragment, and onDestroy releases the model and the list view.
 */
package com.calriro.KLMaHua.fragment.mygift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.KLMaHua.fragment.market.MarketListViewHolder;
import com.calriro.KLMaHua.fragment.market.MarketPullModel;
import com.calriro.customview.HintView;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HARefreshIndicator;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.MVC.HAHttpListView;

import java.lang.reflect.Field;

public class MarketGiftListViewFragment extends AbsFragmentNoScroll implements HARefreshIndicator.ReloadDataInterface
{
	public static String TAG=MarketGiftListViewFragment.class.getName();
	private MarketPullModel listModel;
	private ListView listView;
	private HARefreshIndicator refreshIndicator;
	private HAPullHttpListView httpListView;
	public boolean isfistLoad=true;
	private String type=ProjectConst.PATH_GIFT_USER_GIFT;
	private HintView hintView;
	
	private View viewCache;
	
	@Override
	public void setHintView(HintView hintView)
	{
		this.hintView = hintView;
	}
	
	public HAPullHttpListView getHttpListView() 
	{
		return httpListView;
	}
	
	public static MarketGiftListViewFragment newInstance()
	{
		MarketGiftListViewFragment fragment=new MarketGiftListViewFragment();
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Created once per fragment instance, so a view rebuilt after onDestroyView binds to the
		// same model object.
		listModel=new MarketPullModel(type,null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		setCustomTitle(R.string.wdlp);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) 
	{
		viewCache=super.onCreateView(inflater, container, savedInstanceState);
		listView=(ListView) viewCache.findViewById(R.id.mr_listview);
		refreshIndicator=(HARefreshIndicator) viewCache.findViewById(R.id.refresh_indicator);
		refreshIndicator.setLoadingText("正在加载...");
		// The hint view is read here, so setHintView has to be called before the view is created;
		// a later call is not passed on to the indicator.
		refreshIndicator.setHintView(hintView);
	
		httpListView=(HAPullHttpListView) viewCache.findViewById(R.id.mr_pullhttplistview);
		httpListView.setLoadAfterBottom(true);
		httpListView.bind(listView,listModel,MarketListViewHolder.class.getName(),getActivity(),null,null);
		httpListView.addRefreshIndicator(refreshIndicator);
		httpListView.setAfterExecuteInter(new HAHttpListView.AfterExecuteInter()
		{

			@Override
			public void afterExecute(HAHttpTask pluginTask) 
			{
				// show the empty hint when the user has no gifts
				if(listModel.modelList.size()==0)
				{
					findViewById(R.id.market_no_gift).setVisibility(View.VISIBLE);
				}
			}
		});
		// Each call of onCreateView starts a new request, so recreating the view reloads the list.
		httpListView.executeRequest();
		
		return viewCache;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		DLog.i(TAG, "onPause");
	}
	
	@Override
	public void onDestroyView()
	{
        super.onDestroyView();
        
        // Removes work keyed by this fragment from the shared executor and the observer registry,
        // so no callback reaches a fragment whose views are gone.
        ProjectApplication.httpTaskExecutor.cancelTaskByCanceler(this);
        ProjectApplication.httpTaskExecutor.removeTaskAttachObject(this);
        HAHttpTaskObserver.getInstance().removeTaskObserver(this);
	}
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // The null check covers a fragment that is destroyed without its view ever having been
        // created.
        if(httpListView!=null)
        {
            httpListView.destroyListModel();
            httpListView.destroyListView();
        }
    }

	@Override
	public void reload() 
	{
		
	}
	
	@Override
	public void onDetach() 
	{
		super.onDetach(); 
		try 
		{
	         // Clears the support library's private child fragment manager field through
	         // reflection once the fragment is detached. If that field does not exist in the
	         // library build, NoSuchFieldException is rethrown as a RuntimeException and detaching
	         // fails.
	         Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	         childFragmentManager.setAccessible(true);
	         childFragmentManager.set(this, null);
        } 
		catch (NoSuchFieldException e)
		{
            throw new RuntimeException(e);
        } 
		catch (IllegalAccessException e)
		{
            throw new RuntimeException(e);
        }
    }

	@Override
	public int getContentView()
	{
		return R.layout.klmh_market_gift_list_fragment;
	}

	@Override
	public int getBottomContentView()
	{
		return 0;
	}

	@Override
	protected void initLayoutInfo() 
	{
		
	}

	@Override
	protected void initClickListener() 
	{
		
	}
	
	@Override
    public void onChangeSkin(int skinId)
    {
		super.onChangeSkin(skinId);
		// Uses listView, so this must only run after onCreateView has set it.
		listView.setBackgroundResource(UIHelper.getListViewBgColor());
		listView.setDivider(UIHelper.getListDevider());
		listView.setDividerHeight(1);
		
		((TextView)findViewById(R.id.market_no_gift_text)).setTextColor(UIHelper.getDefaultTextViewColor());
    }
}
