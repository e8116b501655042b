/*
 * Shows one category of jokes in a pull-to-refresh list, picked by an index and kept in the
 * fragment arguments as a request path named type. On view creation it restores that category's
 * cached JSON, next-page cursor and scroll position from shared preferences, binds them to a
 * JokeListPullModel through HAPullHttpListView, then either reloads from the first page or scrolls
 * back to where the reader was. Lifecycle callbacks and visibility changes decide when a full
 * reload runs, and they coordinate through the timeout preference flag and
 * ProjectApplication.isVisibleToUserPath. Tapping a joke opens a detail fragment, while tapping an
 * ad item downloads, installs or launches its APK through DownloadAdApp running on the two-thread
 * AdDownloadProvider. Every finished load is announced with a "main_load_finish" broadcast.
 */
package com.calriro.KLMaHua.fragment.joke;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.FileUtil;
import com.belrovio.util.NetWorkUtil;
import com.belrovio.util.NotificationManagerUtil;
import com.belrovio.util.SharePreferenceUtils;
import com.belrovio.util.StringUtils;
import com.belrovio.util.Utility;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailMainFragment;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.customview.HintView;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HARefreshIndicator;
import com.pelviren.HoneyAntExt.HAUtil.HANotificationCenter;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskExecutor;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.pelviren.honeyant.MVC.HAHttpListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 荟萃-笑话 下拉刷新
 * 此Fragment UI与逻辑分离,listView 由HAPullHttpListView维护.
 */
public class JokePullListViewFragment extends Fragment implements JokeListViewHolder.HATestListViewHolderListener, HARefreshIndicator.ReloadDataInterface, HAHttpListView.BeforeExecuteInter {
    private static final String TAG = JokePullListViewFragment.class.getName();
    public static final String CURRENT_TYPE = ProjectConst.PATH_JOKE_HOT;
    /**
     * Stays true unless onCreateView finds a cached list for this type, and while true the cached
     * preferences for the type are wiped and the list is reloaded.
     */
    public boolean isfistLoad = true;
    /**
     * Request path from the arguments, also the prefix of this category's preference keys: type
     * itself holds the JSON, type+"_page" the cursor, type+"_selected" the scroll position and
     * type+"_timeout" the reload flag.
     */
    private String type;
    /**
     * Only set for the hot category, which passes it to the model as a second URL.
     */
    private String type_new;
    private View viewCache;
    private ListView listView;
    private HAPullHttpListView httpListView;
    private JokeListPullModel listModel;
    private HARefreshIndicator refreshIndicator;
    private HintView hintView;

    public void setHintView(HintView hintView) {
        this.hintView = hintView;
    }

    public HAPullHttpListView getHttpListView() {
        return httpListView;
    }

    /**
     * Maps a tab index to a category: 0 hot, 1 latest, 2 pictures, 3 text, 4 GIF, and any other
     * value, including negatives, gives god comments.
     */
    public static JokePullListViewFragment newInstance(int content) {
        JokePullListViewFragment fragment = null;
        switch (content) {
            case 0:
                fragment = newInstance(ProjectConst.PATH_JOKE_HOT);
                break;
            case 1:
                fragment = newInstance(ProjectConst.PATH_JOKE_LATEST);
                break;
            case 2:
                fragment = newInstance(ProjectConst.PATH_JOKE_PIC);
                break;
            case 3:
                fragment = newInstance(ProjectConst.PATH_JOKE_TEXT);
                break;
            case 4:
                fragment = newInstance(ProjectConst.PATH_JOKE_GIF);
                break;
            default:
                fragment = newInstance(ProjectConst.PATH_JOKE_GODCOMMENT);
                break;
        }
        return fragment;
    }

    /**
     * The path is stored in the arguments Bundle rather than a field so it is still present when
     * the system recreates the fragment, and onCreate reads it back under the same "type" key.
     */
    private static JokePullListViewFragment newInstance(String arg) {
        JokePullListViewFragment fragment = new JokePullListViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", arg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance, and a fragment built with the plain
        // constructor would fail here.
        type = getArguments().getString("type");
        listModel = new JokeListPullModel(type);
        if (ProjectConst.PATH_JOKE_HOT.equals(type)) {
            type_new = ProjectConst.PATH_JOKE_HOTNEW;
            listModel.setUrl_new(type_new);
        }
        DLog.i(TAG, "onCreate");
    }

    /**
     * Rebinds the list with an emptied model and a null cursor, so the request that follows starts
     * again at the first page. Before onCreateView has run, httpListView is null and nothing
     * happens.
     */
    public void forceRefresh() {//强制刷新
        if (httpListView != null) {
            httpListView.destroyListView();
            httpListView.destroyListModel();
            listModel.modelList.clear();
            listModel.nextPage = null;
            httpListView.bind(listView, listModel, JokeListViewHolder.class.getName(), getActivity(), this, null);
            // Registers this fragment so beforeExecute can attach a finish listener to the request
            // that is about to run.
            httpListView.setBeforeExecuteInter(this);
            httpListView.setPullDownStatus(4);
            // Scrolls to the top so the reloaded first page starts in view.
            httpListView.getListView().setSelection(0);
            httpListView.executeRequest();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewCache = inflater.inflate(R.layout.klmh_pulllist_fragment, container, false);
        listView = (ListView) viewCache.findViewById(R.id.listview);
        refreshIndicator = (HARefreshIndicator) viewCache.findViewById(R.id.refresh_indicator);
        refreshIndicator.setLoadingText("正在加载...");
        refreshIndicator.setHintView(hintView);

        httpListView = (HAPullHttpListView) viewCache.findViewById(R.id.pullhttplistview);
        // Turns off the list's own loading at the bottom, because the next page is requested by
        // the scroll listener set further down.
        httpListView.setLoadAfterBottom(false);//加载更多

        // A cached JSON array, cursor and position saved for this category are read here, with one
        // group of keys per type.
        String jsonArString = SharePreferenceUtils.getSharePreferencesValue(type);
        String page = SharePreferenceUtils.getSharePreferencesValue(type + "_page");
        final int selectedPositon = SharePreferenceUtils.getSharePreferencesIntValue(type + "_selected");

        // With a cached list the model is filled straight away, the first-load flag is cleared and
        // a finish broadcast goes out, so listeners treat this category as loaded without a
        // request.
        if (jsonArString != null && !"".equals(jsonArString)) {
            try {
                JSONArray arr = new JSONArray(jsonArString);
                listModel.parseJsonObject(null, arr);
                listModel.nextPage = page;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            isfistLoad = false;
            sendBroadcast(type);
        }

        // Binding happens after the restore so that any cached items appear immediately.
        httpListView.bind(listView, listModel, JokeListViewHolder.class.getName(), getActivity(), this, null);
        boolean time_first_load_refresh = SharePreferenceUtils.getSharePreferencesBoolValue("time_first_load_refresh");
        // Runs when there was no cache or when the global time_first_load_refresh flag is set. The
        // stored state for this type is reset, but only the hot category requests data here, and
        // the other categories load when setUserVisibleHint reports them as visible.
        if (isfistLoad || time_first_load_refresh) {
            SharePreferenceUtils.setSharePreferencesValue(type, null);
            SharePreferenceUtils.setSharePreferencesValue(type + "_page", "");
            SharePreferenceUtils.setSharePreferencesValue(type + "_selected", 0);
            if (ProjectConst.PATH_JOKE_HOT.equals(type)) {
                forceRefresh();
            }
        } else {
            // Puts back the saved scroll position 300 ms later instead of directly after bind, so
            // it runs once this method has returned and the list is attached.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(selectedPositon);
                }
            }, 300);
        }

        // The wrapper is built with both pause flags set to false, so images keep loading during
        // scrolls and flings, and each event is passed on to the inner listener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the first visible index is saved. For example, stopping
                // with item 12 at the top stores 12 under type+"_selected", and that value is
                // restored on the next onCreateView.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int position = listView.getFirstVisiblePosition();
                    SharePreferenceUtils.setSharePreferencesValue(type + "_selected", position);
                    // The next page is requested only when the last row is showing and the model
                    // reports more pages, and didPullUp has to be called before executeRequest.
                    if (httpListView.isLastItemVisible() && listModel.canPullUp()) {
                        listModel.didPullUp();
                        httpListView.executeRequest();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        }));

        return viewCache;

    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.i(TAG, "onResume-->" + type);
        // When the global flag is set, every category marks itself as timed out and resets its
        // cursor and position, but only the visible category reloads at once, or any category if
        // none has been recorded yet. The others keep _timeout true, so setUserVisibleHint reloads
        // them when they are shown.
        boolean time_first_load_refresh = SharePreferenceUtils.getSharePreferencesBoolValue("time_first_load_refresh");
        DLog.i(TAG, "onResume--> time_first_load_refresh-->" + type + "--->" + time_first_load_refresh);
        if (time_first_load_refresh) {
            SharePreferenceUtils.setSharePreferencesValue(type + "_timeout", true);
            SharePreferenceUtils.setSharePreferencesValue(type + "_page", "");
            SharePreferenceUtils.setSharePreferencesValue(type + "_selected", 0);
            if (ProjectApplication.isVisibleToUserPath == null || type.equals(ProjectApplication.isVisibleToUserPath)) {
                forceRefresh();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DLog.i(TAG, "onPause");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DLog.i(TAG, "onSaveInstanceState");
    }

    @Override
    public void onStop() {
        super.onStop();
        DLog.i(TAG, "onSaveInstanceState");
    }

    /**
     * Cancels the tasks whose canceler is this fragment and drops the observers that beforeExecute
     * registered, so no request callback reaches a fragment that no longer has a view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HAHttpTaskExecutor httpExcuter = ProjectApplication.httpTaskExecutor;
        httpExcuter.cancelTaskByCanceler(this);
        httpExcuter.removeTaskAttachObject(this);
        HAHttpTaskObserver.getInstance().removeTaskObserver(this);
        DLog.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // httpListView is still null if onCreateView never ran.
        if (httpListView != null) {
            httpListView.destroyListModel();
            httpListView.destroyListView();
        }

    }

    @Override
    public void onClickDetailButton(View view, final JokeListModel.JokesModel model) {

        // Ad items follow the APK flow, and every other item opens the joke detail screen.
        if ("ad".equals(model.jokeInfoModel.style)) {

            // The APK path comes from the MD5 of the ad's button URL, so repeated taps on the same
            // ad use the same file.
            final DownloadAdApp app = new DownloadAdApp(model);

            File apkFile = new File(app.getApkFilePath());

            //判断安装的文件资源存在否
            if (apkFile == null || apkFile.length() == 0) {
                //文件资源不存在
                if (NetWorkUtil.isWifiEnabled(getActivity()) && NetWorkUtil.isWifi(getActivity())) {
                    final JokeListModel.JokesModel finalModel = model;
                    new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage("当前是WIFI网络，是否下载?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Starts the download and posts a "下载中" notification keyed by the ad
                            // id.
                            app.download();
                            HANotificationCenter.getInstance().postNotification("" + finalModel.adInfo.ad_id, "下载中");
                        }
                    }).create().show();

                }

            } else if (apkFile.length() == model.adInfo.file_size) {
                // An installed app is started through an explicit component made from the ad's
                // packages and action values, and failures such as a missing activity are only
                // printed.
                if (CommTool.isAppInstalled(getActivity(), model.adInfo.packages)) {
                    try {
                        Intent mIntent = new Intent();
                        ComponentName comp = new ComponentName(model.adInfo.packages, model.adInfo.action);
                        mIntent.setComponent(comp);
                        mIntent.setAction("android.intent.action.VIEW");
                        startActivity(mIntent);


                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // A complete file whose app is not yet installed is handed to the installer.
                    Utility.installApk(ProjectApplication.mainActivity, app.getApkFilePath());
                }
            } else if (apkFile.length() < model.adInfo.file_size) {
                //文件正在传输中
            }

        } else {
            // Opens the detail screen on top of the main fragment and shares this list's model
            // with it.
            String tagName = JokeDetailMainFragment.TAG;
            boolean isUp = false;
            Fragment fragment = JokeDetailMainFragment.newInstance(model.jokeInfoModel.joke_id);
            ((JokeDetailMainFragment) fragment).setJokeListPullModel(listModel);
            // Adds the detail fragment only if none with that tag exists yet, so a quick second
            // tap does not stack a second copy.
            if (ProjectApplication.mainActivity.getSupportFragmentManager().findFragmentByTag(tagName) == null) {
                FragmentTransaction ft = ProjectApplication.mainActivity.getSupportFragmentManager().beginTransaction();
                // isUp is false here, so the right/left slide animations are the ones applied.
                if (isUp) {
                    ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out);
                } else {
                    ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.pop_left_in, R.anim.pop_right_out);
                }
                Fragment mainFragment = ProjectApplication.mainActivity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
                // The transaction is put on the back stack so Back removes the detail and shows
                // the main fragment again. commitAllowingStateLoss lets it commit even after the
                // activity state has been saved.
                ft.add(R.id.mainframeLayout, fragment, tagName).addToBackStack(null);
                ft.show(fragment).hide(mainFragment).commitAllowingStateLoss();
            }
        }

    }

    @Override
    public void reload() {//强制刷新
        forceRefresh();
    }

    /**
     * Registers a listener under the task's index, and when the task finishes it broadcasts the
     * request URL as load_extra, whether the task succeeded or failed.
     */
    @Override
    public void beforeExecute(HAHttpTask task) {
        //监听当前task的执行情况
        HAHttpTaskObserver observer = HAHttpTaskObserver.getInstance();
        HAHttpTaskObserver.HAHttpTaskListener listener = new HAHttpTaskObserver.HAHttpTaskListener() {
            @Override
            public void onHttpTaskAdded(HAHttpTask task) {

            }

            @Override
            public void onHttpTaskStarted(HAHttpTask task) {

            }

            @Override
            public void onHttpTaskFinished(HAHttpTask task) {
                sendBroadcast(task.request.url);

            }

            @Override
            public void onHttpTaskSucceeded(HAHttpTask task) {

            }

            @Override
            public void onHttpTaskFailed(HAHttpTask task) {

            }

            @Override
            public void onHttpTaskCanceled(HAHttpTask task) {

            }
        };
        observer.addTaskObserver(listener, task.index);
    }

    /**
     * Sends load_status as true in every case. load_extra carries either the category path, after
     * a cache restore, or the request URL, after a network load. The broadcast goes through the
     * application context, so it does not depend on the fragment still being attached.
     */
    private void sendBroadcast(String tp) {
        Intent broadCastIntent = new Intent();
        broadCastIntent.setAction("main_load_finish");
        broadCastIntent.putExtra("load_status", true);
        broadCastIntent.putExtra("load_extra", tp);
        ProjectApplication.getInstance().getApplicationContext().sendBroadcast(broadCastIntent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        DLog.i(TAG, "isVisibleToUser--> " + isVisibleToUser);
        // Records this category as the visible one, which onResume uses to decide who reloads.
        if (isVisibleToUser) {
            ProjectApplication.isVisibleToUserPath = type;
            String jsonArString = SharePreferenceUtils.getSharePreferencesValue(type);
            boolean timeOut = SharePreferenceUtils.getSharePreferencesBoolValue(type + "_timeout");
            // Reloads when the view exists and either the timeout flag is set or the cached JSON
            // is an empty string. The hot category goes through forceRefresh and clears its model,
            // while the others keep their model, jump to the top and request again.
            if (httpListView != null && ((timeOut && listModel != null) || "".equals(jsonArString))) {
                if (ProjectConst.PATH_JOKE_HOT.equals(type)) {
                    forceRefresh();
                } else {
                    httpListView.setPullDownStatus(4);
                    httpListView.getListView().setSelection(0);
                    httpListView.executeRequest();
                }
            }
        }
    }

    /**
     * Serves two requests told apart by task.flag: the APK download, whose flag is the button URL,
     * and an ad statistics report. It acts as the pre plugin that fills in each request and the
     * post plugin that handles each response. Downloaded bytes are buffered in receiveList and
     * appended to the APK file in batches.
     */
    public static class DownloadAdApp implements HAHttpTaskPostPlugin, HAHttpTaskPrePlugin, HAHttpTask.HAHttpTaskRequestListener,
            HAHttpTask.HAHttpTaskProgressListener {
        JokeListModel.JokesModel model;
        /**
         * Content length reported by the server, compared against the running total to detect the
         * final chunk.
         */
        public long length;
        public Bitmap icoBitmap;
        /**
         * receivedLen counts all bytes of this download, receiveDataLen counts the bytes since the
         * last write, and maxLen is the write threshold of 102400 bytes.
         */
        private long receivedLen = 0; // 已收到的长度
        private List<byte[]> receiveList = new ArrayList<byte[]>();
        private long receiveDataLen = 0;
        private String apkFilePath = "";
        private int maxLen = 1024 * 100;

        /**
         * The icon is decoded from the image loader's disk cache entry for the avatar URL, and it
         * is null when that image has not been cached.
         */
        public DownloadAdApp(JokeListModel.JokesModel m) {
            model = m;
            apkFilePath = ProjectConst.kPathDownloadApkFile(StringUtils.md5(model.adInfo.button_url));
            File icoFile = ImageLoader.getInstance().getDiskCache().get(model.jokeInfoModel.avatar);
            icoBitmap = decodeFile(icoFile);
        }

        public String getApkFilePath() {
            return apkFilePath;
        }

        @Override
        public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
            // For the download, the URL is the button URL and the parameters are signed from an
            // empty map with the current user's token and secret. The statistics request instead
            // sends ad_id and status "1", signed the same way.
            if (model.adInfo.button_url.equals(task.flag)) {
                request.method = 0;
                HashMap<String, String> params = new HashMap<String, String>();
                request.url = model.adInfo.button_url;
                request.params = CommTool.generateGetXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
            } else if (ProjectConst.PATH_JOKE_AD_STATS.equals(task.flag)) {
                request.method = 1;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("ad_id", "" + model.adInfo.ad_id);
                params.put("status", "1");
                request.url = ProjectConst.PATH_JOKE_AD_STATS;
                request.params = CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
            }
        }

        @Override
        public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
            // On a 200 or 206 response, bytes still under the threshold are written out first.
            // Then, if the file exists, the progress notification is replaced by a "点击安装" one and
            // the installer is launched, and the statistics report is sent in either case.
            if (model.adInfo.button_url.equals(task.flag)) {

                if (response.statusCode == 200 || response.statusCode == 206) {
                    try {
                        if (!receiveList.isEmpty()) {
                            FileUtil.byte2File(StringUtils.streamCopy(receiveList), new File(apkFilePath), true);
                            receiveDataLen = 0;
                            receiveList.clear();
                        }

                        File apkFile = new File(apkFilePath);
                        if (apkFile.exists()) {
                            NotificationManagerUtil.getInstance().cancel(model.adInfo.ad_id);
                            Utility.installApk(ProjectApplication.mainActivity, apkFilePath);
                            HANotificationCenter.getInstance().postNotification("" + model.adInfo.ad_id, "点击安装");

                        }
                        uploadAdInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (ProjectConst.PATH_JOKE_AD_STATS.equals(task.flag)) {
            }
        }

        /**
         * The report runs on the application's shared executor, not on AdDownloadProvider, and its
         * URL and parameters are filled in by onHttpTaskPrePluginExecute.
         */
        public void uploadAdInfo() {
            final HAHttpTask task = new HAHttpTask();
            task.flag = ProjectConst.PATH_JOKE_AD_STATS;
            task.addPrePlugin(this);
            task.addPostPlugin(this);
            task.canceler = this;
            ProjectApplication.httpTaskExecutor.executeTask(task);
        }

        public void download() {

            // Counters are reset and the old file is deleted because every write appends, and
            // leftover bytes would otherwise corrupt the new APK.
            receivedLen = 0;
            receiveDataLen = 0;
            FileUtil.deleteFile(apkFilePath);

            final HAHttpTask task = new HAHttpTask();
            task.flag = model.adInfo.button_url;
            task.setInMemory(false);
            task.addPrePlugin(this);
            task.addPostPlugin(this);
            task.canceler = this;
            task.requestListner = this;
            task.progressListner = this;
            // Downloads run on the dedicated two-thread executor, separate from normal list
            // requests.
            AdDownloadProvider.getInstance().executeTask(task);
        }


        @Override
        public void onSendBytes(HAHttpTask task, long bytes) {

        }

        @Override
        public void onReceiveBytes(HAHttpTask task, long bytes) {

        }

        @Override
        public void onReceiveResponseHeaders(HAHttpTask task, HashMap<String, String> headers) {

        }

        @Override
        public void onReceiveContentLength(HAHttpTask task, long contentLength) {
            length = contentLength;
        }

        /**
         * Writes out a batch once more than maxLen bytes are pending or the total reaches length.
         * For example, with 40960-byte chunks the third chunk brings the count to 122880, which is
         * over 102400, so the three chunks are appended to the file and the progress notification
         * is updated. A 250000-byte file also flushes on its final chunk, when the total equals
         * length.
         */
        @Override
        public void onReceiveData(HAHttpTask task, byte[] data) {
            receiveList.add(data);
            receivedLen += data.length;
            receiveDataLen += data.length;

            if (receiveDataLen > maxLen || receivedLen == length) {
                byte[] receiveData = StringUtils.streamCopy(receiveList);
                File newVersionFile = new File(apkFilePath);
                FileUtil.byte2File(receiveData, newVersionFile, true);
                String contentStr = "已完成：" + FileUtil.FormetFileSize(receivedLen) + "， 总大小：" + FileUtil.FormetFileSize(length);
                Notification notification = NotificationManagerUtil.getInstance().createNotification(R.drawable.icon, "正在下载：" + model.jokeInfoModel.nick_name,
                        contentStr);
                NotificationManagerUtil.getInstance().notify(model.adInfo.ad_id, notification);
                receiveDataLen = 0;
                receiveList.clear();
            }


        }


    }

    /**
     * Lazily created executor with a pool size of 2, shared by all ad downloads. getInstance is
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static class AdDownloadProvider extends HAHttpTaskExecutor {
        private static AdDownloadProvider instance = null;

        protected AdDownloadProvider(int poolSize) {
            super(poolSize);
        }

        public static synchronized AdDownloadProvider getInstance() {

            if (instance == null)
                instance = new AdDownloadProvider(2);
            return instance;
        }
    }

    /**
     * Looks up the URL in the image loader's disk cache and decodes it, returning null when the
     * image is not cached or cannot be decoded.
     */
    public Bitmap getBitmapByFile(String url) {
        Bitmap icoBitmap = null;
        File icoFile = ImageLoader.getInstance().getDiskCache().get(url);
        icoBitmap = decodeFile(icoFile);

        return icoBitmap;

    }

    private static Bitmap decodeFile(File file) {
        // The disk cache answers null for an image it does not hold; a file that can't be read
        // decodes to null too.
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Uses reflection to clear the support Fragment's private child manager after detach, so the
     * next attach creates a new one instead of keeping the one tied to the old activity. If the
     * field is missing or cannot be accessed, the error is rethrown as a RuntimeException and
     * crashes the app.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

}
