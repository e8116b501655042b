/*
 * Footer view for load-more. Each status change swaps the progress spinner and text; Bottom shows
 * an end-of-list hint, drag offsets are ignored, and the expand size is fixed at 120.
 */
package com.pelviren.HoneyAntExt.HAPullHttpListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;

public class HARefreshFooter extends RelativeLayout implements HAPullHttpListView.HAPullViewListener{

	protected Context context;
	/**
	 * Starts at 0, which matches no status constant, so the first setPullStatus call always
	 * applies.
	 */
	protected int status;
	private ProgressBar progress;
	private TextView textView;
	
	public HARefreshFooter(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.init();
	}
	/**
	 * Called from bind and again on attach; both calls fetch the same child views.
	 */
	@Override
	public void init() {
		progress = (ProgressBar)findViewById(R.id.refresh_progress);
		textView = (TextView)findViewById(R.id.refresh_text);
	}
	
	@Override
	public View getView() {
		return this;
	}

	@Override
	public int getPullExpanSize(HAPullHttpListView view) {

		return 120;
	}

	@Override
	public void setPullOffset(int offset) {

	}

	@Override
	public boolean setPullStatus(HAPullHttpListView listView, int status) {
		
		// Returns false for a repeated status, so setPullUpStatus in the list skips its scroll
		// reset.
		if (this.status != status)
		{
			switch (status) {
			case PullStatusNormal:
				{
					progress.setVisibility(View.VISIBLE);
					textView.setText("正在加载...");
					break;
				}
			case PullStatusPulling:
				{
					progress.setVisibility(View.VISIBLE);
					textView.setText("正在加载...");
					break;
				}
			case PullStatusExpand:
				{
					progress.setVisibility(View.GONE);
					textView.setText("");
					break;
				}
			case PullStatusLoading:
				{
					progress.setVisibility(View.VISIBLE);
					textView.setText("正在加载...");
					break;
				}
			case PullStatusBottom:
			{
				progress.setVisibility(View.GONE);
				textView.setText("你太累了，试试往左滑!");
				break;
			}	
				
			default:
				{
					break;
				}
			}
			this.status = status;
			return true;
		};
		return false;
	
	}

	
	@Override
	public int getPullStatus(HAPullHttpListView view) {
		
		return status;
	}
	


}
