/*
 * A header view for the user-space list that builds its content from a UserSpaceViewHolder. On the
 * first attach to a window it inflates the holder's layout once, and on every attach it redraws
 * from the current model. setModel only stores the model, so a change shows on the next attach or
 * refresh call.
 */
package com.calriro.KLMaHua.fragment.user.space;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailHttpListView;
import com.pelviren.honeyant.MVC.HAModel;

public class UserSpaceHeader extends RelativeLayout implements JokeDetailHttpListView.JokeDetailViewListener {
    protected HAModel model;
    /**
     * Owns the inflated child view; one holder per header.
     */
    protected UserSpaceViewHolder viewHolder = new UserSpaceViewHolder();
    protected Context context;
    protected int status;
    private FragmentActivity activity;
    /**
     * Guards init so that reattaching does not inflate and add the layout a second time.
     */
    private boolean built;

    public HAModel getModel() {
        return model;
    }

    @Override
    public void setModel(HAModel model) {
        this.model = model;
    }

    public UserSpaceHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public UserSpaceHeader(Context context, AttributeSet attrs, FragmentActivity activity) {
        super(context, attrs);
        this.context = context;
        this.activity = activity;
    }

    /**
     * Build runs on the first attach and draw on every attach rather than in the constructor, so a model set before attaching
     * is shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!built) {
            built = true;
            init();
        }
        refresh();
    }


    @Override
    public void init() {
        // The holder is given its context and the activity as its tag before its layout is
        // inflated and init is called.
        viewHolder.setListener(null);
        viewHolder.setContext(context);
        viewHolder.setTag(activity);
        // Inflated with no parent and then added as the only child. Its tag points back to the
        // holder.
        View convertView = inflate(getContext(), viewHolder.getResId(), null);
        convertView.setTag(viewHolder);
        addView(convertView);
        viewHolder.init(convertView);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh() {
        // model may still be null if nothing was set before attaching.
        viewHolder.refreshUI(model);
    }

}
