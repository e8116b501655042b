/*
 * A pull-up footer for a list, built as a RelativeLayout that holds a progress bar and a text
 * label. init finds both children. setPullOffset stretches the footer past a base height of 60 ×
 * SCREEN_DENSITY while the user drags. setPullState switches the label and spinner among states
 * 0–3. onClick passes the click to the registered listener, if there is one. While attached to a
 * window, the footer is registered with the Skinable singleton so that onChangeSkin can recolor it
 * for skin 0 or 1.
 */
package com.fo.realize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.foConst;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.calriro.KLMaHua.R;
import com.calriro.customviews.Skinable;

public class ListViewRefreshFooter extends RelativeLayout implements foListViewRefreshFooter, View.OnClickListener, Skinable.SkinableListener
{

    private TextView                                           textView;
    private ProgressBar                                        progress;
    /**
     * Starts at -1 and then holds the offset from the previous setPullOffset call, so the next
     * call can tell whether the drag grew.
     */
    private int                                                lastOffset   = -1;
    protected foListViewRefreshFooter.OnPullUpViewClickListener clickListener;

    /**
     * Default labels, which the three setters can replace. They are read only inside setPullState,
     * so a new text appears at the next state change.
     */
    private String                                             normalText   = "上拉加载更多";
    private String                                             expandText   = "松开即可刷新";
    private String                                             refreshingText = "正在加载...";

    protected int                                              pullState;
    protected Context                                          context;


    public ListViewRefreshFooter(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }


    public void onClick(final View view)
    {
        if (clickListener != null)
        {
            clickListener.onClickPullUpView();
        }
    }


    public View getView()
    {
        return this;
    }


    /**
     * Needs the layout's children to exist already. It must also run before setPullState or
     * onChangeSkin, because both use progress and textView directly.
     */
    public void init()
    {
        progress = (ProgressBar)findViewById(R.id.refresh_progress);
        textView = (TextView)findViewById(R.id.refresh_text);
    }


    public void setOnPullUpViewClickListener(final foListViewRefreshFooter.OnPullUpViewClickListener listener)
    {
        clickListener = listener;
    }


    /**
     * Scales 20 by SCREEN_DENSITY and truncates, so a density of 2.0 gives 40 and 1.5 gives 30.
     */
    public int getPullExpanSize()
    {
        return (int)(20.0f * foConst.SCREEN_DENSITY);
    }


    /**
     * The height becomes the 60 × SCREEN_DENSITY base plus the offset: density 2.0 with offset 30
     * gives 150. The method returns false only when a positive earlier offset exists and the new
     * one is larger. For example, 10 then 25 returns false, while 25 then 10 returns true. The
     * first call always returns true because lastOffset starts at -1. lastOffset is updated even
     * when there are no layout params to resize.
     */
    public boolean setPullOffset(final int offset)
    {
        boolean ret = true;

        final ViewGroup.LayoutParams lp = getLayoutParams();

        if (lp != null)
        {
            lp.height = (int)(60.0f * foConst.SCREEN_DENSITY) + offset;
            setLayoutParams(lp);
        }
        if (lastOffset > 0 && offset > lastOffset)
        {
            ret = false;
        }
        lastOffset = offset;

        return ret;
    }


    public void setPullState(final int state, final ListViewWrapper listViewWrapper)
    {
        // States 0 and 3 reset the height to the base and drop any drag offset. States 1 and 2
        // keep the current height. State 0 and state 2 show the same normalText. Other values
        // change nothing on screen.
        switch (state)
        {
            case 0:
            {
                final ViewGroup.LayoutParams lp = getLayoutParams();

                if (lp != null)
                {
                    lp.height = (int)(60.0f * foConst.SCREEN_DENSITY);
                    setLayoutParams(lp);
                }
                progress.setVisibility(View.GONE);
                textView.setText(normalText);
            }
            break;

            case 1:
                progress.setVisibility(View.GONE);
                textView.setText(expandText);
                break;

            case 2:
                progress.setVisibility(View.GONE);
                textView.setText(normalText);
                break;

            case 3:
            {
                final ViewGroup.LayoutParams lp = getLayoutParams();

                if (lp != null)
                {
                    lp.height = (int)(60.0f * foConst.SCREEN_DENSITY);
                    setLayoutParams(lp);
                }
                progress.setVisibility(View.VISIBLE);
                textView.setText(refreshingText);
            }
            break;
        }
        // Stored after the display update, even for values outside 0–3.
        pullState = state;
    }


    public int getPullState()
    {
        return pullState;
    }


    public void setNormalText(final String normalText)
    {
        this.normalText = normalText;
    }


    public void setExpandText(final String expandText)
    {
        this.expandText = expandText;
    }


    public void setRefreshingText(final String refreshingText)
    {
        this.refreshingText = refreshingText;
    }


    /**
     * Registration follows attach and detach, so the Skinable singleton holds the footer only
     * while it is on screen.
     */
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Skinable.getInstance().addListener(this);
    }


    protected void onDetachedFromWindow()
    {
        Skinable.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }


    /**
     * Skin IDs other than 0 and 1 leave the current colors and spinner drawable unchanged.
     */
    public void onChangeSkin(final int skinID)
    {
        switch (skinID)
        {
            case 0:
                textView.setTextColor(context.getResources().getColor(com.fo.export.R.color.C66));
                progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_black));
                break;

            case 1:
                textView.setTextColor(context.getResources().getColor(com.fo.export.R.color.C99));
                progress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_white));
                break;
        }
    }
}
