/*
 * Pages through jokes one at a time in the detail screen, using the shared JokeListPullModel list
 * as the sequence. Page 0 shows the opening joke, and each page beyond the selected one shows the
 * non-ad joke after cur_joke_id. onPageSelected then advances cur_joke_id, so forward swipes walk
 * down the list. Fragments are cached per position in detailMap. When the current joke nears the
 * end of the loaded list, more items are requested, with isExecute guarding against overlapping
 * loads.
 */
package com.calriro.KLMaHua.fragment.jokedetail.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokeListPullModel;
import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailFragment;
import com.calriro.project.ProjectApplication;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.MVC.HAModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class JokeDetailAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
	public static final int CURRENT_POSITION = 0;
	
	private JokeListPullModel jokeListPullModel;
	
	/**
	 * Position of the last selected page that had a cached fragment; getItem compares against it
	 * to decide which joke a new page gets.
	 */
	private int current_position = 0;
	
	private int joke_position = 0;
	
	/**
	 * True while a load started by executeData is running, so getJokePos starts at most one load
	 * at a time.
	 */
	private boolean isExecute = false;

	/**
	 * 笑话Fragment
	 */
	private HashMap<Integer,JokeDetailFragment> detailMap = new HashMap<Integer,JokeDetailFragment>();
	
	private JokeDetailFragment fragment = null;
	
	private boolean isFocusComment = false;
	

    private Context context;
	
    /**
     * Id of the joke on the selected page; onPageSelected moves it on to the following joke.
     */
    public int cur_joke_id;
    
    public int getCurrent_position() {
		return current_position;
	}

	public void setFocusComment(boolean isFocusComment) {
		this.isFocusComment = isFocusComment;
	}
	
	public JokeDetailAdapter(Context ctx,FragmentManager fm,int joke_id) {
        super(fm);
        context=ctx;
        cur_joke_id = joke_id;
    }

	public JokeListPullModel getJokeListPullModel() {
		return jokeListPullModel;
	}

	public void setJokeListPullModel(JokeListPullModel jokeListPullModel) {
		this.jokeListPullModel = jokeListPullModel;
	}

	@Override
	public Fragment getItem(int position) {
		JokeListModel.JokesModel modelTest = null;
		DLog.i(JokeDetailAdapter.class.getName(),"position-->"+position);
		fragment = detailMap.get(position);
		if(fragment==null){
			// Pages beyond the selected one take the next joke; pages before it match neither
			// branch and get an uncached empty fragment.
			if(position > current_position){
				Object[] next_joke_info = getNextJokeId(cur_joke_id);
				if(next_joke_info != null){
					fragment = JokeDetailFragment.newInstance((JokeListModel.JokesModel)next_joke_info[1],position);
				}
			}else if(position >= current_position){
				modelTest = getCurrentJoke(cur_joke_id);
				if(modelTest != null){
					fragment = JokeDetailFragment.newInstance(modelTest,position);
					if(isFocusComment){
						fragment.setFocusComment(isFocusComment);
					}
				}
			}
        	// Runs getJokePos for its load-more check; it also updates joke_position itself.
        	joke_position = getJokePos(cur_joke_id);
        	if(fragment !=null){
        		fragment.setJokeDetailAdapter(this);
        		fragment.setHideHeader(true);
        		detailMap.put(position, fragment);
        	}else{
        		// This placeholder is not stored in detailMap, so the same position is built again
        		// on the next request.
        		fragment=new JokeDetailFragment();
        	}
		}
		return fragment;
	}
	
	/**
	 * Returns {joke id, JokesModel} for the first non-ad joke after joke_id, or null without a
	 * list model. If joke_id is last or absent, the loop runs to the end and the result holds the
	 * last element. An empty list leaves the id at 0 and yields null.
	 */
	public Object[] getNextJokeId(int joke_id){
		Object[] res = new Object[]{null,null};
		if(jokeListPullModel != null){
			ArrayList<HAModel> models = jokeListPullModel.modelList;
			boolean flag = false;
			int tmpJokeId = 0;
			JokeListModel.JokesModel jokesModel = null;
			for (HAModel model : models) {
				jokesModel = (JokeListModel.JokesModel) model;
				tmpJokeId = jokesModel.jokeInfoModel.joke_id;
				if(tmpJokeId == joke_id){
					flag = true;
					continue;
				}
				// Ads after the match are skipped instead of ending the loop.
				if("ad".equals(jokesModel.jokeInfoModel.style)){
					continue;
				}
				if(flag){
					break;
				}
			}
			if(tmpJokeId != 0){
				res[0] = tmpJokeId;
				res[1] = jokesModel; 
			}else{
				res = null;
			}
			return res;
		}
		return null;
	}
	
	/**
	 * 获取当前JOKE
	 */
	public JokeListModel.JokesModel getCurrentJoke(int joke_id){
		if(jokeListPullModel != null){
			ArrayList<HAModel> models = jokeListPullModel.modelList;
			JokeListModel.JokesModel jokesModel = null;
			for (HAModel model : models) {
				jokesModel = (JokeListModel.JokesModel) model;
				if(jokesModel.jokeInfoModel.joke_id == joke_id){
					return jokesModel;
				}
			}
			// not found: falls back to the last model in the list
			return jokesModel;
		}
		return null;
	}
	
	/**
	 * Returns the 1-based position of joke_id, or the list size when it is absent, and starts a
	 * load when three or fewer items follow. Example: with 20 items and the joke at index 17 the
	 * result is 18, and 20 - 18 = 2 triggers executeData.
	 */
	public int getJokePos(int joke_id){
		joke_position = 0;
		if(jokeListPullModel != null){
			ArrayList<HAModel> models = jokeListPullModel.modelList;
			int modelSize = models.size();
			for (HAModel model : models) {
				JokeListModel.JokesModel jokesModel = (JokeListModel.JokesModel) model;
				joke_position++;
				if(jokesModel.jokeInfoModel.joke_id == joke_id){
					break;
				}
			}
			//取数
			if(!isExecute && modelSize-joke_position <= 3){
				isExecute = true;
				executeData();
			}
		}
        return joke_position;
    }
	

	@Override
	public int getCount() {
		// The count is unbounded, so the pager never reaches an end and getItem alone decides what
		// each position shows.
		return Integer.MAX_VALUE;
	}

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
        // Only positions with a cached fragment advance the state, so selecting a placeholder page
        // changes nothing here.
        fragment = detailMap.get(position);
        if(fragment!=null){
        	MobclickAgent.onEvent(context, "klmh_new_menu_joke_detail_left_slide");
        	current_position = position;
        	Object[] res = getNextJokeId(cur_joke_id);
        	if(res != null && res.length>0 && res[0] != null){
        		// res[0] holds the boxed id, which is read back through its string form.
        		cur_joke_id = Integer.valueOf(res[0].toString());
        	}
        	joke_position = getJokePos(cur_joke_id);
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * Starts a pull-up load on the shared list model, which serves as both the pre- and the
	 * post-plugin of the task.
	 */
	private void executeData(){
		HAHttpTask task = new HAHttpTask();
		task.canceler = this;
		((JokeListPullModel) jokeListPullModel).requestDirection = 1;
		task.addPostPlugin(jokeListPullModel);
		task.addPrePlugin(jokeListPullModel);
		// The next load may start once this one has ended, whatever its outcome.
		HAHttpTaskObserver.getInstance().addTaskObserver(this, task.index, HAHttpTask.HttpTaskStatusSucceeded
				| HAHttpTask.HttpTaskStatusFailed | HAHttpTask.HttpTaskStatusCanceled, new HAHttpTaskObserver.HAHttpTaskBlock() {
			@Override
			public void block(HAHttpTask task) {
				isExecute = false;
			}
		});
		ProjectApplication.httpTaskExecutor.executeTask(task);
	}

	
}
