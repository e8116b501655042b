/*
 * A pull-to-refresh list that places two header views above the comment rows: a pull header and a
 * detail header that shows one joke model. bind must be called first. It stores the list view and
 * model, creates both headers and the footer, attaches the adapter and, when isLoadAfterBottom is
 * set, loads more once scrolling stops at the last item. reloadData adds the footer only while
 * more data can be pulled, and keeps the scroll position. executeRequest is held back while
 * requestDirection is 0. After a successful request, either the comment-count label or the
 * empty-state view is shown.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.customview.KlmhPressButton;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullListModel;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAHttpListModel;
import com.pelviren.honeyant.MVC.HAHttpListView;
import com.pelviren.honeyant.MVC.HAListItemViewHolder;
import com.pelviren.honeyant.MVC.HAModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

public class JokeDetailHttpListView extends HAPullHttpListView implements View.OnTouchListener {

    /**
     * Assigned in bind; before bind it is null.
     */
    protected JokeDetailViewListener detailrefreshHeader;

    /**
     * @return the refreshHeader
     */
    public JokeDetailViewListener getRefreshHeader() {
        return detailrefreshHeader;
    }

    public JokeDetailHttpListView(final Context context) {
        super(context);
    }

    public JokeDetailHttpListView(final Context context, final AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    /**
     * Overridable factory for the detail header. args is passed through unchanged;
     * JokeDetailFragment passes itself.
     */
    protected JokeDetailViewListener getDetailRefreshHeader(FragmentActivity fragmentActivity, Object args) {
        JokeDetailRefreshHeader header = new JokeDetailRefreshHeader(getContext(), null, fragmentActivity, args);
        return header;
    }

    private HAModel model;
    /**
     * listModel must be an HAPullListModel or a RuntimeException is thrown, and viewHolderTag must
     * be a FragmentActivity for the header cast. The refresh header is added before the detail
     * header, so they sit at list positions 0 and 1.
     */
    public void bind(final ListView listView, final HAHttpListModel listModel, final String viewHolderClassName, final Object viewHolderTag, final HAListItemViewHolder.HAListItemViewListener listItemViewListener, final HAModel model, final Object args) {
        if (!(listModel instanceof HAPullListModel)) {
            throw new RuntimeException("listModel must be instanceof HAPullListModel");
        }

        // create refresh header
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated root of this layout has to implement HAPullViewListener, or the cast throws
        // ClassCastException.
        refreshHeader = (HAPullViewListener) li.inflate(R.layout.detail_ha_refreshheader, null);
        refreshHeader.init();

        // create refresh footer
        refreshFooter = (HAPullViewListener) li.inflate(R.layout.ha_refreshfooter, null);
        refreshFooter.init();

        // add refresh header into listview
        listView.addHeaderView(refreshHeader.getView());

        this.model = model;

        // create detail header
        JokeDetailViewListener myHeaderView =  getDetailRefreshHeader((FragmentActivity) viewHolderTag, args);
        detailrefreshHeader = myHeaderView;
        myHeaderView.setModel(model);

        // add detail header into listview
        listView.addHeaderView(myHeaderView.getView());

        // Touches on the list go to this view's onTouch.
        listView.setOnTouchListener(this);
        
        // store data
        this.listView = listView;
        this.listModel = listModel;

        // create listview adapter
        listViewAdapter = new HAHttpListView.HAListViewAdapter(context, this.listModel.modelList, viewHolderClassName, viewHolderTag, listItemViewListener, args);
        this.listView.setAdapter(listViewAdapter);

        // reload data, udpate header data
        reloadData();

        if (isLoadAfterBottom) {
            final HAPullListModel ListModelTmp = (HAPullListModel) listModel;
            // PauseOnScrollListener is given false for both pause flags, so image loading
            // continues during scroll and fling, and it forwards scroll events to the listener
            // inside it.
            this.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                    // Loads the next page only when scrolling has stopped, the last item is
                    // visible and the model allows a pull up. didPullUp runs before the request so
                    // the request uses the updated model state.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isLastItemVisible()) {
                        if (ListModelTmp.canPullUp()) {
                            ListModelTmp.didPullUp();
                            executeRequest();
                        }
                    }
                }
                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                }
            }));
        }
    }
    
    

    @Override
    public void reloadData() {
        jokeDetailReload();
    }

    /**
     * Before bind, listView is null and only the adapter refresh can run. The scroll state is
     * saved and restored around the footer change so the visible position stays put.
     */
    public void jokeDetailReload() 
    {
        HAPullListModel pullHttpListModel = (HAPullListModel) listModel ;
        
        // 如果listview已经被配置好
        if (listView != null)
        {
            // save listview scroll state
            Parcelable state = listView.onSaveInstanceState();
            
            // remove old refresh footer
            if (refreshFooter != null)
                listView.removeFooterView(refreshFooter.getView());
            
            // add new refresh footer if more data can be pulled up
            if (pullHttpListModel.canPullUp()) {
                // Older ListView versions accept footers only when no adapter is set, so the
                // adapter is detached, the footer is added, and the same adapter is attached
                // again.
                listView.setAdapter(null); // clear all footer panel
                listView.addFooterView(refreshFooter.getView());
                refreshFooter.setPullStatus(this, 1);

                // set adapter again
                listView.setAdapter(listViewAdapter);
            }
            
            // restore listview scroll state
            listView.onRestoreInstanceState(state);
        }
        
        if (listViewAdapter != null) {
            // refresh listview
            listViewAdapter.notifyDataSetChanged();
        }

    }
    

    @Override
    public HAHttpTask executeRequest() {
        // Returns null without any request when no model is bound or requestDirection is 0;
        // JokeDetailFragment sets it to 1 in loadDetailJoke.
        if (listModel == null || ((HAPullListModel) listModel).requestDirection == 0) 
        {
            return null;
        }
        return super.executeRequest(); 
    }

    @Override
    public void onHttpTaskSucceeded(HAHttpTask task) {
        super.onHttpTaskSucceeded(task);
        // Only a task with userInfo updates the comment-count label. Any other success shows
        // no_comment_view, if it is present in the list.
        if(task.userInfo!=null && this.listView != null){
            TextView mhCommNum = (TextView) this.listView.findViewById(R.id.mh_comm_number);
            KlmhPressButton kpb = (KlmhPressButton) this.listView.findViewById(R.id.comment_click_id);
            if(mhCommNum != null){
                mhCommNum.setVisibility(View.VISIBLE);
                // The comment button's text must be a plain integer such as "12", which gives the
                // label joke_comment_str formatted with 12. Any other text makes Integer.valueOf
                // throw.
                int comLen = Integer.valueOf(kpb.getTextView().getText().toString());
                mhCommNum.setText(String.format(getContext().getString(R.string.joke_comment_str), comLen));
            }
        }else if(this.listView != null){
            if(this.listView.findViewById(R.id.no_comment_view)!=null)
            this.listView.findViewById(R.id.no_comment_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Contract for the detail header. bind calls setModel with the joke model and adds the view
     * from getView to the list.
     */
    public interface JokeDetailViewListener {  
        abstract View getView();

        abstract void init();

        abstract void refresh();
        
        abstract void setModel(HAModel model);
    }

}
