/*
 * Adds pull-down refresh at the top and load-more at the bottom to an HTTP-backed list. bind()
 * accepts only a HAPullListModel, inflates the header and footer views and makes this object the
 * list's touch listener. When isLoadAfterBottom is set, it also installs a scroll listener that
 * fetches the next page once scrolling stops at the end. onTouch turns a downward drag from the
 * top of the list into header states, and a release in Expand starts a refresh through the trigger
 * listener or through the model and executeRequest. The HTTP task callbacks return a Loading
 * header or footer to Normal. reload() re-adds the header and footer according to the model's
 * canPullDown and canPullUp.
 */
package com.pelviren.HoneyAntExt.HAPullHttpListView;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;
import com.calriro.project.ProjectApplication;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAHttpListModel;
import com.pelviren.honeyant.MVC.HAHttpListView;
import com.pelviren.honeyant.MVC.HAListItemViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

public class HAPullHttpListView extends HAHttpListView implements View.OnTouchListener{
	
	/**
	 * Lets a host take over refresh handling; when one is set, a pull-down release calls
	 * didTriggerPullDownRefresh instead of the model-plus-request path in onTouch.
	 */
	public interface HATrigerRefreshListener
	{
		public void didTriggerPullDownRefresh(HAPullHttpListView view,HAPullViewListener refreshView); //触发下拉刷新
		public void didTriggerPullUpRefresh(HAPullHttpListView view,HAPullViewListener refreshView);//触发上拉刷新
	}
	
	/**
	 * Implemented by the header and footer views; the status constants form a small state machine,
	 * and the implementations here return false when asked to set the status they already hold.
	 */
	public static interface HAPullViewListener {
		public final static int PullStatusNormal = 1; //初始状态
		public final static int PullStatusPulling = 2; //拉动状态
		public final static int PullStatusExpand = 3; //达到指定距离状态
		public final static int PullStatusLoading = 4; //刷新状态
		/**
		 * End-of-data state; the footer hides its spinner and shows a hint text in it.
		 */
		public final static int PullStatusBottom = 5; 
		//viewCreate后初始化
		public void init();
		public View getView();
		public int getPullExpanSize(HAPullHttpListView view); 
		public int getPullStatus(HAPullHttpListView view); //当前的刷新view状态
		public boolean setPullStatus(HAPullHttpListView view, int status); //设置刷新view状态, 返回是否set成功
		public void setPullOffset(int offset); //设置刷新view的show高度
	}

	public final static int PullExpanSize = 120;
	/**
	 * Damping for drags: finger travel is divided by 1.5, so a 180px drag gives a header offset of
	 * 120px.
	 */
	protected final static float rubber =1.5f;
	private String TAG = this.getClass().getName();
	protected boolean isBeingPullDown;
	protected boolean isBeingPullUp;
	/**
	 * -1 means no touch-down position is recorded yet; ACTION_MOVE then uses its own Y as the
	 * starting point.
	 */
	protected float initialTouchDownY = -1;
	
	protected HAPullViewListener refreshHeader;
	protected HAPullViewListener refreshFooter;
	protected HATrigerRefreshListener trigerRefreshListener;
	
	/**
	 * Defaults to true, so bind installs the load-more scroll listener unless
	 * setLoadAfterBottom(false) is called before bind.
	 */
	protected boolean isLoadAfterBottom = true;
	
	private boolean isShowBottomText;
	
	public HAPullHttpListView(Context context) {
		super(context);
		
	}
	public HAPullHttpListView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		
	}
	
	/**
	 * 向上滑动到底时显示文本提示，默认不显示
	 * @param isShowBottomText
	 */
	public void setShowBottomText(boolean isShowBottomText) {
		this.isShowBottomText = isShowBottomText;
	}
	public void setLoadAfterBottom(boolean isLoadAfterBottom){
		this.isLoadAfterBottom = isLoadAfterBottom;
	}
	@Override
	public void bind(ListView listView, HAHttpListModel model,
						String itemViewClass,
						Object itemViewClassTag, HAListItemViewHolder.HAListItemViewListener viewListener , Object itemModel){
		
		// Fails fast on any other model, because every later cast to HAPullListModel depends on
		// this check.
		if ( (model instanceof HAPullListModel)==false )
		{
			throw new RuntimeException("listModel must be instanceof HAPullListModel");
			
		};
		
		LayoutInflater li = (LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		//初始化下拉刷新
		refreshHeader= (HAPullViewListener) li.inflate(R.layout.ha_refreshheader, null);
		refreshHeader.init();
		
		refreshFooter= (HAPullViewListener) li.inflate(R.layout.ha_refreshfooter, null);
		refreshFooter.init();
		
		listView.setOnTouchListener(this);
		
		super.bind(listView, model, itemViewClass, itemViewClassTag, viewListener, itemModel);
		
		if(isLoadAfterBottom){
			final HAPullListModel ListModelTmp = (HAPullListModel)model;
			// PauseOnScrollListener wraps the inner listener; both false flags keep image loading
			// running while scrolling and flinging, and the inner listener still gets every
			// callback.
			this.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,false,new AbsListView.OnScrollListener() { 
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) { 
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
					{ 
						// Loads the next page only when scrolling comes to rest with the last row
						// visible and the model allows more; didPullUp runs before executeRequest
						// so the model is updated first.
						if( isLastItemVisible() && ListModelTmp.canPullUp() )
						{
							//触发上拉刷新
							ListModelTmp.didPullUp();
							executeRequest();
							
						
						}
					
					} 
				} 

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { 

				}
			}));
		}
	}
	
	/**
	 * Re-attaches the header and footer according to the model while keeping the scroll position.
	 * The adapter is cleared around each add because older ListView versions reject header or
	 * footer views added after an adapter is set.
	 */
	public void AfterSlide(){
		
		HAPullListModel pullHttpListModel = ((HAPullListModel)this.listModel);
		Parcelable footState = this.listView.onSaveInstanceState();
		
		//header
		// 移除顶部view
		this.listView.removeHeaderView(refreshHeader.getView());
		if (pullHttpListModel.canPullDown())
		{
			this.listView.setAdapter(null);
			this.listView.addHeaderView(refreshHeader.getView());
			this.refreshHeader.setPullStatus(this, HAPullViewListener.PullStatusNormal);
			this.listView.setAdapter(listViewAdapter);
		}
		
		// 移除底部view
		this.listView.removeFooterView(refreshFooter.getView());
		if (pullHttpListModel.canPullUp())
		{
			this.listView.setAdapter(null);
			this.listView.addFooterView(refreshFooter.getView());
			this.refreshFooter.setPullStatus(this, HAPullViewListener.PullStatusNormal);
			this.listView.setAdapter(listViewAdapter);
		};
		
		this.listView.onRestoreInstanceState(footState);
	
	}
	
	/**
	 * Slides the list from the header's h_offset, which is the height set while Loading, back to 0
	 * over 500ms. It reloads at the start of the animation and zeroes h_offset at the end. The
	 * header must be a HARefreshHeader because of the cast.
	 */
	@Override
	public void reloadData()
	{
		if(listView!=null){
			int rh_header = ((HARefreshHeader)refreshHeader).h_offset; 
			DLog.i(TAG,"rh_header-->"+ rh_header);
			
			TranslateAnimation ta = new TranslateAnimation(0, 0, rh_header, 0);
			ta.setDuration(500);
			ta.setInterpolator(new DecelerateInterpolator());
			ta.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					reload();
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
	
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					((HARefreshHeader)refreshHeader).h_offset = 0;
					
				}
			});
			
			listView.startAnimation(ta);
		}

	}
	
	/**
	 * Rebuilds the header and footer with the adapter detached, and restores the saved scroll
	 * position afterwards. When no more pages exist and isShowBottomText is set, the footer is
	 * still added, in Bottom state, to show the end hint.
	 */
	public void reload(){
		
		if(listView!=null){
			
			Parcelable state = listView.onSaveInstanceState();
			listView.setAdapter(null);
			HAPullListModel pullHttpListModel = ((HAPullListModel)this.listModel);
			
			// 移除顶部view
			this.listView.removeHeaderView(refreshHeader.getView());
			if (pullHttpListModel.canPullDown())
			{
				this.listView.addHeaderView(refreshHeader.getView());
				this.refreshHeader.setPullStatus(this, HAPullViewListener.PullStatusNormal);
			}
			
			// 移除底部view
			this.listView.removeFooterView(refreshFooter.getView());
			if (pullHttpListModel.canPullUp())
			{
				this.listView.addFooterView(refreshFooter.getView());
				this.refreshFooter.setPullStatus(this, HAPullViewListener.PullStatusNormal);
			}else if(isShowBottomText){
				this.listView.addFooterView(refreshFooter.getView());
				this.refreshFooter.setPullStatus(this, HAPullViewListener.PullStatusBottom);
			};
			this.listView.setAdapter(listViewAdapter);
			
			// The adapter can be null before any data has been bound.
			if (listViewAdapter!=null)
			{
				listViewAdapter.notifyDataSetChanged();
				;
			};
			this.listView.onRestoreInstanceState(state);
			
			
		}
	}
	public ListView getListView(){

		return this.listView;
	}
	/**
	 * The header exists only after bind, hence the null check.
	 */
	public void setPullDownStatus(int status)
	{
		if  (refreshHeader!=null)
		{
			refreshHeader.setPullStatus(this, status);
			
		};
	}
	/**
	 * Must only be called after bind, because refreshFooter is created there; the list is scrolled
	 * back to 0 only when the status actually changes to Normal or Loading.
	 */
	public void setPullUpStatus(int status)
	{
		
		boolean changed = refreshFooter.setPullStatus(this, status);
		if (changed)
		{
			switch (status) {
				case HAPullViewListener.PullStatusNormal:
					{
						listView.scrollTo(0, 0);
						break;
					}
				case HAPullViewListener.PullStatusLoading:
					{
						listView.scrollTo(0, 0);
						break;
					}
				default:
					{
						break;
					}
			}
			
		};
	}
	
	public void setTrigerRefreshListener(
			HATrigerRefreshListener trigerRefreshListener) {
		this.trigerRefreshListener = trigerRefreshListener;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
	}
	
	
	/**
	 * The last damped drag distance; it is reset on each ACTION_DOWN and kept until ACTION_UP so
	 * the release branch can animate the list back from it.
	 */
	int deltaY=0;
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		
		boolean isHandled = false;
		HAPullListModel pullHttpListModel = ((HAPullListModel)this.listModel);
		// While a refresh is running, every touch is consumed by returning true, which blocks list
		// scrolling.
		if (!isRefreshing)
		{
			// If the model allows neither direction, false is returned and the ListView handles
			// the touch normally.
			if (pullHttpListModel.canPullDown()||  pullHttpListModel.canPullUp() )
			{
				// A touch-down that starts on a screen edge is passed through untouched.
				if (ev.getAction() == MotionEvent.ACTION_DOWN
						&& ev.getEdgeFlags() != 0)
					return false;
					
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
				{
					DLog.i(TAG , " ACTION_UPACTION_UP");
					isBeingPullUp = false;
					isBeingPullDown = false;
					initialTouchDownY = -1;
					// On release in Expand, the header goes to Loading and a refresh starts.
					// Otherwise the header collapses, and if the list was dragged down at the top
					// it eases back from deltaY to 0 over 300ms.
					if (pullHttpListModel.canPullDown())
					{
						if (this.refreshHeader.getPullStatus(this)==HAPullViewListener.PullStatusExpand)
						{
							
							setPullDownStatus( HAPullViewListener.PullStatusLoading );
							if (this.trigerRefreshListener != null)
							{
								this.trigerRefreshListener.didTriggerPullDownRefresh(this, this.refreshHeader);
								
							}else{
								pullHttpListModel.didPullDown();
								MobclickAgent.onEvent(ProjectApplication.mContext, "klmh_new_menu_pull_refresh");
								executeRequest();
								
							}
							
						}else{
							//隐藏下拉框
							setPullDownStatus( HAPullViewListener.PullStatusNormal );
							if(deltaY>0 && isFirstItemVisible()){
							
								TranslateAnimation ta = new TranslateAnimation(0, 0, deltaY, 0);
								ta.setDuration(300);
								ta.setInterpolator(new DecelerateInterpolator());
								ta.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
						
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										
									}
								});
								listView.startAnimation(ta);
							}
						};
					};
					
					if (!pullHttpListModel.canPullUp())
					{
						if(this.isShowBottomText){
							this.setPullUpStatus(HAPullViewListener.PullStatusBottom);// 提示文字显示
						};
						
					};
					
					// Returns false so the ListView still receives the up event and finishes its
					// own scroll or click handling.
					return false;
				}
				case MotionEvent.ACTION_CANCEL:
				{
					DLog.i(TAG , " ACTION_CANCELACTION_CANCEL");
					isBeingPullUp = false;
					isBeingPullDown = false;
					initialTouchDownY = -1;
					if (pullHttpListModel.canPullDown())
					{	
						setPullDownStatus( HAPullViewListener.PullStatusNormal );
						
					}
					if (pullHttpListModel.canPullUp())
					{
						setPullUpStatus( HAPullViewListener.PullStatusNormal );
						
					};
					break;
				}
				case MotionEvent.ACTION_DOWN: {
					isBeingPullUp = false;
					isBeingPullDown = false;
					
					initialTouchDownY = ev.getY();
					
					deltaY = 0;
					DLog.i(TAG , " ACTION_DOWNACTION_DOWN");
				
					break;
				} 
				// Example: touch-down at y=100 and move to y=400 gives deltaY = 300/1.5 = 200,
				// which is above 120, so the header goes to Expand with offset 200. At y=250,
				// deltaY is 100, so the header goes to Pulling.
				case MotionEvent.ACTION_MOVE: {
					if (initialTouchDownY < 0) {
						initialTouchDownY = ev.getY();	
					};
					if (pullHttpListModel.canPullDown())
					{
						deltaY = (int) ((ev.getY() - initialTouchDownY) / rubber);
						
						if(deltaY>0){
							
							// A pull starts only if the first row is visible when the drag turns
							// downward; once started, it stays on until up or cancel.
							if (!isBeingPullDown) {
								if(isFirstItemVisible()){
									// 已经到顶了，开始手势下拉
									isBeingPullDown = true;
									
								};
							};
							if (isBeingPullDown) {
								isHandled = true;
								
								//redraw 下拉框
								if (deltaY > this.refreshHeader.getPullExpanSize(this))
								{
									setPullDownStatus(HAPullViewListener.PullStatusExpand);
									
								}
								else
								{
									setPullDownStatus(HAPullViewListener.PullStatusPulling);
									
								};
								
								refreshHeader.setPullOffset(deltaY);
								
								// Leaving the switch with isHandled true stops the ListView from
								// scrolling while the header stretches; a drag that is not a pull
								// returns false and scrolls the list.
								break;
							}
							
						}
						
					};
					if (pullHttpListModel.canPullUp())
					{
						
					};
					
				}
				}
				
				
				
			};
		}
		else
		{
			// 刷新中时消费触摸事件
			isHandled = true;
		}
		
		return isHandled;
	}
	
	@Override
	public void onHttpTaskSucceeded(HAHttpTask task)
	{
		// Indicators are reset only for refresh-driven tasks, before the base class applies the
		// data; the bottom hint appears once the model reports that no more pages remain.
		if (this.isRefreshing)
		{
			if ( this.refreshHeader.getPullStatus(this) == HAPullViewListener.PullStatusLoading )
			{
				setPullDownStatus( HAPullViewListener.PullStatusNormal );
				
			};
			if ( this.refreshFooter.getPullStatus(this) == HAPullViewListener.PullStatusLoading )
			{
				setPullUpStatus( HAPullViewListener.PullStatusNormal );
				
			};
			HAPullListModel pullHttpListModel = ((HAPullListModel)this.listModel);
			if (this.isShowBottomText && !pullHttpListModel.canPullUp())
			{
				this.setPullUpStatus(HAPullViewListener.PullStatusBottom);// 提示文字显示
			}
		}
		super.onHttpTaskSucceeded(task);
	}
	
	@Override
	public void onHttpTaskCanceled(HAHttpTask task)
	{
		if (this.isRefreshing)
		{
			if ((this.refreshHeader.getPullStatus(this) == HAPullViewListener.PullStatusLoading)
				)
			{
				setPullDownStatus( HAPullViewListener.PullStatusNormal );
				
			};
			if (this.refreshFooter.getPullStatus(this) == HAPullViewListener.PullStatusLoading )
			{
				setPullUpStatus( HAPullViewListener.PullStatusNormal );
				
			};
		}
		super.onHttpTaskCanceled(task);
	}
	@Override
	public void onHttpTaskFailed(HAHttpTask task)
	{
		if (this.isRefreshing)
		{
			if (this.refreshHeader.getPullStatus(this) == HAPullViewListener.PullStatusLoading )
			{
				setPullDownStatus( HAPullViewListener.PullStatusNormal );
				
			};
			if (this.refreshFooter.getPullStatus(this) == HAPullViewListener.PullStatusLoading )
			{
				setPullUpStatus( HAPullViewListener.PullStatusNormal );
				
			};
		}
		super.onHttpTaskFailed(task);
	}
	/**
	 * Returns true with no adapter or an empty one, so an empty list can still be pulled.
	 * Positions 0 and 1 are both accepted, since position 0 is the header view when it is
	 * attached. The first child's top must then be at or below the list's top.
	 */
	private boolean isFirstItemVisible() {
		boolean result = true;
		if (this.listViewAdapter!=null)
		{
			if (!this.listViewAdapter.isEmpty()) {
				final int firstVisibleItem = this.listView.getFirstVisiblePosition();
				if (firstVisibleItem <= 1) {
					final View firstVisibleChild = this.listView.getChildAt(0);
					if (firstVisibleChild != null) {
						result = 
								(firstVisibleChild.getTop() >= this.listView.getTop());
					} else
						result = false;
				} else
					result = false;
			}
			
		}
		

		return result;
	}
	/**
	 * Returns false with no adapter, an empty adapter or no list. The last or second-to-last
	 * position is accepted: for example, with a count of 21 (20 rows plus the footer), a last
	 * visible position of 19 passes. That child's bottom must then be within the list's bottom.
	 */
	public boolean isLastItemVisible() {
		boolean result = false;
		if (!(this.listViewAdapter==null || this.listViewAdapter.isEmpty()) )
		{
			if(this.listView!=null){
				final int lastItemPosition = this.listView.getCount() - 1;
				final int lastVisiblePosition = this.listView.getLastVisiblePosition();
				if (lastVisiblePosition >= lastItemPosition - 1) {
					final int childIndex = lastVisiblePosition - this.listView.getFirstVisiblePosition();
					final View lastVisibleChild = this.listView.getChildAt(childIndex);
					if (lastVisibleChild != null) {
						result =  (lastVisibleChild.getBottom() <= this.listView.getBottom());
					}
				}
			}
			
		}
		return result;
	}

	/**
	 * Detaches the header and footer before the base teardown; the null checks cover a destroy
	 * that happens before bind.
	 */
	@Override
	public void destroyListView() {
		if ( this.listView!=null ){
			if (refreshHeader!=null){
				this.listView.removeHeaderView(refreshHeader.getView());
			}
			if(refreshFooter!=null){
				this.listView.removeFooterView(refreshFooter.getView());
			}
		};
		super.destroyListView();
	}

}
