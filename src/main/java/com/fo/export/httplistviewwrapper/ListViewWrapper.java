/*
 * Wraps a ListView with an optional pull-down header, pull-up footer and status indicator, and
 * turns finger drags into pull states and pull states into HTTP requests built and parsed by the
 * bound list model. bind must run first: it attaches the header, the touch listener and an adapter
 * over the model's item list. Dragging past a pull view's expand size and releasing, or clicking a
 * pull view, calls requestData with type 0 (down) or 1 (up); this sets isRefreshing, cancels this
 * wrapper's earlier tasks and registers it as request observer. The request callbacks clear
 * isRefreshing, reset both pull states, show or hide the footer depending on whether another page
 * can be requested, and then forward to the optional LVW observers.
 */
package com.fo.export.httplistviewwrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.listitemview.ListItemViewListener;
import com.fo.export.listviewadapter.ListViewAdapter;
import com.fo.realize.foListViewRefreshFooter;
import com.fo.realize.foListViewRefreshHeader;
import com.fo.realize.foListViewRefreshIndicator;

public class ListViewWrapper extends FrameLayout implements DataObserver.DataRequestObserver,
        View.OnTouchListener, foListViewRefreshHeader.OnPullDownViewClickListener, foListViewRefreshFooter.OnPullUpViewClickListener
{
    /* Constants Define */
    public static final int PULL_REFRESH_NORMAL = 0;
    /**
     * A pull view is in EXPAN once the drag offset exceeds its pull expand size and in FOLD while
     * at or below it; releasing in EXPAN starts a request, releasing in FOLD returns to NORMAL.
     */
    public static final int PULL_REFRESH_PULLING_EXPAN = 1;
    public static final int PULL_REFRESH_PULLING_FOLD = 2;
    /**
     * Set on release in EXPAN or on a pull view click, and held until a request callback or a
     * caller resets it.
     */
    public static final int PULL_REFRESH_REFRESHING = 3;
    
    /* Observer Class Define */
    public interface LVWDataRequestObserver
    {
        /**
         * Each method is called after the wrapper has done its own handling for the same callback,
         * with the task cast to HttpDataTask.
         */
        public void onLVWRequestAdded(HttpDataTask task);
        
        public void onLVWRequestStart(HttpDataTask task);
        
        public void onLVWRequestSuccess(HttpDataTask task);
        
        public void onLVWRequestFailed(HttpDataTask task);
        
        public void onLVWRequestCanceled(HttpDataTask task);
    };
    
    public interface LVWDataSetChangeObserver
    {
        /**
         * Return true to stop the wrapper from calling notifyDataSetChanged on its adapter itself;
         * it runs after the footer and indicator updates and before the pull states are reset.
         */
        public boolean onLVWNotififyDataSetChange(HttpDataTask task);
    };
    
    /**
     * Consulted only on a touch release; the pull view click handlers call requestData directly.
     * When it returns true, isRefreshing stays false and the header or footer stays in REFRESHING
     * until something else changes it.
     */
    public interface LVWTrigerRefreshListener {
    	// 返回 true 不会自动刷新
    	public boolean onDidTriggerPullDownRefresh();
    	
    	// 返回 true 不会自动刷新
    	public boolean onDidTriggerPullUpRefresh();
    }
    
    /* Instance Variables */
    protected Context context;
    /**
     * Set by requestData or setIsRefreshing and cleared by each success, failure and cancel
     * callback; while true, onTouch consumes nothing and pull view clicks do nothing.
     */
    protected boolean isRefreshing;// 正在进行异步请求，请勿重复请求
    /* Private Variables */
    protected float lastPulldownY = -1;
    /**
     * Finger Y where a pull gesture was anchored; -1 means no anchor, and the move handlers treat
     * any value not above 0 as unset.
     */
    protected float lastPullupY = -1;
    /**
     * Drag distance is divided by this, so a finger moving 90 px gives a pull offset of 50.
     */
    protected static final float rubber = 1.8f;
    /* Views Variables */
    protected ListView listView;
    /**
     * Header and footer are optional; when one is null, that pull direction is simply never
     * entered.
     */
    protected foListViewRefreshHeader listViewRefreshHeader;
    protected foListViewRefreshFooter listViewRefreshFooter;
    /**
     * Receives a numeric code for each request callback: 4 added, 5 start, 1 success, 2 failure, 3
     * cancel.
     */
    protected foListViewRefreshIndicator listViewRefreshIndicator;
    protected ListViewAdapter listViewAdapter;
    /* Data Variables */
    protected LVWListModel listModel;
    /* Observer Variables */
    protected LVWDataRequestObserver LVWDataObserver;
    /**
     * All three listeners are optional; when one is null the wrapper uses its default behaviour.
     */
    protected LVWDataSetChangeObserver LVWDataSetObserver;
    protected LVWTrigerRefreshListener LVWTrigerRefreshListener;
    
    /**
     * The stored context is what bind hands to the new ListViewAdapter.
     */
    public ListViewWrapper(Context context)
    {
        super(context);
        this.context = context; 
    }

	public ListViewWrapper(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
	}
    
    /* Layout Methods */
    @Override
    protected void onDetachedFromWindow()
    {
        // Unregistering runs before destroyListView, so request callbacks, which use listView, are
        // no longer routed to a wrapper whose listView is about to be cleared.
        super.onDetachedFromWindow();
        // unregister
        removeObserver();
        
        // destroy views
        destroyListView();
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

	@Override
	public void onClickPullDownView() {
		// Unlike a touch release, this skips the trigger listener; the header is also set
		// directly, even when setPulldownState did nothing because the state was already
		// REFRESHING.
		if (!isRefreshing) {
			setPulldownState(PULL_REFRESH_REFRESHING);
			listViewRefreshHeader.setPullState(PULL_REFRESH_REFRESHING, this);
			requestData(0);
		}
	}
    
	@Override
	public void onClickPullUpView() {
		if (!isRefreshing) {
			setPullupState(PULL_REFRESH_REFRESHING);
			listViewRefreshFooter.setPullState(PULL_REFRESH_REFRESHING, this);
			requestData(1);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Returning true consumes the event, so the ListView's own touch handling and scrolling do
		// not run for it.
		boolean handled = false;
		
		// While a request is in flight, every event goes back unhandled and the list scrolls
		// normally.
		if (!isRefreshing) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN://手指第一下
				if (listViewRefreshHeader != null) {
					// Anchors a pull-down only if the list is empty with the header NORMAL, or the
					// first row is visible and its top is not scrolled above the list.
					if ( (listViewRefreshHeader.getPullState() == PULL_REFRESH_NORMAL && listView.getChildCount() <= 0)
							|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null 
							&& listView.getChildAt(0).getTop() >= 0) ) {
						lastPulldownY = event.getY();
					}
				}
				
				if (listViewRefreshFooter != null) {
					// Anchors a pull-up only if another page can be requested, the footer is
					// NORMAL, the last row is visible and the footer's bottom lies within the
					// list.
					if (listModel.canLVWRequestNextPage()
							&& listViewRefreshFooter.getPullState() == PULL_REFRESH_NORMAL 
							&& listView.getLastVisiblePosition() == listView.getCount() - 1
							&& listViewRefreshFooter.getView().getBottom() <= listView.getBottom()) {
						lastPullupY = event.getY();
					}
				}
				break;
			case MotionEvent.ACTION_UP://手指离开屏幕
				// Only one branch runs, so a header being pulled takes priority over the footer.
				if (listViewRefreshHeader != null && listViewRefreshHeader.getPullState() == PULL_REFRESH_PULLING_EXPAN) {
					setPulldownState(PULL_REFRESH_REFRESHING);
					
					if (LVWTrigerRefreshListener == null || !LVWTrigerRefreshListener.onDidTriggerPullDownRefresh()) {
						requestData(0);
					}
				}
				else if (listViewRefreshHeader != null && listViewRefreshHeader.getPullState() == PULL_REFRESH_PULLING_FOLD) {
					setPulldownState(PULL_REFRESH_NORMAL);
				}
				else if (listViewRefreshFooter != null && listViewRefreshFooter.getPullState() == PULL_REFRESH_PULLING_EXPAN) {
					setPullupState(PULL_REFRESH_REFRESHING);
					
					if (LVWTrigerRefreshListener == null || !LVWTrigerRefreshListener.onDidTriggerPullUpRefresh()) {
						requestData(1);
					}
				}
				else if (listViewRefreshFooter != null && listViewRefreshFooter.getPullState() == PULL_REFRESH_PULLING_FOLD) {
					setPullupState(PULL_REFRESH_NORMAL);
				}
				
				// Both anchors are cleared on every release, so the next gesture must anchor
				// afresh.
				lastPulldownY = -1;
				lastPullupY = -1;
				break;
			case MotionEvent.ACTION_MOVE://手指滑动事件
				if (listViewRefreshHeader != null) {
					// A new pull-down may start only while the footer is not being pulled and the
					// list is empty or shows its top.
					if (listViewRefreshHeader.getPullState() == PULL_REFRESH_NORMAL 
							&& (listViewRefreshFooter == null || (listViewRefreshFooter.getPullState() != PULL_REFRESH_PULLING_EXPAN
							&& listViewRefreshFooter.getPullState() != PULL_REFRESH_PULLING_FOLD))
							&& (listView.getChildCount() <= 0 || (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null
									&& listView.getChildAt(0).getTop() >= 0) ) ) {
						// The first move without an anchor just anchors and consumes the event.
						if (!(lastPulldownY > 0)) {
							lastPulldownY = event.getY();
							handled = true;
							break;
						}
						else {
							// Finger from y 100 to 190 gives (190 - 100) / 1.8 = 50; when the
							// offset is not positive there is no break, so control falls through
							// to the footer checks below.
							int offset = (int)((event.getY() - lastPulldownY) / rubber);
							if (offset > 0) {
								handled = resizeRefreshHeader(offset);
								break;
							}
						}
					}
					else if (listViewRefreshHeader.getPullState() == PULL_REFRESH_PULLING_EXPAN
							|| listViewRefreshHeader.getPullState() == PULL_REFRESH_PULLING_FOLD) {
						// Dragging back above the anchor gives offset 0, which is not above a
						// non-negative expand size, so the header drops to PULLING_FOLD at zero
						// height and a release then returns it to NORMAL without a request.
						int offset = (int)((event.getY() - lastPulldownY) / rubber);
						if (offset > 0) {
							handled = resizeRefreshHeader(offset);
						}
						else {
							resizeRefreshHeader(0);
							handled = true;
						}
						break;
					}
				}
				// Reached only when the header branch did not break out of the switch.
				if (listViewRefreshFooter != null && listModel.canLVWRequestNextPage()) {
					if (listViewRefreshFooter.getPullState() == PULL_REFRESH_NORMAL
							&& (listViewRefreshHeader == null || (listViewRefreshHeader.getPullState() != PULL_REFRESH_PULLING_EXPAN 
							&& listViewRefreshHeader.getPullState() != PULL_REFRESH_PULLING_FOLD))
							&& listView.getLastVisiblePosition() == listView.getCount() - 1
							&& listViewRefreshFooter.getView().getBottom() <= listView.getBottom()) {
						if (!(lastPullupY > 0)) {
							lastPullupY = event.getY();
							handled = true;
						}
						else {
							// Negated because pulling up moves the finger upward: y 500 to 410
							// gives -((410 - 500) / 1.8) = 50.
							int offset = -(int)((event.getY() - lastPullupY) / rubber);
							if (offset > 0) {
								resizeRefreshFooter(offset);
							}
						}
					}
					else if (listViewRefreshFooter.getPullState() == PULL_REFRESH_PULLING_EXPAN
							|| listViewRefreshFooter.getPullState() == PULL_REFRESH_PULLING_FOLD) {
						int offset = -(int)((event.getY() - lastPullupY) / rubber);
						if (offset > 0) {
							handled = resizeRefreshFooter(offset);
						}
						else {
							// Unlike the header, the footer re-anchors at the current Y, so the
							// next upward move is measured from here.
							lastPullupY = event.getY();
							resizeRefreshFooter(0);
							handled = true;
						}
					}
				}
				break;
			}
		}
		
		return handled;
	}
	
	/* DataRequestObserver Callback */
    @Override
    public void onRequestAdded(DataTask task)
    {
    	if (listViewRefreshIndicator != null) {
    		listViewRefreshIndicator.setRefreshState(4, this, task);
    	}
    	
    	if (LVWDataObserver != null) {
    		LVWDataObserver.onLVWRequestAdded((HttpDataTask)task);
    	}
    }
    
    @Override
    public void onRequestStart(DataTask task)
    {
    	if (listViewRefreshIndicator != null) {
    		listViewRefreshIndicator.setRefreshState(5, this, task);
    	}
    	
    	if (LVWDataObserver != null) {
    		LVWDataObserver.onLVWRequestStart((HttpDataTask)task);
    	}
    }
    
    @Override
    public void onRequestSuccess(DataTask task)
    {
    	// Cleared before any observer is called, so an observer callback can start a new
    	// requestData.
    	isRefreshing = false;
    	
    	// The footer is shown only while the model reports another page. setAdapter is called
    	// again after addFooterView so the ListView rebuilds its header/footer wrapping; on older
    	// platform versions a footer added after setAdapter is not shown.
    	if (listViewRefreshFooter != null && listModel != null) {
    		if (listModel.canLVWRequestNextPage()
    				&& listView.getFooterViewsCount() == 0) {
    			listView.addFooterView(listViewRefreshFooter.getView());
    			listView.setAdapter(listViewAdapter);
    		}
    		else if (!listModel.canLVWRequestNextPage()
    				&& listView.getFooterViewsCount() > 0) {
    			listView.removeFooterView(listViewRefreshFooter.getView());
    		}
    	}
    	
    	if (listViewRefreshIndicator != null) {
    		listViewRefreshIndicator.setRefreshState(1, this, task);
    	}
    	
    	// Skipped when the data set observer returns true.
    	if (LVWDataSetObserver == null || !LVWDataSetObserver.onLVWNotififyDataSetChange((HttpDataTask)task)) {
    		listViewAdapter.notifyDataSetChanged();
    	}
    	
    	// Pull views return to NORMAL only after the data change has been notified.
    	setPulldownState(PULL_REFRESH_NORMAL);
    	setPullupState(PULL_REFRESH_NORMAL);
    	
    	if (LVWDataObserver != null) {
    		LVWDataObserver.onLVWRequestSuccess((HttpDataTask)task);
    	}
    }
    
    @Override
    public void onRequestFailed(DataTask task)
    {
    	// On failure or cancel the footer and adapter are left as they are; only state and
    	// listeners are updated.
    	isRefreshing = false;
    	
    	setPulldownState(PULL_REFRESH_NORMAL);
    	setPullupState(PULL_REFRESH_NORMAL);
    	
    	if (listViewRefreshIndicator != null) {
    		listViewRefreshIndicator.setRefreshState(2, this, task);
    	}

    	if (LVWDataObserver != null) {
    		LVWDataObserver.onLVWRequestFailed((HttpDataTask)task);
    	}
    }
    
    @Override
    public void onRequestCanceled(DataTask task)
    {
    	isRefreshing = false;
    	
    	setPulldownState(PULL_REFRESH_NORMAL);
    	setPullupState(PULL_REFRESH_NORMAL);
    	
    	if (listViewRefreshIndicator != null) {
    		listViewRefreshIndicator.setRefreshState(3, this, task);
    	}

    	if (LVWDataObserver != null) {
    		LVWDataObserver.onLVWRequestCanceled((HttpDataTask)task);
    	}
    }
    
    /* Wrapper Modify Methods */
    public void bind(ListView listView, LVWListModel listModel,
            String listItemViewHolderClassName, Object viewHolderTag, ListItemViewListener viewHolderListener,
            foListViewRefreshHeader listViewRefreshHeader, foListViewRefreshFooter listViewRefreshFooter,
            foListViewRefreshIndicator listViewRefreshIndicator)
    {
        // Must run before touches, requests, setModel or setAdapter, since they dereference
        // listView, listModel or the adapter. The header becomes a ListView header view at once;
        // the footer is only prepared here and is added later by onRequestSuccess or
        // notifyDataSetChanged when another page exists. The adapter is built over the model's
        // modelItemList, and setAdapter comes after addHeaderView so the header is included.
        this.listView = listView;
        this.listModel = listModel;
        this.listViewRefreshHeader = listViewRefreshHeader;
        this.listViewRefreshFooter = listViewRefreshFooter;
        this.listViewRefreshIndicator = listViewRefreshIndicator;
        
        // bind listView
        if (this.listViewRefreshHeader != null) 
		{
        	this.listViewRefreshHeader.init();
        	this.listViewRefreshHeader.setPullState(PULL_REFRESH_NORMAL, this);
        	this.listViewRefreshHeader.setOnPullDownViewClickListener(this);
            this.listView.addHeaderView(this.listViewRefreshHeader.getView());
		}
        
        if (this.listViewRefreshFooter != null) {
        	this.listViewRefreshFooter.init();
        	this.listViewRefreshFooter.setPullState(PULL_REFRESH_NORMAL, this);
        	this.listViewRefreshFooter.setOnPullUpViewClickListener(this);
        }
        this.listView.setOnTouchListener(this);
        
        // register data source 
        listViewAdapter = new ListViewAdapter(context, this.listModel.modelItemList, listItemViewHolderClassName, viewHolderTag,
                viewHolderListener);
        this.listView.setAdapter(listViewAdapter);
    }
    
    /**
     * For callers that change the model's items themselves; applies the same footer rule as
     * onRequestSuccess.
     */
    public void notifyDataSetChanged()
    {
        if (listViewAdapter != null) 
        {
            listViewAdapter.notifyDataSetChanged();
        }
        
		if (listViewRefreshFooter != null) {
    		if (listModel.canLVWRequestNextPage()
    				&& listView.getFooterViewsCount() == 0) {
    			listView.addFooterView(listViewRefreshFooter.getView());
    			listView.setAdapter(listViewAdapter);
    		}
    		else if (!listModel.canLVWRequestNextPage()
    				&& listView.getFooterViewsCount() > 0) {
    			listView.removeFooterView(listViewRefreshFooter.getView());
    		}
    	}
    }
    
    /* Request Observer */
    public void removeObserver()
    {
        // unregister observer
        LVWHttpDataProvider.getInstance().cancelTaskByCanceler(this);
        // requestData performs the same cancel-and-remove pair before registering a new task.
        DataObserver.getInstance().removeRequestObserver(this);
    }
    
    /* Destroy */
    public void destroyListView()
    {
        // Only rows currently attached as children are visited, so recycled views held elsewhere
        // are not destroyed here; afterwards listView is null.
        if (listView != null) {
            listView.setEnabled(false);
            
            // clear view holders
            for (int i=0; i < listView.getChildCount(); i++) {
                View convertView = listView.getChildAt(i);
                ListItemViewHolder convertViewHolder = (ListItemViewHolder)(convertView.getTag());
                if (convertViewHolder != null) {
                    convertViewHolder.destroy();
                }
            }
            
            listView = null;
        }
    }
    
    public void destroyListModel()
    {
        // Not called on detach; the model is released only when a caller asks.
        if (listModel != null) {
            // destroy list item model
            listModel.destroy();
            listModel = null;
        }
    }
    
    /* Getters And Setters */
    public void setIsRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * Swaps the list on the existing adapter, so bind must have created it.
	 */
	public void setModel(LVWListModel model)
    {
        this.listModel = model;
        
        // reset adapter
        listViewAdapter.setItemList(this.listModel.modelItemList);
    }
    
    public LVWListModel getModel()
    {
        return listModel;
    }
    
    /**
     * Later success callbacks and notifyDataSetChanged notify this adapter.
     */
    public void setAdapter(ListViewAdapter adapter)
    {
        this.listViewAdapter = adapter;
        listView.setAdapter(listViewAdapter);
    }
    
    public ListViewAdapter getAdapter()
    {
        return listViewAdapter;
    }
    
	public foListViewRefreshFooter getRefreshFooter() {
		return listViewRefreshFooter;
	}

	public void setLVWDataObserver(LVWDataRequestObserver LVWDataObserver)
    {
        this.LVWDataObserver = LVWDataObserver;
    }
    
    public void setLVWDataSetChangeObserver(LVWDataSetChangeObserver LVWDataSetObserver)
    {
        this.LVWDataSetObserver = LVWDataSetObserver;
    }
    
    public void setTrigerRefreshListener(LVWTrigerRefreshListener trigerRefreshListener)
    {
    	LVWTrigerRefreshListener = trigerRefreshListener;
    }
    
    /* Request */
	public HttpDataTask requestData(int requestType) 
    {
        // Returns null without doing anything when a request is already in flight; otherwise
        // returns the task just submitted.
        HttpDataTask task = null;

        // canceler表示执行请求所在的实体。如：页面、某个View类......
        if (isRefreshing)
        {
        	
        }
        else {
        	isRefreshing = true;
        	
        	// cancel old request
        	LVWHttpDataProvider.getInstance().cancelTaskByCanceler(this);
        	
        	// remove old observer
        	DataObserver.getInstance().removeRequestObserver(this);
	        
            // add data source
	        task = new HttpDataTask();
	        // The model serves as both builder and parser, named to the provider by these selector
	        // strings; canceler lets removeObserver and the next requestData cancel this task.
	        task.canceler = this;
            task.requestType = requestType;
            task.builder = listModel;
            task.builderSelector = "buildLVWRequestTask";
            task.parser = listModel;
            task.parserSelector = "parseLVWRequestTask";
            
            // register observer
            DataObserver.getInstance().addRequestObserver(this, task.index);
            
            // request
            LVWHttpDataProvider.getInstance().request(task);
        }

        return task;
    }
    
    /* Control Pull View Class Define */
	public void setPulldownState(int state) {
		// Does nothing when the header is absent or already in the given state, so repeated moves
		// at the same state leave the view alone.
		if (listViewRefreshHeader != null && listViewRefreshHeader.getPullState() != state 
				&& listViewRefreshHeader != null) {
			
			switch (state) {
			case PULL_REFRESH_NORMAL:
				lastPulldownY = -1;
				break;
			case PULL_REFRESH_REFRESHING:
				// Returning to NORMAL drops the drag anchor; entering REFRESHING jumps back to the
				// first row when the list is scrolled to a negative Y.
				if (listView.getScrollY() < 0) {
        			listView.setSelection(0);
				}
				break;
			}
			

			
			listViewRefreshHeader.setPullState(state, this);
		}
	}
	
	/**
	 * With no header, callers always see NORMAL.
	 */
	public int getPulldownState() {
		if (listViewRefreshHeader == null) {
			return PULL_REFRESH_NORMAL;
		}
		else {
			return listViewRefreshHeader.getPullState();
		}
	}
	
	/**
	 * Same rules as setPulldownState, except that REFRESHING changes no scroll position here.
	 */
	public void setPullupState(int state) {
		if (listViewRefreshFooter != null && listViewRefreshFooter.getPullState() != state 
				&& listViewRefreshFooter != null) {
			
			switch (state) {
			case PULL_REFRESH_NORMAL:
				lastPullupY = -1;
				break;
			}
			

			
			listViewRefreshFooter.setPullState(state, this);
		}
	}
	
	public int getPullupState() {
		if (listViewRefreshFooter == null) {
			return PULL_REFRESH_NORMAL;
		}
		else {
			return listViewRefreshFooter.getPullState();
		}
	}
	
	/**
	 * With an expand size of 60, offset 50 gives PULLING_FOLD and 70 gives PULLING_EXPAN; the
	 * result of the header's setPullOffset decides whether onTouch consumes the event.
	 */
	private boolean resizeRefreshHeader(int offset) {
		boolean handled = false;
		if (listViewRefreshHeader != null) {
			if (offset > listViewRefreshHeader.getPullExpanSize()) {//拉动的高度大于header的高度时，显示 释放刷新
				setPulldownState(PULL_REFRESH_PULLING_EXPAN);
			}
			else {//显示 下拉刷新
				setPulldownState(PULL_REFRESH_PULLING_FOLD);
			}
			handled = listViewRefreshHeader.setPullOffset(offset);
		}
		return handled;
	}
	
	/**
	 * Mirrors resizeRefreshHeader using the footer's expand size and setPullOffset result.
	 */
	private boolean resizeRefreshFooter(int offset) {
		boolean handled = false;
		if (listViewRefreshFooter != null) {
			if (offset > listViewRefreshFooter.getPullExpanSize()) {//拉动的高度大于footer的高度时，显示 释放加载
				setPullupState(PULL_REFRESH_PULLING_EXPAN);
			}
			else {//显示 上拉加载
				setPullupState(PULL_REFRESH_PULLING_FOLD);
			}
			handled = listViewRefreshFooter.setPullOffset(offset);
		}
		return handled;
	}
}
