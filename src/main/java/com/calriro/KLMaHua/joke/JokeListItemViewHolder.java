/*
 * Binds one joke entry of a list to its row views, handles the row's taps and long presses, and
 * restyles the row when the app skin changes. reloadData fills the views from a
 * JokeListModel.JokeListModelItem each time the holder shows an item, while onClick and
 * onLongClick pass actions to the JokeListItemViewListener or open a menu fragment. The thumbnail
 * loads through the JokeWebImageView. For items with imgType 2, a tap plays an animated image in
 * gifView, either from the ImageCache disk file or after an HttpDataTask download whose
 * DataObserver callbacks come back to this holder. The holder registers with Skinable,
 * DataObserver and the HTTP provider, and onDestroy removes those registrations.
 */
package com.calriro.KLMaHua.joke;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.customviews.webimageview.WebImageView;
import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.foConst;
import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.listitemview.ListItemViewListener;
import com.fo.export.model.ModelItem;
import com.fo.export.util.ImageCache;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.menu.MenuFragment;
import com.calriro.ProjectApplication;
import com.calriro.customviews.CustomGifImageView;
import com.calriro.customviews.JokeWebImageView;
import com.calriro.customviews.Skinable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class JokeListItemViewHolder extends ListItemViewHolder implements Skinable.SkinableListener, View.OnClickListener, WebImageView.WebImageViewListener, DataObserver.DataRequestObserver, View.OnLongClickListener {
    /**
     * Callbacks the hosting list supplies; the row casts its generic listener to this type before
     * use. A true return from onClickGoodButton or onClickBadButton makes the row refresh its
     * counts and play the floating +1 or -1, while the boolean from onClickShareButton is ignored
     * here. onClickImage is also the fallback when downloaded or cached bytes fail the header
     * check in onLoadGifSuccess.
     */
    public interface JokeListItemViewListener extends ListItemViewListener {
        public boolean onClickGoodButton(ModelItem modelItem);
        public boolean onClickBadButton(ModelItem modelItem);
        public void onClickCommentButton(ModelItem modelItem);
        public boolean onClickShareButton(ModelItem modelItem);
        public void onClickImage(ModelItem modelItem);
        public void onClickDownloadButton(ModelItem modelItem);
    }

    private RelativeLayout contentLayout;
    private TextView headerText;
    private RelativeLayout buttonLayout;
    private TextView footerText;
    protected ImageView newFlagImage;
    private TextView titleView;
    private View sepView;
    private TextView contentView;
    private ProgressBar progressBar;
    private RelativeLayout imageLayout;
    protected JokeWebImageView webImageView;
    protected CustomGifImageView gifView;
    private ImageView playImage;
    /**
     * Made visible only by skin 1 in onChangeSkin.
     */
    private ImageView darkCover;
    private Button goodButton;
    private Button badButton;
    private ImageView shareButton;
    private Button commentButton;
    private Button downloadButton;
    /**
     * Index of the HttpDataTask whose DataObserver callbacks this holder is registered for; 0
     * means none, and reloadData drops the registration when the row is rebound.
     */
    private int taskIndex;

    @Override
    public int getResId() {
        return R.layout.jokelist_item;
    }

    /**
     * Receives the inflated row of getResId's layout and caches each child view once. Taps on the
     * image and the four buttons go to onClick, and long presses on the title and content go to
     * onLongClick. Registering with Skinable makes onChangeSkin run on later skin changes, and
     * onDestroy removes that registration again.
     */
    @Override
    public void init(View view) {
        contentLayout = (RelativeLayout)view.findViewById(R.id.content_layout);
        headerText = (TextView)view.findViewById(R.id.header_text);
        footerText = (TextView)view.findViewById(R.id.footer_text);
        newFlagImage = (ImageView)view.findViewById(R.id.newflag_image);
        titleView = (TextView)view.findViewById(R.id.title_text);
        sepView = (View)view.findViewById(R.id.sep_view);
        contentView = (TextView)view.findViewById(R.id.content_text);
        imageLayout = (RelativeLayout)view.findViewById(R.id.joke_image_layout);
        webImageView = (JokeWebImageView)view.findViewById(R.id.joke_image);
        gifView = (CustomGifImageView)view.findViewById(R.id.joke_gifview);
        progressBar = (ProgressBar)view.findViewById(R.id.joke_progress);
        playImage = (ImageView) view.findViewById(R.id.joke_play);
        darkCover = (ImageView) view.findViewById(R.id.joke_dark_cover);
        buttonLayout = (RelativeLayout)view.findViewById(R.id.joke_button_layout);
        goodButton = (Button)view.findViewById(R.id.good_button);
        badButton = (Button)view.findViewById(R.id.bad_button);
        shareButton = (ImageView)view.findViewById(R.id.share_button);
        commentButton = (Button)view.findViewById(R.id.comment_button);
        downloadButton = (Button)view.findViewById(R.id.download_button);

        titleView.setOnLongClickListener(this);
        contentView.setOnLongClickListener(this);
        webImageView.setOnClickListener(this);
        goodButton.setOnClickListener(this);
        badButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // Routes the thumbnail's load events to the onImageRequest callbacks, which drive the
        // progress bar and the play overlay.
        webImageView.setWebImageViewListener(this);
        webImageView.setMaxSize(400, 500);
        titleView.getPaint().setFakeBoldText(true);
        Skinable.getInstance().addListener(this);
    }

    /**
     * Runs every time the holder is bound to an item, so each view it touches is set both ways; a
     * branch that only showed a view would leave it visible for the next item.
     */
    @Override
    protected void reloadData(ModelItem modelItem) {
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
        // A download started for the previous item still reports through DataObserver, and
        // unregistering first keeps its success callback from putting the old animation into this
        // row.
        if (taskIndex > 0) {
            DataObserver.getInstance().removeRequestObserver(this, taskIndex);
            taskIndex = 0;
        }

        // Stops and hides any animation left from the previous item, since onClick and
        // onLoadGifSuccess treat GONE as "nothing playing". The play overlay stays hidden until
        // onImageRequestSuccess shows it for the new thumbnail.
        if (gifView.getVisibility() != View.GONE) {
            gifView.stop();
            gifView.setVisibility(View.GONE);
        }
        playImage.setVisibility(View.GONE);

        // Header and footer banners mark the first and last items of a block of newly fetched
        // jokes, each with item.newJokeCount in its text.
        if (item.isFirst) {
            headerText.setVisibility(View.VISIBLE);
            headerText.setText("上面是你刚看过的笑话\n下面是你刚刷到的"+item.newJokeCount+"条新笑话");
        } else headerText.setVisibility(View.GONE);
        if (item.isLast) {
            footerText.setVisibility(View.VISIBLE);
            footerText.setText("上面是你刚刷到的"+item.newJokeCount+"条新笑话\n下面是你刷新笑话前看到的位置");
        } else footerText.setVisibility(View.GONE);

        // A newFlag of 2 picks the unread drawable, 1 picks the read one, and any other value
        // hides the flag. Only skin ids 0 and 1 set a drawable, so another skinId keeps whatever
        // background the view had.
        if (item.newFlag == 2) {
            newFlagImage.setVisibility(View.VISIBLE);
            switch (AccountStorage.getInstance().skinId) {
            case 0:
                newFlagImage.setBackgroundResource(R.drawable.new_flag_unread);
                break;
            case 1:
                newFlagImage.setBackgroundResource(R.drawable.dark_new_flag_unread);
                break;
            }
        } else if (item.newFlag == 1) {
            newFlagImage.setVisibility(View.VISIBLE);
            switch (AccountStorage.getInstance().skinId) {
            case 0:
                newFlagImage.setBackgroundResource(R.drawable.new_flag_read);
                break;
            case 1:
                newFlagImage.setBackgroundResource(R.drawable.dark_new_flag_read);
                break;
            }
        } else {
            newFlagImage.setVisibility(View.GONE);
        }

        titleView.setText(item.title);
        if (!TextUtils.isEmpty(item.content)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(item.content);
        } else contentView.setVisibility(View.GONE);

        // The width is the screen width less 20 dp, and the height keeps the image's aspect ratio
        // using integer division. On a 1080-pixel screen at density 3, realWidth is 1080 - 60 =
        // 1020, and a 400x300 image gives 1020 * 300 / 400 = 765. Requiring imgWidth > 0 avoids
        // dividing by zero.
        if (!TextUtils.isEmpty(item.thumbImageUrl) && item.imgWidth > 0) {
            imageLayout.setVisibility(View.VISIBLE);
            int realWidth = (int)(foConst.SCREEN_WIDTH - 20 * foConst.SCREEN_DENSITY);
            int realHeight = realWidth * item.imgHeight / item.imgWidth;
            webImageView.setLayoutParams(new RelativeLayout.LayoutParams(realWidth, realHeight));
            loadImage(item.thumbImageUrl);
        } else imageLayout.setVisibility(View.GONE);

        // Rows whose jokeId is 0 show only the download button; all others show the vote and
        // comment buttons with their counts.
        if (item.jokeId == 0) {
            downloadButton.setVisibility(View.VISIBLE);
            goodButton.setVisibility(View.GONE);
            badButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.GONE);
            goodButton.setVisibility(View.VISIBLE);
            badButton.setVisibility(View.VISIBLE);
            commentButton.setVisibility(View.VISIBLE);

            goodButton.setText(""+item.goodNum);
            // The bad count carries a minus sign unless it is zero, so 3 shows "-3" and 0 shows
            // "0".
            if (item.badNum == 0)
                badButton.setText("0");
            else
                badButton.setText("-"+item.badNum);
            commentButton.setText(""+item.commentNum);

            // A positive isEvaluation disables the voting buttons. Otherwise they are re-enabled
            // explicitly, because a recycled row may still be disabled from an earlier item.
            if (item.isEvaluation > 0) {
                goodButton.setEnabled(false);
                badButton.setEnabled(false);
                commentButton.setEnabled(false);
            } else {
                goodButton.setEnabled(true);
                badButton.setEnabled(true);
                commentButton.setEnabled(true);
            }
            commentButton.setEnabled(true);
        }
    }

    /**
     * Undoes the registrations made by init and loadGif: the skin listener, the image listener,
     * any HTTP task whose canceler is this holder, and every DataObserver registration for it.
     * Without this, those callbacks would keep reaching a row that is gone.
     */
    @Override
    public void onDestroy() {
        Skinable.getInstance().removeListener(this);
        webImageView.setWebImageViewListener(null);
        ProjectApplication.Project_HttpProvider.cancelTaskByCanceler(this);
        DataObserver.getInstance().removeRequestObserver(this);
    }

    /**
     * Restyles every view for skin 0 or skin 1; skin 1 uses the dark_ resources and shows the dark
     * cover. Any other id leaves the styling unchanged. It ends by rebinding the current item,
     * because the new-flag drawable chosen in reloadData also depends on the skin.
     */
    @Override
    public void onChangeSkin(int skinId) {
        int padLeft, padRight;

        switch (skinId) {
        case 0:
            headerText.setTextColor(context.getResources().getColor(R.color.joke_newflag_text_color));
            footerText.setTextColor(context.getResources().getColor(R.color.joke_newflag_text_color));

            contentLayout.setBackgroundResource(R.drawable.round_rect_white);
            titleView.setTextColor(context.getResources().getColor(R.color.joke_title_text_color));
            sepView.setBackgroundColor(context.getResources().getColor(R.color.sep_line_color));
            contentView.setTextColor(context.getResources().getColor(R.color.joke_content_text_color));
            progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.joke_progressbar_drawable));
            playImage.setImageResource(R.drawable.play);
            gifView.setBackgroundColor(context.getResources().getColor(R.color.joke_webview_bg));
            darkCover.setVisibility(View.GONE);
            // Padding is read before setBackgroundResource and written back afterwards, because a
            // new background drawable can replace the view's padding with its own. Top and bottom
            // padding are forced to 0.
            padLeft = goodButton.getPaddingLeft();
            padRight = goodButton.getPaddingRight();
            goodButton.setBackgroundResource(R.drawable.joke_button_select_bg_selector);
            goodButton.setPadding(padLeft, 0, padRight, 0);
            goodButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.joke_button_good_selector, 0, 0, 0);
            goodButton.setTextColor(context.getResources().getColorStateList(R.drawable.jokelist_button_textcolor_selector));
            padLeft = badButton.getPaddingLeft();
            padRight = badButton.getPaddingRight();
            badButton.setBackgroundResource(R.drawable.joke_button_select_bg_selector);
            badButton.setPadding(padLeft, 0, padRight, 0);
            badButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.joke_button_bad_selector, 0, 0, 0);
            badButton.setTextColor(context.getResources().getColorStateList(R.drawable.jokelist_button_textcolor_selector));
            shareButton.setBackgroundResource(R.drawable.joke_button_select_bg_selector);
            shareButton.setImageResource(R.drawable.share_enable);
            padLeft = commentButton.getPaddingLeft();
            padRight = commentButton.getPaddingRight();
            commentButton.setBackgroundResource(R.drawable.joke_button_select_bg_selector);
            commentButton.setPadding(padLeft, 0, padRight, 0);
            commentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.joke_button_comment_selector, 0, 0, 0);
            commentButton.setTextColor(context.getResources().getColorStateList(R.drawable.jokelist_button_textcolor_selector));
            padLeft = downloadButton.getPaddingLeft();
            padRight = downloadButton.getPaddingRight();
            downloadButton.setBackgroundResource(R.drawable.button);
            downloadButton.setPadding(padLeft, 0, padRight, 0);
            downloadButton.setTextColor(context.getResources().getColor(R.color.jokelist_downloadbutton_text_color));
            break;
        case 1:
            headerText.setTextColor(context.getResources().getColor(R.color.dark_joke_newflag_text_color));
            footerText.setTextColor(context.getResources().getColor(R.color.dark_joke_newflag_text_color));

            contentLayout.setBackgroundResource(R.drawable.dark_round_rect_white);
            titleView.setTextColor(context.getResources().getColor(R.color.dark_joke_title_text_color));
            sepView.setBackgroundColor(context.getResources().getColor(R.color.dark_sep_line_color));
            contentView.setTextColor(context.getResources().getColor(R.color.dark_joke_content_text_color));
            progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.joke_progressbar_drawable));
            playImage.setImageResource(R.drawable.play);
            gifView.setBackgroundColor(context.getResources().getColor(R.color.dark_joke_webview_bg));
            darkCover.setVisibility(View.VISIBLE);
            padLeft = goodButton.getPaddingLeft();
            padRight = goodButton.getPaddingRight();
            goodButton.setBackgroundResource(R.drawable.dark_joke_button_select_bg_selector);
            goodButton.setPadding(padLeft, 0, padRight, 0);
            goodButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_joke_button_good_selector, 0, 0, 0);
            goodButton.setTextColor(context.getResources().getColorStateList(R.drawable.dark_jokelist_button_textcolor_selector));
            padLeft = badButton.getPaddingLeft();
            padRight = badButton.getPaddingRight();
            badButton.setBackgroundResource(R.drawable.dark_joke_button_select_bg_selector);
            badButton.setPadding(padLeft, 0, padRight, 0);
            badButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_joke_button_bad_selector, 0, 0, 0);
            badButton.setTextColor(context.getResources().getColorStateList(R.drawable.dark_jokelist_button_textcolor_selector));
            shareButton.setBackgroundResource(R.drawable.dark_joke_button_select_bg_selector);
            shareButton.setImageResource(R.drawable.dark_share_enable);
            padLeft = commentButton.getPaddingLeft();
            padRight = commentButton.getPaddingRight();
            commentButton.setBackgroundResource(R.drawable.dark_joke_button_select_bg_selector);
            commentButton.setPadding(padLeft, 0, padRight, 0);
            commentButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dark_joke_button_comment_selector, 0, 0, 0);
            commentButton.setTextColor(context.getResources().getColorStateList(R.drawable.dark_jokelist_button_textcolor_selector));
            padLeft = downloadButton.getPaddingLeft();
            padRight = downloadButton.getPaddingRight();
            downloadButton.setBackgroundResource(R.drawable.dark_button);
            downloadButton.setPadding(padLeft, 0, padRight, 0);
            downloadButton.setTextColor(context.getResources().getColor(R.color.dark_jokelist_downloadbutton_text_color));
            break;
        }

        if (modelItem != null) reloadData(modelItem);
    }

    /**
     * Every branch needs a listener, so with none set all taps do nothing, including an image tap
     * that would start an animation.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            JokeListItemViewListener listener = (JokeListItemViewListener)this.listener;
            switch (v.getId()) {
            case R.id.download_button:
                listener.onClickDownloadButton(modelItem);
                break;
            case R.id.joke_image:
                JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
                // imgType 2 items play inline. The first tap, while gifView is hidden, starts
                // loadGif and hides the play overlay; taps while it is playing do nothing. Other
                // items go to onClickImage.
                if (item.imgType == 2) {
                    if (gifView.getVisibility() == View.GONE) {
                        loadGif(item.bigImageUrl);
                        playImage.setVisibility(View.GONE);
                    }
                } else listener.onClickImage(modelItem);
                break;
            case R.id.good_button:
                // A true return means the vote was taken. The count is then re-read from the model
                // item rather than incremented here, and both vote buttons lock if the item is now
                // marked as evaluated.
                if (listener.onClickGoodButton(modelItem)) {
                    item = (JokeListModel.JokeListModelItem)modelItem;
                    goodButton.setText(""+item.goodNum);
                    if (item.isEvaluation > 0) {
                        goodButton.setEnabled(false);
                        badButton.setEnabled(false);
                    }
                    // A transient red "+1" label is added to contentLayout 30 dp right of the
                    // button's left edge. Its top is the button's top plus buttonLayout's top,
                    // minus 5 dp. At density 2, a button at left 100 and top 8 in a button bar
                    // whose top is 400 gives margins of 160 and 398.
                    final TextView upFadeOut = new TextView(context);
                    upFadeOut.setTextColor(Color.rgb(255, 0, 0));
                    upFadeOut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    upFadeOut.getPaint().setFakeBoldText(true);
                    upFadeOut.setText("+1");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = goodButton.getLeft() + (int)(30 * foConst.SCREEN_DENSITY);
                    lp.topMargin = goodButton.getTop() + buttonLayout.getTop() - (int)(5 * foConst.SCREEN_DENSITY);
                    upFadeOut.setLayoutParams(lp);
                    contentLayout.addView(upFadeOut, lp);

                    Animation fadeoutAnimation = AnimationUtils.loadAnimation(context, R.anim.up_fadeout);
                    fadeoutAnimation.setRepeatCount(0);
                    fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        // Removing the label when its single, non-repeating run ends keeps
                        // repeated votes from piling up views in contentLayout.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            contentLayout.removeView(upFadeOut);
                        }
                    });
                    upFadeOut.setAnimation(fadeoutAnimation);
                    fadeoutAnimation.start();
                }
                break;
            case R.id.bad_button:
                // Mirrors the good branch with a blue "-1". Here the count always gets a minus
                // prefix, unlike reloadData, which shows a zero as "0".
                if (listener.onClickBadButton(modelItem)) {
                    item = (JokeListModel.JokeListModelItem)modelItem;
                    badButton.setText("-"+item.badNum);
                    if (item.isEvaluation > 0) {
                        goodButton.setEnabled(false);
                        badButton.setEnabled(false);
                    }
                    final TextView upFadeOut = new TextView(context);
                    upFadeOut.setTextColor(Color.rgb(0, 0, 255));
                    upFadeOut.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    upFadeOut.getPaint().setFakeBoldText(true);
                    upFadeOut.setText("-1");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = badButton.getLeft() + (int)(30 * foConst.SCREEN_DENSITY);
                    lp.topMargin = badButton.getTop() + buttonLayout.getTop() - (int)(5 * foConst.SCREEN_DENSITY);
                    upFadeOut.setLayoutParams(lp);
                    contentLayout.addView(upFadeOut, lp);

                    Animation fadeoutAnimation = AnimationUtils.loadAnimation(context, R.anim.up_fadeout);
                    fadeoutAnimation.setRepeatCount(0);
                    fadeoutAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            contentLayout.removeView(upFadeOut);
                        }
                    });
                    upFadeOut.setAnimation(fadeoutAnimation);
                    fadeoutAnimation.start();
                }
                break;
            case R.id.share_button:
                listener.onClickShareButton(modelItem);
                break;
            case R.id.comment_button:
                listener.onClickCommentButton(modelItem);
                break;
            }
        }
    }

    /**
     * Long-pressing the title or content opens a MenuFragment holding that text, added over
     * R.id.fragment_content and put on the back stack so Back removes it. The context must be a
     * FragmentActivity or the cast throws. commitAllowingStateLoss lets the commit go through even
     * after the activity has saved its state. Returning true consumes the press.
     */
    @Override
    public boolean onLongClick(View v) {
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
        FragmentActivity activity = (FragmentActivity)context;
        String content = "";
        switch (v.getId()) {
        case R.id.title_text:
            content = item.title;
            break;
        case R.id.content_text:
            content = item.content;
            break;
        }
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new MenuFragment(content))
        .addToBackStack(null).commitAllowingStateLoss();
        return true;
    }

    /**
     * For an imgType 2 item, a loaded thumbnail also gets the play overlay, showing that a tap
     * will animate it.
     */
    @Override
    public void onImageRequestSuccess(String requestUrl, Bitmap bitmap) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
        if (item != null && item.imgType == 2)
            playImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageRequestFailed(String requestUrl) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onImageRequestCanceled(String requestUrl) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onImageRequestAdded(String requestUrl) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onImageRequestStart(String requestUrl) {
    }

    /**
     * These DataObserver callbacks come from the download started in loadGif and reach this holder
     * only while taskIndex is registered.
     */
    @Override
    public void onRequestAdded(DataTask task) {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestStart(DataTask task) {
    }

    @Override
    public void onRequestSuccess(DataTask task) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        HttpDataTask httpTask = (HttpDataTask)task;
        // Non-empty downloaded bytes go to the header check in onLoadGifSuccess. Otherwise the
        // play overlay comes back so the user can tap again, as long as no animation is showing.
        if (httpTask.data != null && httpTask.data.length > 0) onLoadGifSuccess(httpTask.data);
        else {
            JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
            if (item != null && item.imgType == 2 && gifView.getVisibility() == View.GONE)
                playImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestFailed(DataTask task) {
        // On failure the play overlay is restored so another tap can retry the download.
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
        if (item != null && item.imgType == 2 && gifView.getVisibility() == View.GONE)
            playImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestCanceled(DataTask task) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);

        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
        if (item.imgType == 2 && gifView.getVisibility() == View.GONE)
            playImage.setVisibility(View.VISIBLE);
    }

    /**
     * Named as the task's parserSelector in loadGif. It stores the downloaded bytes in the disk
     * cache under the request URL, which is where loadGif and onLoadGifSuccess look up the file
     * through getFilePath. Null or empty data is not cached.
     */
    public void parseHttpRequestTask(HttpDataTask task) {
        byte[] data = task.data;
        if (data != null && data.length > 0)
            ImageCache.getInstance().putToDisk(task.requestUrl, data);
    }

    public void loadImage(String imageUrl) {
        webImageView.loadImageUrl(imageUrl);
    }

    /**
     * Plays bigImageUrl from the disk cache when the file exists, and otherwise downloads it. For
     * a cached file, only its leading bytes are read and handed to onLoadGifSuccess, which checks
     * the header and then has gifView load the file by path. Any exception or OutOfMemoryError is
     * swallowed, leaving the play overlay hidden and nothing shown.
     */
    public void loadGif(String gifUrl) {
        String cacheGifFilePath = ImageCache.getInstance().getFilePath(gifUrl);
        File gifFile = new File(cacheGifFilePath);
        if (gifFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(gifFile);
                // only the header is needed to recognise a GIF
                byte[] data = new byte[10];
                // A short file may fill fewer than ten bytes, and the rest stay zero;
                // onLoadGifSuccess only compares the first six.
                fis.read(data);
                onLoadGifSuccess(data);
            } catch (Exception e) {
            } catch (OutOfMemoryError e) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {}
                }
            }
        } else {
            // Setting the canceler lets onDestroy cancel this download through
            // cancelTaskByCanceler. The parser and parserSelector send the response body to
            // parseHttpRequestTask.
            HttpDataTask task = new HttpDataTask();
            task.canceler = this;
            task.parser = this;
            task.parserSelector = "parseHttpRequestTask";
            task.httpMethod = 0;
            task.requestUrl = gifUrl;
            // The observer is keyed by task.index, and taskIndex keeps that index so reloadData
            // can unregister it when the row is rebound.
            DataObserver.getInstance().addRequestObserver(this, task.index);
            ProjectApplication.Project_HttpProvider.request(task);
            taskIndex = task.index;
        }
    }

    /**
     * Acts only while gifView is hidden, so an animation that is already playing is not reloaded.
     * When the leading bytes match the header noted below, gifView becomes visible and loads the
     * cached file for bigImageUrl, not the bytes passed in. Anything else, including null or data
     * of five bytes or fewer, falls back to onClickImage when a listener is set.
     */
    public void onLoadGifSuccess(byte[] data) {
        if (gifView.getVisibility() == View.GONE) {
            // "GIF87a" / "GIF89a" header
            if (data != null && data.length > 5 && data[0] == 0x47 && data[1] == 0x49
                    && data[2] == 0x46 && data[3] == 0x38 && (data[4] == 0x39 || data[4] == 0x37) && data[5] == 0x61) {
                JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
                String cacheGifFilePath = ImageCache.getInstance().getFilePath(item.bigImageUrl);
                gifView.setVisibility(View.VISIBLE);
                gifView.load(cacheGifFilePath);
            } else if (listener != null) {
                JokeListItemViewListener listener = (JokeListItemViewListener) this.listener;
                listener.onClickImage(modelItem);
            }
        }
    }
}
