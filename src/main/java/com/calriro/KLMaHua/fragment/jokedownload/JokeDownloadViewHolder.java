/*
 * Binds one download list row to a JokeDownloadInfo model. init builds the row inside a SlideView
 * and wires the delete area, look button and download checkbox. It also registers for
 * RESUMING_DOWN broadcasts and skin changes. onModelToUI reloads the item from its
 * DownloadTaskTable row, then picks the visible control, label and progress bar from the stored
 * state. User actions go to the DownloadListItemViewListener, a broadcast naming this item's id
 * reruns onModelToUI, and onDestroy clears view references and unregisters the receiver.
 */
package com.calriro.KLMaHua.fragment.jokedownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;
import com.calriro.customview.UIHelper;
import com.calriro.customview.slideview.SlideView;
import com.calriro.project.ProjectApplication;
import com.calriro.util.Skinable;
import com.pelviren.honeyant.MVC.HAListItemViewHolder;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.HashMap;
import java.util.List;

public class JokeDownloadViewHolder extends HAListItemViewHolder implements SlideView.OnSlideListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, Skinable.SkinableListener {


    static public String TAG = JokeDownloadViewHolder.class.getName();

    public TextView titleView;
    public ProgressBar progressBar;
    public CheckBox download;
    public Button look;
    public ViewGroup deleteHolder;

    /**
     * Receives delete and operate events; set from init's args or setListener, and while null
     * every click and check change is ignored.
     */
    private JokeDownloadModel.DownloadListItemViewListener listener;
    private JokeDownloadModel.JokeDownloadInfo item;
    private View rootView;
    /**
     * Last SlideView this holder saw reach slide status 2; it is shrunk when a different view
     * slides.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * Created with the holder so the same instance is registered in init and unregistered in
     * onDestroy.
     */
    private DownloadStateReceiver downloadStateReceiver = new DownloadStateReceiver();
    private boolean isMyDownload = false;

    public void setListener(JokeDownloadModel.DownloadListItemViewListener listener) {
        this.listener = listener;
    }

    boolean isPause;

    public JokeDownloadViewHolder() {

    }

    @Override
    public int getResId() {
        return -1;
    }

    @Override
    public View getCustomView(Context context) {
        return new SlideView(context);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void init(View view) {
        // Args replace the listener only when they are a listener; any other args keep the one
        // given to setListener.
        Object args = getArgs();
        if (args instanceof JokeDownloadModel.DownloadListItemViewListener) {
            this.listener = (JokeDownloadModel.DownloadListItemViewListener) args;
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = view;

        ((SlideView) rootView).setOnSlideListener(this);

        View itemView = inflater.inflate(R.layout.slide_list_item, null);
        ((SlideView) rootView).setContentView(itemView);

        // These lookups search the SlideView, so they run after the inflated row has been set as
        // its content.
        titleView = (TextView) view.findViewById(R.id.title);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_id);
        progressBar.setVisibility(View.GONE);
        download = (CheckBox) view.findViewById(R.id.down_btn);
        look = (Button) view.findViewById(R.id.look_btn);
        deleteHolder = (ViewGroup) view.findViewById(R.id.holder);

        deleteHolder.setOnClickListener(this);
        look.setOnClickListener(this);
        look.setText("查看");

        download.setOnCheckedChangeListener(this);

        IntentFilter intentFilter = new IntentFilter();
        // 匹配动作RESUMING_DOWN
        intentFilter.addAction("RESUMING_DOWN");
        // A failed registration is logged instead of thrown, so the row still binds but is not
        // refreshed by broadcasts.
        try {
            context.registerReceiver(downloadStateReceiver, intentFilter);
        } catch (Exception e) {
            DLog.e(TAG, e);
        }

        Skinable.getInstance().addListener(this);
    }

    @Override
    protected void onModelToUI(HAModel model) {
        this.model = model;
        // A boolean[] argument sets isMyDownload from its first element; an empty array would
        // throw ArrayIndexOutOfBoundsException.
        if (args != null && args instanceof boolean[]) {
            boolean[] barg = (boolean[]) args;
            isMyDownload = barg[0];
        }
        item = (JokeDownloadModel.JokeDownloadInfo) model;
        if (item != null) {

            // Single quotes in the id are doubled so the value stays inside the SQL string
            // literal; only the first matching row is used.
            String sql = String.format("SELECT * FROM %s WHERE IdInServer ='%s' ","DownloadTaskTable",String.valueOf(item.id).replace("'", "''"));
            List<HashMap<String, String>> list = ProjectApplication.Project_SQLLiteProvider.rawQueryMap(sql);
            if (list != null && list.size() > 0 && list.get(0) != null) {
                HashMap<String, String> mapRes = list.get(0);

                item.title = mapRes.get("title");
                // Integer.valueOf throws NumberFormatException when a numeric column is missing or
                // not a number.
                item.state = Integer.valueOf(mapRes.get("state"));

                item.offset = Integer.valueOf(mapRes.get("offset"));

                item.length = Integer.valueOf(mapRes.get("length"));

                item.file_name = mapRes.get("filename");
                item.file_url = mapRes.get("url");
                item.folderName = mapRes.get("foldername");
                item.file_size = mapRes.get("size");
                // Progress is then derived with a long multiply so offset times 100 cannot
                // overflow int: offset 512 of length 2048 gives 51200 / 2048 = 25.
                item.total = Integer.valueOf(mapRes.get("total"));

                // length is 0 until the download size is known
                item.progress   = item.length != 0 ? (int)(item.offset*100L/item.length) : 0;
            }

            // The row's SlideView is stored on the item and collapsed, so a reused row does not
            // stay slid open from the previous item.
            item.slideView = (SlideView) rootView;
            item.slideView.setOnSlideListener(this);
            item.slideView.shrink();

            // Every control is reset to its default before the state branch, so settings left by a
            // previously bound item do not carry over.
            look.setEnabled(true);
            look.setText("查看");
            look.setVisibility(View.GONE);
            download.setVisibility(View.VISIBLE);
            download.setEnabled(true);

            // The listener is detached while setChecked restores the state, so binding does not
            // fire onCheckedChanged and call onClickOperate; it is reattached after the branch.
            download.setOnCheckedChangeListener(null);
            download.setChecked(false);
            download.setText(R.string.download_str);

            // States 4 and 5 swap the checkbox for the look button, with 5 also marked as viewed;
            // 2 is checked with pause text, 3 shows continue, 7 unzip, 6 error and disabled; 1 and
            // any other value keep the download text.
            int state = item.state;
            if (4 == state ) {
                look.setVisibility(View.VISIBLE);
                download.setVisibility(View.GONE);
                look.setBackgroundResource(R.drawable.sys_btn_look_style);//未查看
            }  else if (5 == state){
                look.setVisibility(View.VISIBLE);
                look.setText("已查看");
                download.setVisibility(View.GONE);
                look.setBackgroundResource(R.drawable.sys_btn_already_look_style);//已查看
            }else if (2 == state) {
                download.setChecked(true);
                download.setText(R.string.pause_str);
            } else if (3 == state) {
                download.setText(R.string.continue_str);
            } else if (7 == state) {
                download.setText(R.string.unzip_str);
            } else if (1== state) {
                // keeps the default download text
            } else if (6 == state) {
                download.setText(R.string.error_str);
                download.setEnabled(false);
            }
            download.setOnCheckedChangeListener(this);
            titleView.setText(item.title);

            // The bar is hidden at 0 and 100 and shown only in between, so a progress of 25 shows
            // a quarter-filled bar.
            if (item.progress == 0 || item.progress == 100)
                progressBar.setVisibility(View.GONE);
            else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(item.progress);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.holder:
                if (this.listener != null) {
                    this.listener.onClickDelete(item);
                }
                break;
            case R.id.look_btn:

                if (this.listener != null) {
                    this.listener.onClickOperate(item);

                    // After 2000 ms the look button switches to the viewed label and style; the
                    // null check covers onDestroy clearing look during the delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(look!=null) {
                                look.setText("已查看");
                                look.setBackgroundResource(R.drawable.sys_btn_already_look_style);//已查看
                            }
                        }
                    },2000L);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSlide(View view, int status) {
        // Collapses the previously opened view when another one slides, so this holder keeps at
        // most one recorded view open.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // Only status 2 is recorded; other statuses leave the recorded view unchanged.
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking and unchecking both call onClickOperate, leaving the listener to decide the
        // action from the item.
        if (isChecked) {
            if (this.listener != null) {
                this.listener.onClickOperate(item);
            }
        } else {
            if (this.listener != null) {
                this.listener.onClickOperate(item);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After these references are cleared, onChangeSkin and the delayed look update skip their
        // work through their null checks.
        rootView = null;
        titleView = null;
        progressBar = null;
        download = null;
        look = null;
        deleteHolder = null;
        mLastSlideViewWithStatusOn = null;

        try {
            // Unregistering a receiver that never registered, as when init caught a failure,
            // throws; the exception is printed and ignored.
            context.unregisterReceiver(downloadStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onChangeSkin(int version) {
        // Each widget is checked separately because onDestroy may already have cleared it when a
        // skin change arrives.
        if (progressBar != null)
            progressBar.setAlpha(UIHelper.getTouchAlpha());

        if (look != null)
            look.setAlpha(UIHelper.getTouchAlpha());

        if (download != null)
            download.setAlpha(UIHelper.getTouchAlpha());
    }

    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose ID extra equals this item's id cause a refresh; with a null
            // item or id every broadcast is ignored.
            String downloadId = intent.getStringExtra("ID");
            // Rebinding rereads the table row, so the new state, offset and progress reach the
            // row.
            if (item != null && item.id != null && item.id.equals(downloadId))
                onModelToUI(item);
        }
    }
}
