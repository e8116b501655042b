/*
 * A pull-down refresh header built as a FrameLayout. Its inner contentLayout grows with the drag
 * and shows an arrow image, a spinner, a status text and a last-update time. init finds the
 * children and builds two arrow rotations. setPullOffset sets contentLayout's height to the raw
 * offset. setPullState moves the view among states 0–3 and flips the arrow only when the state
 * changes between 1 and 2. While attached, the header is registered with the Skinable singleton
 * for skin changes.
 */
package com.fo.realize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fo.export.foConst;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.calriro.KLMaHua.R;
import com.calriro.customviews.Skinable;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class ListViewRefreshHeader extends FrameLayout implements foListViewRefreshHeader, View.OnClickListener, Skinable.SkinableListener
{

    private TextView                                              pulldownText;
    private TextView                                              pulldownTime;
    private FrameLayout                                           contentLayout;
    private ImageView                                             pulldownImage;
    private ProgressBar                                           pulldownProgress;
    /**
     * animation turns the arrow from 0 to -180 degrees in 250 ms, and reverseFlipAnimation turns
     * it back in 200 ms. Both are built in init.
     */
    private RotateAnimation                                       animation;
    private RotateAnimation                                       reverseFlipAnimation;
    protected foListViewRefreshHeader.OnPullDownViewClickListener clickListener;

    /**
     * Still holds the previous state while setPullState runs, which lets states 1 and 2 tell
     * whether to flip the arrow.
     */
    protected int                                                 pullState;
    protected Context                                             context;


    public ListViewRefreshHeader(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }


    public void onClick(final View view)
    {
        if (clickListener != null)
        {
            clickListener.onClickPullDownView();
        }
    }


    public View getView()
    {
        return this;
    }


    /**
     * Must run before setPullOffset, setPullState or onChangeSkin, because each of them uses these
     * child views or animations without checking for null.
     */
    public void init()
    {
        contentLayout = (FrameLayout)findViewById(R.id.content_layout);
        pulldownImage = (ImageView)findViewById(R.id.pulldown_refresh_image);
        pulldownProgress = (ProgressBar)findViewById(R.id.pulldown_refresh_progress);
        pulldownText = (TextView)findViewById(R.id.pulldown_refresh_text);
        pulldownTime = (TextView)findViewById(R.id.pulldown_refresh_time);

        // The rotation pivots on the image's center. setFillAfter keeps the arrow at its end angle
        // once the animation stops. Without it, the arrow would snap back right after turning.
        animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(200);
        reverseFlipAnimation.setFillAfter(true);
    }


    public void setOnPullDownViewClickListener(final foListViewRefreshHeader.OnPullDownViewClickListener listener)
    {
        clickListener = listener;
    }


    /**
     * Returns 60 × SCREEN_DENSITY, which is the same height that state 3 gives contentLayout. A
     * density of 3.0 gives 180.
     */
    public int getPullExpanSize()
    {
        return (int)(60.0f * foConst.SCREEN_DENSITY);
    }


    /**
     * There is no base height here, so offset 0 collapses the content and offset 90 makes it 90 px
     * tall. Only contentLayout is resized, not the header itself. The method always returns true.
     */
    public boolean setPullOffset(final int offset)
    {
        final ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();

        if (lp != null)
        {
            lp.height = 0 + offset;
            contentLayout.setLayoutParams(lp);
        }
        return true;
    }


    public void setPullState(final int state, final ListViewWrapper listViewWrapper)
    {
        switch (state)
        {
            // State 0 collapses the content and stamps the current time as the last update.
            // clearAnimation removes the rotation kept by fillAfter, so the arrow returns to its
            // unturned position. pulldownText is not set here and keeps its previous text.
            case 0:
            {
                final ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();

                if (lp != null)
                {
                    lp.height = 0;
                    contentLayout.setLayoutParams(lp);
                }
                final long ctime = System.currentTimeMillis();
                final Timestamp time = new Timestamp(ctime);
                // Uses the default locale and time zone, with a 24-hour clock down to seconds.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                final String stime = format.format(time);
                pulldownTime.setText("上次更新时间：" + stime);
                pulldownImage.clearAnimation();
                pulldownProgress.setVisibility(View.GONE);
                pulldownImage.setVisibility(View.VISIBLE);
            }
            break;

            case 1:
                pulldownText.setText("松开即可刷新...");
                // The arrow turns only on a change from 2 to 1. Repeated state-1 calls during a
                // drag therefore do not restart the animation, and entering state 1 from 0 or 3
                // shows the arrow without turning it.
                if (pullState == 2)
                {
                    pulldownImage.clearAnimation();
                    pulldownImage.startAnimation(animation);
                }
                pulldownProgress.setVisibility(View.GONE);
                pulldownImage.setVisibility(View.VISIBLE);
                break;

            case 2:
                pulldownText.setText("下拉可以刷新...");
                // Mirrors state 1: the arrow turns back only on a change from 1 to 2.
                if (pullState == 1)
                {
                    pulldownImage.clearAnimation();
                    pulldownImage.startAnimation(reverseFlipAnimation);
                }
                pulldownProgress.setVisibility(View.GONE);
                pulldownImage.setVisibility(View.VISIBLE);
                break;

            case 3:
            {
                // State 3 pins contentLayout at 60 × SCREEN_DENSITY, whatever the offset was, and
                // swaps the arrow for the spinner until state 0 brings the arrow back.
                final ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();

                if (lp != null)
                {
                    lp.height = (int)(60.0f * foConst.SCREEN_DENSITY);
                    contentLayout.setLayoutParams(lp);
                }
                pulldownText.setText("更新中...");
                pulldownImage.clearAnimation();
                pulldownProgress.setVisibility(View.VISIBLE);
                pulldownImage.setVisibility(View.GONE);
            }
            break;
        }
        // Recorded after the switch runs, so the comparisons above see the old state. Values
        // outside 0–3 are stored without any change on screen.
        pullState = state;
    }


    public int getPullState()
    {
        return pullState;
    }


    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        Skinable.getInstance().addListener(this);
    }


    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Skinable.getInstance().removeListener(this);
    }


    /**
     * Recolors both text lines and swaps the spinner drawable. Skin IDs other than 0 and 1 change
     * nothing.
     */
    public void onChangeSkin(final int skinID)
    {
        switch (skinID)
        {
            case 0:
                pulldownText.setTextColor(context.getResources().getColor(com.fo.export.R.color.C66));
                pulldownTime.setTextColor(context.getResources().getColor(com.fo.export.R.color.C66));
                pulldownProgress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_black));
                break;

            case 1:
                pulldownText.setTextColor(context.getResources().getColor(com.fo.export.R.color.C99));
                pulldownTime.setTextColor(context.getResources().getColor(com.fo.export.R.color.C99));
                pulldownProgress.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progressbar_drawable_white));
                break;
        }
    }
}
