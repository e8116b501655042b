/*
 * Hosts the swipeable joke detail screen. It builds a JokeDetailAdapter from the joke id in its
 * arguments and from the list model and focus flag set beforehand. Once the activity exists, it
 * binds that adapter to a pager found in the main activity. A header back button pops the fragment
 * manager's back stack, and the fragment registers with Skinable so header and pager colours
 * follow the current skin. The setters must be called before onCreate, because onCreate copies
 * their values into the adapter. The skin listener is added only after the header and pager views
 * are found, and it is removed in onDestroy.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.ParentAbsFragment;
import com.calriro.KLMaHua.fragment.joke.JokeListPullModel;
import com.calriro.KLMaHua.fragment.jokedetail.adapter.JokeDetailAdapter;
import com.calriro.customview.CircleImageView;
import com.calriro.customview.MyViewPager;
import com.calriro.project.ProjectApplication;
import com.calriro.util.Skinable;

public class JokeDetailMainFragment extends ParentAbsFragment implements View.OnClickListener, Skinable.SkinableListener {

    public static String TAG = JokeDetailMainFragment.class.getName();

    private View            rootView;

    private final static String OBJ_ID = "obj_id";

    private MyViewPager mPager;
    
    private JokeDetailAdapter mAdapter;

    /**
     * Defaults to true and only the two-argument newInstance changes it; when it is false,
     * onActivityCreated turns pager scrolling off with setScrollble(false).
     */
    private boolean canTurnPage = true;
	private CircleImageView backTextViewImg;
    private RelativeLayout headerL;

    private TextView HeaderTextView;

    /**
     * Copied into the adapter once in onCreate, so setting it after the fragment is created does
     * not reach the adapter.
     */
    private boolean isFocusComment = false;
    
    public void setFocusComment(boolean isFocusComment) {
		this.isFocusComment = isFocusComment;
	}

	/**
	 * Handed to the adapter in onCreate, where its modelList supplies the current and next jokes,
	 * so it must be set before the fragment is created.
	 */
	private JokeListPullModel jokeListPullModel;
    
    public JokeListPullModel getJokeListPullModel() {
		return jokeListPullModel;
	}

	public void setJokeListPullModel(JokeListPullModel jokeListPullModel) {
		this.jokeListPullModel = jokeListPullModel;
	}

    /**
     * Stores the joke id under OBJ_ID so onCreate can read it back through getArguments.
     */
    public static JokeDetailMainFragment newInstance(int joke_id){
    	JokeDetailMainFragment fragment = new JokeDetailMainFragment();
        Bundle args = new Bundle();
        args.putInt(OBJ_ID, joke_id);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * 
     * @param joke_id
     * @param canTurnPage 是否可以通过滑动切换笑话
     * @return
     */
    public static JokeDetailMainFragment newInstance(int joke_id,boolean canTurnPage){
    	JokeDetailMainFragment mainFragment = newInstance(joke_id);
    	// canTurnPage is written to the field, not to the arguments Bundle, so it is not part of
    	// the saved arguments.
    	mainFragment.canTurnPage=canTurnPage;
    	return mainFragment;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DLog.i(TAG, "onAttach");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int joke_id = getArguments().getInt(OBJ_ID);
        // The adapter uses the child fragment manager, so the per-joke page fragments are owned by
        // this fragment.
        mAdapter = new JokeDetailAdapter(getActivity(), getChildFragmentManager(),joke_id);
        mAdapter.setJokeListPullModel(jokeListPullModel);
        mAdapter.setFocusComment(isFocusComment);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getContentView(), null);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        // The pager is looked up in the main activity held by ProjectApplication rather than in
        // rootView, so that activity's layout must contain detail_pager.
        mPager = (MyViewPager) ProjectApplication.mainActivity.findViewById(R.id.detail_pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(mAdapter);
        // Starts on page 0, which the adapter treats as the opening joke; later pages are built
        // lazily as the user swipes forward.
        mPager.setCurrentItem(JokeDetailAdapter.CURRENT_POSITION);
        
        
        if(!canTurnPage){
        	mPager.setScrollble(false);
        }
        
        initHeader();
        // headerL and HeaderTextView have to be assigned before the skin listener is registered
        // below, because onChangeSkin uses both.
        headerL = (RelativeLayout) rootView.findViewById(R.id.normal_headerL);
        
        HeaderTextView.setText(R.string.joke_detail_title);
        
        Skinable.getInstance().addListener(this);
	}
	
	   private void initHeader(){
	        backTextViewImg = (CircleImageView) rootView.findViewById(R.id.back_btn_img);
	        HeaderTextView = (TextView) rootView.findViewById(R.id.normal_header_title);

	        backTextViewImg.setOnClickListener(this);
	    }

	@Override
	public void onStart() {
		super.onStart();
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}

	public int getContentView() {
		return R.layout.klmh_joke_detail_main;
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
	        case R.id.back_btn_img:

	            backClick();
	            break;

	        // back_btn is handled as well, although initHeader only attaches this listener to
	        // back_btn_img.
	        case R.id.back_btn:

	            backClick();
	            break;

	        default:
	            break;
	    }	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Skinable.getInstance().removeListener(this);
	}
	
	/**
	 * 后退按钮点击事件
	 */
	 public void backClick() {
	        CommTool.hideSoftInput(getActivity());

	        // Pops only when entries exist; with an empty back stack a tap just hides the soft
	        // keyboard.
	        if (this.fm.getBackStackEntryCount() > 0) {
	            this.fm.popBackStackImmediate();
	        }
	    }

	 /**
	  * 修改皮肤调用的方法
	  */
    @Override
    public void onChangeSkin(int skinId) {
        // Skin 0 selects the default colours; any other id selects the black variants for header,
        // title and pager.
        if (skinId == 0) {
            headerL.setBackgroundResource(R.color.sys_default_color);
            HeaderTextView.setTextColor(this.getResources().getColor(R.color.white));
            mPager.setBackgroundResource(R.color.sys_default_bg_color);
        } else {
            headerL.setBackgroundResource(R.color.sys_default_color_black);
            HeaderTextView.setTextColor(this.getResources().getColor(R.color.sys_default_text_color_black));
            mPager.setBackgroundResource(R.color.sys_default_bg_color_black);
        }
    }
	
}
