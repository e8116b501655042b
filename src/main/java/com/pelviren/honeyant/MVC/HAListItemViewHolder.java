/*
 * Base for list row holders that HAListViewAdapter creates by reflection. The adapter sets the
 * listener, context, tag and args, builds the row from getResId or getCustomView, and then calls
 * init with that view. After that, each notifyModelChanged stores the model and calls onModelToUI.
 * destroy calls onDestroy and then clears all state.
 */
package com.pelviren.honeyant.MVC;

import android.content.Context;
import android.view.View;

public abstract class HAListItemViewHolder implements HAViewModel {

    // *** Variable ***

    protected Context context = null;

    protected HAModel model = null;

    protected HAListItemViewHolder.HAListItemViewListener listener = null;

    protected Object tag = null;

    protected Object args = null;

    /**
     * Cleared by destroy; after that, notifyModelChanged ignores new models.
     */
    protected boolean isEnable = true;

    // *** Function ***

    public void destroy() {
        // onDestroy runs first, while the fields are still set.
        onDestroy();
        context = null;
        model = null;
        listener = null;
        tag = null;
        args = null;
        isEnable = false;
    }

    public void onDestroy() {

    }

    public final void setListener(HAListItemViewHolder.HAListItemViewListener listener) {
        this.listener = listener;
    }

    public final HAListItemViewHolder.HAListItemViewListener getListener() {
        return listener;
    }
    
    public final void setContext(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return context;
    }

    public Object getArgs() {
        return this.args;
    }

    public void setArgs(Object viewHolderArgs) {
        this.args = viewHolderArgs;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    public final Object getTag() {
        return tag;
    }

    // *** Override HAViewModel ***

    @Override
    public void notifyModelChanged(HAModel model) {
        // Example: after destroy, a recycled row calling this leaves model null and skips
        // onModelToUI.
        if (isEnable) {
            this.model = model;
            onModelToUI(model);
        }
    }

    abstract protected void onModelToUI(HAModel model);

    public final HAModel getModel() {
        return model;
    }

    // *** Abstract and Interface ***

    abstract public void init(View itemView);

    /**
     * Return -1 to have the adapter call getCustomView instead of inflating a layout.
     */
    abstract public int getResId();

    public View getCustomView(Context context) {
        return null;
    }

    public static interface HAListItemViewListener {

    }

}
