/*
 * Shows the jokes of one downloaded, unzipped package. newInstance puts the folder path and title
 * into the arguments, and onCreate reads them back. onActivityCreated sets the header and binds
 * the pull list to a new JokeDownloadModel. The list data is loaded from the folder's list.json
 * instead of from the network, and image paths are turned into file URLs inside that folder.
 */
package com.calriro.KLMaHua.fragment.jokedownload;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;

import com.belrovio.util.FileUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.calriro.util.Skinable;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullHttpListView;
import com.pelviren.honeyant.MVC.HAModel;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeDownloadViewFragment extends AbsFragmentNoScroll {

	public static final String TAG = JokeDownloadViewFragment.class.getName();
	
	private String fileFolder;
	
	private String title;

	private JokeDownloadModel listModel;
	private HAPullHttpListView  httpListView;
	private ListView listView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fileFolder = getArguments().getString("folder");
		this.title = getArguments().getString("title");
	}

	/**
	 * The keys "folder" and "title" must match the ones onCreate reads.
	 */
	public static JokeDownloadViewFragment newInstance(String guidePath, String title) {
		JokeDownloadViewFragment fm = new JokeDownloadViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("folder",guidePath);
		bundle.putString("title", title);
		fm.setArguments(bundle);
		return fm;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setCustomTitle(title);
		getHeaderTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sys_button_size));
		getRightTextView().setVisibility(View.GONE);
		//获取listview的数据模型，填充数据源
		httpListView = (HAPullHttpListView) findViewById( R.id.pullhttplistview);
		listView = (ListView) httpListView.findViewById(R.id.listview);
		listModel = new JokeDownloadModel();
		// The list is filled from local files before binding, so the data shown does not come from
		// the model's network request.
		listModel.modelList = getDownloadJoke();
		
		//绑定列表视图与数据模型
		httpListView.bind(listView, listModel, JokeListViewHolder.class.getName(), getActivity(), null,new boolean[]{false,false,true});	
		Skinable.getInstance().addListener(this);
	}
	
	/**
	 * Reads list.json from the package folder and turns each "jokes" entry's jokeInfo into a
	 * JokesModel. Invalid JSON is caught and printed, and the method returns whatever was
	 * collected before the error.
	 */
	public  ArrayList<HAModel> getDownloadJoke() {
		
		ArrayList<HAModel> models = new ArrayList<HAModel>();
		
		String filePath = fileFolder + "/list.json";
		
		String jsonStr = FileUtil.readFileByChars(filePath);
		
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonStr);
			if (jsonObject != null) {
				JSONArray array = jsonObject.optJSONArray("jokes");
				if (array != null) {
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JokeListModel.JokesModel model = new JokeListModel.JokesModel();
						JokeListModel.JokeInfoModel jokeInfoModel = new JokeListModel.JokeInfoModel();
						jokeInfoModel.parseJson(array.optJSONObject(i).optJSONObject("jokeInfo"));
						jokeInfoModel.imgUrl = "file://"+fileFolder + File.separator + jokeInfoModel.imgUrl;
						// Any "gif" after the first character, so not only a .gif extension, also
						// makes the image its own large image.
						if (jokeInfoModel.imgUrl.lastIndexOf("gif") > 0) {
							jokeInfoModel.bigImgUrl = jokeInfoModel.imgUrl;
						}
						model.jokeInfoModel = jokeInfoModel;
						models.add(model);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return models;
		
	}

	
	@Override
	public int getContentView( ) {
		return  R.layout.klmh_joke_download_view;
	}

	@Override
	protected void initLayoutInfo() {
	}

	@Override
	protected void initClickListener() {
		
	}
	
	@Override
	public int getBottomContentView() {
		return  0;
	}
	
	
	
	@Override
	public void onChangeSkin(int skinId) {
		super.onChangeSkin(skinId);
	}

	
}
