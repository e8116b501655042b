/*
 * Lists the current user's own jokes in a pull-to-load list. onCreate builds a MyJokeListModel and
 * registers this fragment for its refresh callback. onActivityCreated binds the pull view to the
 * ListView with that model and JokeListViewHolder rows, then sends the first request. When a
 * parsed response leaves the model's list empty, afterRefresh shows the error layout.
 */
package com.calriro.KLMaHua.fragment.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.ArrayList;

public class MyJokeFragment extends AbsFragmentNoScroll implements JokeListViewHolder.HATestListViewHolderListener, MyJokeListModel.AfterListModelRefresh {

    public static final String TAG = MyJokeFragment.class.getName();
    private HAPullHttpListView httpListView;
    private ListView listView;
    private MyJokeListModel listModel;

    public HAPullHttpListView getHttpListView() {
        return httpListView;
    }

    public MyJokeFragment() {
        super();
    }

    public static Fragment newInstance() {
        MyJokeFragment fragment = new MyJokeFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the model and its callback exist before onActivityCreated binds
        // it to the list view.
        listModel = new MyJokeListModel();
        listModel.setAfterListModelRefresh(this);
    }

    @Override
    protected void initLayoutInfo() {

    }

    @Override
    protected void initClickListener() {

    }

    @Override
    public int getContentView() {
        return R.layout.klmh_my_joke_fragment;
    }

    @Override
    public int getBottomContentView() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCustomTitle(R.string.wdtg);
        listView = (ListView)getView().findViewById(R.id.listview);
        httpListView = (HAPullHttpListView)getView().findViewById(R.id.pullhttplistview);
        // The pull view reports its loading state through the base fragment's refresh indicator.
        httpListView.addRefreshIndicator(refreshIndicator);
        //绑定到listView对象
        httpListView.bind(listView, listModel, JokeListViewHolder.class.getName(), getActivity(), this, new boolean[]{true, true});
        httpListView.executeRequest();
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
    public void onClickDetailButton(View v, JokeListModel.JokesModel jokesModel) {

    }

    @Override
    public void afterRefresh(ArrayList<HAModel> modelList) {
        // Checks the whole accumulated list, so an empty later page does not show the error layout
        // while earlier jokes are still listed.
        if(modelList.size()==0){
            findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        }
    }



}
