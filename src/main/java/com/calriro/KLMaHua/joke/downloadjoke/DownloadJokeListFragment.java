package com.calriro.KLMaHua.joke.downloadjoke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.fo.export.dataprovider.DataObserver;
import com.fo.export.dataprovider.DataTask;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.fo.export.model.ModelItem;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.imagedetail.ImageDetailFragment;
import com.calriro.KLMaHua.joke.JokeListItemViewHolder;
import com.calriro.KLMaHua.joke.JokeListModel;
import com.calriro.KLMaHua.jokecomment.download.DownloadCommentListFragment;
import com.calriro.ProjectApplication;
import com.calriro.customviews.HintView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.calriro.receiver.OneKeyShareCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * DownloadJokeListFragment
 */
public class DownloadJokeListFragment extends klmhFragment implements View.OnClickListener, JokeListItemViewHolder.JokeListItemViewListener, DataObserver.DataRequestObserver, Skinable.SkinableListener{

    private View contentView;             // container view of this fragment
    private DownloadJokeListModel listModel;   // model for listview in this fragment
    private ListViewWrapper listViewWrapper;
    private ListView listView;
    private HintView hintView;
    private String filePath;
    private String folderName;
    private String fileName;
    private String date;

    /**
     * This static method creates a new Fragment of DownloadJokeListFragment.
     *
     * @param filePath the value of filePath
     * @return A new instance of fragment DownloadJokeListFragment.
     */
    public static DownloadJokeListFragment newInstance(String filePath, String folderName,String fileName, String date) {

        // The four values travel in the arguments bundle under these keys, and onCreate reads them
        // back under the same keys, so a key renamed on one side only leaves that field null.
        DownloadJokeListFragment fragment = new DownloadJokeListFragment();

        Bundle args = new Bundle();
        args.putString("filePath", filePath);
        args.putString("folderName", folderName);
        args.putString("fileName", fileName);
        args.putString("date", date);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the arguments and registers the comment request observer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get the arguments.
        filePath = getArguments().getString("filePath");
        // When date is null, the title reads "null的笑话", because Java string concatenation turns a
        // null into "null".
        folderName = getArguments().getString("folderName");
        fileName = getArguments().getString("fileName");
        date = getArguments().getString("date");

        // register the comment request.
        DataObserver.getInstance().addRequestObserver(this, "send_comment");
    }

    /**
     * This override function creates the view of this Fragment and loads the cached joke list.
     *
     * @return the content view of this Fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // create view
        contentView = inflater.inflate(R.layout.download_jokelist_fragment, container, false);

        // window title bar
        Button btnLeft = (Button)contentView.findViewById(R.id.titlebar_leftbutton);
        btnLeft.setOnClickListener(this);
        TextView textView = (TextView)contentView.findViewById(R.id.titlebar_lefttext);
        textView.setText("返回");

        btnLeft = (Button)contentView.findViewById(R.id.titlebar_rightbutton);
        btnLeft.setVisibility(View.GONE);
        textView = (TextView)contentView.findViewById(R.id.titlebar_righttext);
        textView.setVisibility(View.GONE);

        textView = (TextView)contentView.findViewById(R.id.titlebar_centertext);
        textView.setText(date + "的笑话");

        // hint view
        hintView = (HintView)contentView.findViewById(R.id.hintview);

        // list model
        listModel = new DownloadJokeListModel();
        // Both fields must be set before loadCacheFile, which builds the path as filePath + "/" +
        // fileName.
        listModel.filePath = filePath;
        listModel.fileName = fileName;

        // list view
        listModel.loadCacheFile();
        listView = (ListView)contentView.findViewById(R.id.listview);
        listViewWrapper = (ListViewWrapper)contentView.findViewById(R.id.listviewwrapper);
        // The item holder is named by a string, so this must change if
        // DownloadJokeListItemViewHolder is moved or renamed.
        listViewWrapper.bind(listView, listModel, "com.calriro.KLMaHua.joke.downloadjoke.DownloadJokeListItemViewHolder", null, this, null, null, null);
        // The cache file was read synchronously just above, so this shows the stored jokes at
        // once. No page request follows, because the model never asks for another page.
        listViewWrapper.notifyDataSetChanged();

        // add skin update listener
        Skinable.getInstance().addListener(this);

        // return the content view
        return contentView;
    }

    /**
     * This override called when user back to this push fragment.
     *
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * This override function do nothing now.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * This override called when fragment's view destroyed.
     *
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is added in onCreateView and removed here, so the Skinable singleton only
        // holds this fragment while its view exists.
        Skinable.getInstance().removeListener(this);// remove the skin update listener
    }

    /**
     * This override called when fragment destroyed.
     *
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // This stops vote requests whose canceler is this fragment and drops the "send_comment"
        // observer that was added in onCreate.
        ProjectApplication.Project_HttpProvider.cancelTaskByCanceler(this);
        DataObserver.getInstance().removeRequestObserver(this);
    }

    /**
     * when user click the back button, go back.
     *
     * @param v the view you clicked.
     */
    @Override
    public void onClick(View v)
    {
        switch( v.getId() ) {
            case R.id.titlebar_leftbutton:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * This runs when a "send_comment" task is added, not when it succeeds. The comment count
     * therefore rises as soon as the comment is queued. userInfo must be a HashMap whose "id" is a
     * decimal string, or the cast or parseLong throws.
     */
    @Override
    public void onRequestAdded(DataTask task) {

        // if is send comment request.
        if(task.identify.equals("send_comment")) {

            // get the item's id.
            long jid = Long.parseLong((String)((HashMap)task.userInfo).get("id"));

            // get the item count.
            int count = listModel.modelItemList.size();

            // find the item, update the comment count and is comment flag.
            for(int i = 0; i < count; i ++) {
                JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)listModel.modelItemList.get(i);
                // Only the first item with this jokeId is updated. If no item matches, nothing
                // changes and nothing is redrawn.
                if(item.jokeId == jid) {
                    item.isComment = 1;
                    item.commentNum += 1;
                    listViewWrapper.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * These request callbacks are empty, so vote results and failures change nothing on screen.
     */
    @Override
    public void onRequestStart(DataTask task) {

    }

    @Override
    public void onRequestSuccess(DataTask task) {

    }

    @Override
    public void onRequestFailed(DataTask task) {

    }

    @Override
    public void onRequestCanceled(DataTask task) {

    }

    /**
     * A tap on the row itself does nothing. Only the buttons and the image react.
     */
    @Override
    public void onClickListItem(ModelItem modelItem) {

    }

    /**
     * when user click the image, show the big image.
     *
     * @param modelItem the item this view show it
     */
    public void onClickImage(ModelItem modelItem) {

        // get the item
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;

        // create a new fragment, show big image.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_content, ImageDetailFragment.newInstance(2, item.bigImageUrl))
                .addToBackStack(null)
                .commitAllowingStateLoss();

        // This logs an analytics event each time a full-size image is opened from this offline
        // list.
        MobclickAgent.onEvent(getActivity(), "offline_pic");
    }

    /**
     * when user click the good button, think it's funny.
     *
     * @param modelItem the item this view show it
     * @return true mean request is start. otherwise false
     */
    public boolean onClickGoodButton(ModelItem modelItem) {

        // get the item
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;

        // A vote is allowed only while isEvaluation is below 1. Once a good or a bad vote is sent,
        // both buttons are ignored for that item.
        boolean ret = false;

        // if can send it.
        if(item.isEvaluation < 1) {

            // check is online.
            if(HttpDataTask.isOnline()) {

                // update item's good number.
                item.isEvaluation = 1;
                // The item is marked and counted before the request goes out. When offline,
                // isEvaluation stays 0 so the user can try again.
                item.goodNum += 1;

                // send the request.
                HttpDataTask task = new HttpDataTask();
                // Setting the canceler lets onDestroy cancel this vote if it is still pending.
                task.canceler = this;
                // action=4 is the good vote and action=5 in onClickBadButton is the bad one. %d
                // takes the long jokeId, e.g. id 123 gives "...action=4&id=123".
                task.requestUrl = String.format("http://s.jokesite.example/search/app2/?action=4&id=%d", item.jokeId);
                ProjectApplication.Project_HttpProvider.request(task);

                // show hint message.
                hintView.show("投票成功，好笑+1", 2, null);

                // the request is sent.
                ret = true;
            }
            else {

                // show hint message.
                hintView.show("没网络啦，投票失败", 2, null);
            }

            // This event is logged for an online or an offline attempt, but only while the item
            // has not been voted on.
            MobclickAgent.onEvent(getActivity(), "offline_vote", "good");
        }

        // return the result.
        return ret;
    }

    /**
     * when user click the bad button, think it's not funny.
     *
     * @param modelItem the item this view show it
     * @return true mean request is start. otherwise false
     */
    public boolean onClickBadButton(ModelItem modelItem) {

        // get the item
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;

        // This follows the same rule as onClickGoodButton, and either vote sets the same
        // isEvaluation flag.
        boolean ret = false;

        // if can send it.
        if(item.isEvaluation < 1) {

            // check is online.
            if(HttpDataTask.isOnline()) {

                // update item's bad number.
                item.isEvaluation = 1;
                item.badNum += 1;

                // send the request.
                HttpDataTask task = new HttpDataTask();
                task.canceler = this;
                task.requestUrl = String.format("http://s.jokesite.example/search/app2/?action=5&id=%d", item.jokeId);
                ProjectApplication.Project_HttpProvider.request(task);

                // show hint message.
                hintView.show("投票成功，不好笑+1", 2, null);

                // the request is sent.
                ret = true;
            }
            else {

                // show hint message.
                hintView.show("没网络啦，投票失败", 2, null);
            }

            // event analyse.
            MobclickAgent.onEvent(getActivity(), "offline_vote", "bad");
        }

        // return the result.
        return ret;
    }

    /**
     * when user click the share button, show the share frame.
     *
     * @param modelItem the item this view show it
     * @return return true mean request is start. otherwise false
     */
    public boolean onClickShareButton(ModelItem modelItem)
    {
        // get the item
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;

        // create the copy text.
        final String copyText = new StringBuilder("（快乐麻花）")
                .append(TextUtils.isEmpty(item.content) ? item.title : item.content).toString();

        // create one key share object.
        final OnekeyShare oks = new OnekeyShare();
        // copyText falls back to the title when content is empty, but the shared text below always
        // uses content.
        oks.setNotification(R.drawable.icon, getActivity().getString(R.string.app_name));

        // share content
        oks.setTitle("（快乐麻花）" + item.title);
        oks.setTitleUrl("http://www.jokesite.example");
        // This uses content even when it is empty, giving just the prefix.
        oks.setText("（快乐麻花）" + item.content);

        // sharing image
        if(item.thumbImageUrl.length() > 0)
            oks.setImageUrl(item.thumbImageUrl);

        // text is visible in the share frame
        oks.setVenueName("klmh");

        // description is visible in the share frame
        oks.setVenueDescription("快乐麻花");

        // do not share silently
        oks.setSilent(false);

        // local path for image
        if(item.thumbImageUrl.length() > 0)
            oks.setImagePath(item.thumbImageUrl);

        // the url that will be attached to the shared message
        oks.setUrl("http://www.jokesite.example");

        // local file path to share
        if(item.thumbImageUrl.length() > 0)
            oks.setFilePath(item.thumbImageUrl);

        // add customer logo in the share options context menu
        Bitmap recommandLogo = BitmapFactory.decodeResource(getResources(), R.drawable.recommend);

        // panel click receiver
        View.OnClickListener recommandListener = new View.OnClickListener() {
            // This sends a plain-text recommendation through the system chooser and then closes
            // the share panel.
            public void onClick(View v) {

                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                // add the subject.
                intent.putExtra(Intent.EXTRA_SUBJECT, "好友推荐");

                // add the message.
                intent.putExtra(Intent.EXTRA_TEXT, "嗨，我正在使用快乐麻花客户端，快来试试吧！\r\n" + "http://www.jokesite.example");

                // NEW_TASK is set on the recommendation intent before it goes to the chooser.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, "推荐"));

                // finish the share frame
                oks.finish();
            }
        };

        // add the logo.
        oks.setCustomerLogo(recommandLogo, "推荐", recommandListener);



        // add copy function.

        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.copy);

        // panel click receiver
        View.OnClickListener listener = new View.OnClickListener() {
            // copyText is final so this anonymous listener can capture it.
            public void onClick(View v) {

                // copy the text.
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                cm.setText(copyText);

                // finish the share frame
                oks.finish();
            }
        };

        // add the logo.
        oks.setCustomerLogo(logo, "复制", listener);

        // share callback
        oks.setCallback(new OneKeyShareCallback());

        // show the share frame.
        oks.show(getActivity());

        // This always returns true, because the panel is shown whether or not anything gets
        // shared.
        return true;
    }

    /**
     * when user click the comment button, show comment list frame.
     *
     * @param modelItem the item this view show it
     */
    public void onClickCommentButton(ModelItem modelItem) {

        // get the item.
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;

        // goto comment list fragment.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.right_in, R.anim.right_out, R.anim.right_in, R.anim.right_out)
                .add(R.id.fragment_content, DownloadCommentListFragment.newInstance(filePath, item.jokeId))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * when user click the download button, open the item's big image url.
     *
     * @param modelItem the item this view show it
     */

    public void onClickDownloadButton(ModelItem modelItem) {
        // For items from the cache file, bigImageUrl is filePath followed by the stored image
        // path, not a web address.
        JokeListModel.JokeListModelItem item = (JokeListModel.JokeListModelItem)modelItem;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(item.bigImageUrl);
        intent.setData(content_url);
        getActivity().startActivity(intent);

        // The label joins "offline" with the image width, e.g. width 480 gives "offline_480".
        MobclickAgent.onEvent(getActivity(), "ListAD_godownv_path", String.format("%s_%d", "offline", item.imgWidth));
    }

    @Override
    public void onChangeSkin(int skinId) {

        // do what you want.
        switch( skinId ) {

            // Neither skin changes anything in this list yet.
            case 0:
                break;

            case 1:
                break;
        }
    }
}
