/*
 * Shows a single joke in the detail list by wrapping a JokeListViewHolder set to detail mode. The
 * holder's layout is inflated and added once, and each attach to a window redraws it from the
 * current model. setModel only stores the model, so a new model appears on the next refresh or
 * attach.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.pelviren.honeyant.MVC.HAModel;

public class JokeDetailRefreshHeader extends RelativeLayout implements JokeDetailHttpListView.JokeDetailViewListener {

    protected Context        context;

    protected HAModel       model;
    
    protected int status;
    
	public HAModel getModel() {
		return model;
	}

	@Override
	public void setModel(HAModel model) {
		this.model = model;
	}

	protected JokeListViewHolder  viewHolder = new JokeListViewHolder();

    private FragmentActivity activity;
    
	/**
	 * Passed to the holder in init; it stays null, like activity, when the two-argument
	 * constructor is used.
	 */
	private Object args;

	private boolean initialized;

	public JokeDetailRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public JokeDetailRefreshHeader(Context context, AttributeSet attrs,FragmentActivity activity,Object arg) {
		super(context, attrs);
		this.context = context;
        this.activity=activity;
        this.args = arg;
	}
	
	@Override
	protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach. init inflates and adds a new child view, so it runs only once.
        if (!initialized) {
            initialized = true;
            init();
        }
        refresh();
    }

	@Override
	public void init() {
		// The holder is configured before its layout resource is read and before it binds to the
		// inflated view.
		viewHolder.setListener(null);
		viewHolder.setContext(context);
        viewHolder.setTag(activity);
        viewHolder.setDetailJoke(true);
        viewHolder.setArgs(args);
		View convertView = inflate(getContext(), viewHolder.getResId(), null);
		convertView.setTag(viewHolder);
		this.addView(convertView);
		viewHolder.init(convertView);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void refresh() {
        // Without a model, refresh does nothing, so attaching before setModel leaves the holder's
        // initial content.
        if(model!=null){
        	viewHolder.refreshUI(model);
        }
	}
    
}
