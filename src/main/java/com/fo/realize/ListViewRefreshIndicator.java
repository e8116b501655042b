/*
 * A status banner for a list. It shows a spinner with loading text while data loads, shows an
 * error message for a while after a failure, and otherwise hides. It takes input in two ways:
 * setRefreshState with request states 1–4, and the DataObserver callbacks once addObserver has
 * registered it for a task index. Each delayed hide checks isCancel and the spinner's visibility,
 * so a message never hides a detached view or a newer load. Detaching unregisters the banner from
 * both the Skinable and DataObserver singletons.
 */
package com.fo.realize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.calriro.KLMaHua.R;
import com.calriro.customviews.Skinable;

public class ListViewRefreshIndicator extends RelativeLayout implements foListViewRefreshIndicator, DataObserver.DataRequestObserver, Skinable.SkinableListener
{

    private TextView     indicateText;
    private ProgressBar  progressBar;

    /**
     * Replaceable through setLoadingText. It is read whenever state 4 or onRequestAdded shows the
     * spinner.
     */
    private String       loadingText = "正在加载...";
    /**
     * Set on detach and cleared on attach. Every delayed hide checks it first.
     */
    private boolean      isCancel;
    protected Context    context;


    public ListViewRefreshIndicator(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }


    public View getView()
    {
        return this;
    }


    /**
     * Must run before any state method or callback, because those use progressBar and indicateText
     * without checking for null.
     */
    public void init()
    {
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        indicateText = (TextView)findViewById(R.id.indicate_text);
    }


    /**
     * States 1 and 3 hide the banner at once. State 2 also hides it at once unless the task
     * carries an exception. State 4 shows the spinner with loadingText. Any other value leaves the
     * banner as it is.
     */
    public void setRefreshState(final int requestState, final ListViewWrapper listViewWrapper, final DataTask task)
    {
        switch (requestState)
        {
            case 1:
                setVisibility(View.GONE);
                break;

            case 2:
                progressBar.setVisibility(View.GONE);
                // A null task, or a task without an exception, skips the message and hides the
                // banner immediately.
                if (task != null && task.taskException != null)
                {
                    indicateText.setText(task.taskException.getMessage());
                    // Hides after 3000 ms unless detached by then, or unless a newer load shows
                    // the spinner.
                    postDelayed(new Runnable() {
                        public void run()
                        {
                            if (isCancel == false && progressBar.getVisibility() != View.VISIBLE)
                            {
                                setVisibility(View.GONE);
                            }
                        }
                    }, 3000);
                }
                else
                {
                    setVisibility(View.GONE);
                }
                break;

            case 3:
                setVisibility(View.GONE);
                break;

            case 4:
                progressBar.setVisibility(View.VISIBLE);
                indicateText.setText(loadingText);
                setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Shows the same display as state 4 of setRefreshState.
     */
    public void onRequestAdded(final DataTask task)
    {
        progressBar.setVisibility(View.VISIBLE);
        indicateText.setText(loadingText);
        setVisibility(View.VISIBLE);
    }


    public void onRequestStart(final DataTask task)
    {
    }


    public void onRequestSuccess(final DataTask task)
    {
        setVisibility(View.GONE);
    }


    /**
     * Expects task.taskException to be set, since its message is shown without a null check. The
     * banner then hides after 3000 ms under the same two conditions as in state 2.
     */
    public void onRequestFailed(final DataTask task)
    {
        progressBar.setVisibility(View.GONE);
        indicateText.setText(task.taskException.getMessage());
        postDelayed(new Runnable() {
            public void run()
            {
                if (isCancel == false && progressBar.getVisibility() != View.VISIBLE)
                {
                    setVisibility(View.GONE);
                }
            }
        }, 3000);
    }


    public void onRequestCanceled(final DataTask task)
    {
        setVisibility(View.GONE);
    }


    public void setLoadingText(final String text)
    {
        loadingText = text;
    }


    /**
     * time is in seconds, so time 2 hides the banner after 2000 ms. A time of 0 or less leaves the
     * message up until hide, a success or a cancel.
     */
    public void show(final String text, final int time)
    {
        progressBar.setVisibility(View.GONE);
        indicateText.setText(text);
        setVisibility(View.VISIBLE);
        if (time > 0)
        {
            postDelayed(new Runnable() {
                public void run()
                {
                    if (isCancel == false && progressBar.getVisibility() != View.VISIBLE)
                    {
                        setVisibility(View.GONE);
                    }
                }
            }, time * 1000);
        }
    }


    public void hide()
    {
        setVisibility(View.GONE);
    }


    /**
     * The registration is dropped in onDetachedFromWindow and is not restored on attach, so a view
     * that is re-attached must call this again.
     */
    public void addObserver(final int taskIndex)
    {
        DataObserver.getInstance().addRequestObserver(this, taskIndex);
    }


    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        isCancel = false;
        Skinable.getInstance().addListener(this);
    }


    /**
     * After this, request callbacks stop arriving, and any pending delayed hide finds isCancel set
     * and does nothing.
     */
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Skinable.getInstance().removeListener(this);
        isCancel = true;
        DataObserver.getInstance().removeRequestObserver(this);
    }


    /**
     * Every skin ID falls to the default case, so skin changes leave this view's look unchanged.
     */
    public void onChangeSkin(final int skinID)
    {
        switch (skinID)
        {
            default:
                break;
        }
    }
}
