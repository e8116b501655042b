package com.calriro.KLMaHua.fragment.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailFragment;
import com.calriro.KLMaHua.fragment.market.MarketExchangeFragment;
import com.calriro.KLMaHua.fragment.market.MarketPullModel;
import com.calriro.KLMaHua.fragment.user.space.UserSpaceFragment;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MessageFragment extends AbsFragment implements AbsFragment.OnTitleClickInterface, AbsFragment.CustomWebviewInterface {
    public static final String TAG = MessageFragment.class.getName();
    /**
     * Starts as the feed path but is replaced in onCreate by the "url" argument; urls later holds
     * that base plus the signed query string.
     */
    public String url = ProjectConst.PATH_JOKE_MY_FEED;
    public String urls = url;
    /**
     * Optional payload set from outside; read only in the gift-exchange branch of onUrlClick,
     * where a GiftItem is handed to MarketExchangeFragment.
     */
    private Object args;
    public HashMap<String, String> param = new HashMap<String, String>();
    public WebView webView;
    public int title;

    public void setArgs(Object args) {
        this.args = args;
    }

    public MessageFragment() {
        super();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; a fragment made with the bare
        // constructor has no bundle here to read.
        url = getArguments().getString("url");
        title = getArguments().getInt("title");
    }

    public static MessageFragment newInstance(int title , String url) {
        MessageFragment fragment = new MessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initLayoutInfo() {

    }

    @Override
    protected void initClickListener() {

    }

    @Override
    public int getContentView() {
        return R.layout.klmh_joke_message;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setOnTitleClickInterface(this);
        super.onActivityCreated(savedInstanceState);
        setCustomTitle(title);
        webView = (WebView)findViewById(R.id.klml_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebviewClient(webView));
        setCustomWebviewInterface(this);
        // Skin id 1 is passed to the page as night_mode=1; other skins send no flag.
        if(AccountStorage.getInstance().skinId==1){
            param.put("night_mode", "1");
        }
        param.put("request_source", "web_browser");
        // Signing uses the current user's token and secret, so a current user must exist at this
        // point; the returned map replaces param before it is joined.
        param = CommTool.generateGetXsign(url, param, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
         Iterator<Map.Entry<String, String>> iter = (Iterator<Map.Entry<String, String>>) param.entrySet().iterator();
         StringBuffer params=new StringBuffer();
         while (iter.hasNext()) {
             Map.Entry<String, String> entry = iter.next();
             String key = entry.getKey() == null ? "" : entry.getKey().toString();
             String value = entry.getValue() == null ? "" : (String) entry.getValue().toString();
             params.append(key + "=" + value + "&");
         }
         // Removes the '&' added after the last pair, e.g. pairs a=1 and b=2 build "a=1&b=2&" and
         // give "a=1&b=2".
         String result = params.substring(0, params.length() - 1);
         urls=url+"?"+result;
         DLog.i(TAG, "urls-->"+urls);
         // Lets the refresh indicator call back into this fragment; reload() loads the stored urls
         // again rather than rebuilding the signature.
         refreshIndicator.setReloadDataInterface(this);
         webView.loadUrl(urls);
     }

    public void onChangeSkin(int skinId) {
        super.onChangeSkin(skinId);
    }

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask task,
            HAHttpTask.HAHttpTaskRequest request) {

    }

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask task,
            HAHttpTask.HAHttpTaskResponse response) {

    }

    @Override
    public int getBottomContentView() {
        return 0;
    }

    @Override
    public void onUrlClick(String url) {
        String[] urlArr = url.split("\\?");
        String type = urlArr[0].substring("mahua://".length());
        String id = urlArr[1].split("&")[0].split("=")[1];
        if("joke".equals(type)){
            Fragment fragment = JokeDetailFragment.newInstance(Integer.valueOf(id), 1, 1);
            BaseOpen(true, JokeDetailFragment.TAG, this, fragment);
        }else if("user".equals(type)){
            Fragment fragment = UserSpaceFragment.newInstance(Integer.valueOf(id));
            BaseOpen(true, UserSpaceFragment.TAG, this, fragment);
        }else if("fankui".equals(type)) {
            // For feedback the first three query pairs are read by position, so their order in the
            // link decides which value becomes the object id, the object type and the type.
            String obj_id = urlArr[1].split("&")[0].split("=")[1];
            String obj_type = urlArr[1].split("&")[1].split("=")[1];
            String otype = urlArr[1].split("&")[2].split("=")[1];
            AdviceFragment adviceFragment = AdviceFragment.newInstance();
            adviceFragment.setType(otype);
            adviceFragment.setObj_id(obj_id);
            adviceFragment.setObj_type(obj_type);
            BaseOpen(true, AdviceFragment.TAG, this, adviceFragment);
        }else if("giftexchange".equals(type)) {
            // Gift exchange needs a logged-in user; otherwise the login screen opens instead.
            if(CommTool.isUserLogin(false)){
                Fragment marketFragment = MarketExchangeFragment.newInstance();
                if(args != null && args instanceof MarketPullModel.GiftItem ){
                    ((MarketExchangeFragment)marketFragment).setItem((MarketPullModel.GiftItem)args);
                }
                BaseOpen(false, MarketExchangeFragment.TAG, this, marketFragment);
            }else{
                Fragment fragment = UserLoginFragment.newInstanse();
                BaseOpen(true, UserLoginFragment.TAG, fragment);
            }
        }
    }
    /**
     * Turns on cookie acceptance, clears session cookies, stores the given cookie string for url
     * and then syncs the cookie store.
     */
    public static void  synCookies(Context context, String url, String cookies) {

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, cookies);
        CookieSyncManager.getInstance().sync();
    }

    public void reload() {
        webView.loadUrl(this.urls);
    }

    @Override
    public void onRightClick() {
    }

    @Override
    public void onHeaderClick() {

    }
}
