/*
 * Shows one large image, lets the user close it or save it under the DCIM folder, and reports each
 * action as an analytics event. newInstance puts the source kind and bigUrl into the arguments
 * bundle, and onCreate reads them back. onCreateView then binds the views, starts loading bigUrl,
 * and registers the click and skin listeners. The skin listener is added in onCreateView and
 * removed in onDestroyView, so the two calls must stay paired. Each analytics event name combines
 * the source kind with the action taken.
 */
package com.calriro.KLMaHua.imagedetail;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fo.export.util.ImageUtils;
import com.calriro.KLMaHua.R;
import com.calriro.customviews.HintView;
import com.calriro.customviews.ScaleImageView;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageDetailFragment extends klmhFragment implements View.OnClickListener, Skinable.SkinableListener {

	/**
	 * Source-kind codes held in fromType. The offline kind routes bigUrl to loadImageFile; any
	 * other value routes it to loadImageUrl and leaves the analytics flag at its initial value.
	 */
	public static final int IMAGE_FROM_NEW = 0;
	public static final int IMAGE_FROM_HOT = 1;
	public static final int IMAGE_FROM_OFFLINE = 2;
	private HintView hintView = null;
	private ScaleImageView scaleImageView;
	private ImageView darkCover;
	private ImageView backImageView;
	private ImageView downloadImageView;
	private int fromType;
	private String bigUrl;
	/**
	 * Set after a save and kept only in this instance, not in the arguments, so each new fragment
	 * can save once.
	 */
	private boolean isSaved;

	/**
	 * Values go into the arguments bundle so they are still there when the framework recreates the
	 * fragment through its no-argument constructor.
	 */
	public static ImageDetailFragment newInstance(int fromType, String bigUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putInt("fromType", fromType);
		args.putString("bigUrl", bigUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromType = getArguments().getInt("fromType");
		bigUrl = getArguments().getString("bigUrl");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.imagedetail_fragment, container, false);
		hintView = (HintView) view.findViewById(R.id.hintview);
		scaleImageView = (ScaleImageView) view.findViewById(R.id.scale_image);
		darkCover = (ImageView) view.findViewById(R.id.dark_cover);
		backImageView = (ImageView) view.findViewById(R.id.back_image);
		downloadImageView = (ImageView) view.findViewById(R.id.download_image);
		// For the offline kind, bigUrl is treated as a file path; for every other kind, it is
		// treated as a URL.
		if(fromType == IMAGE_FROM_OFFLINE){
			scaleImageView.loadImageFile(bigUrl);
		}else{
			scaleImageView.loadImageUrl(bigUrl);
		}
		scaleImageView.setOnClickListener(this);
		backImageView.setOnClickListener(this);
		downloadImageView.setOnClickListener(this);
		// Must follow the view lookups, because onChangeSkin writes to darkCover and the two
		// buttons as soon as it is called.
		Skinable.getInstance().addListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Skinable.getInstance().removeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scale_image:
		// Tapping the image and tapping the back button both close the view; only the event name
		// tells them apart. For example, fromType 1 with the back button gives "hot_bigpic_back".
		case R.id.back_image: {
			getActivity().getSupportFragmentManager().popBackStack();
			String flag = "";
			switch (fromType) {
			case IMAGE_FROM_NEW:
				if(v.getId() == R.id.scale_image){
					flag = "new_bigpic";
				}else{
					flag = "new_bigpic_back";
				}
				break;
			case IMAGE_FROM_HOT:
				if(v.getId() == R.id.scale_image){
					flag = "hot_bigpic";
				}else{
					flag = "hot_bigpic_back";
				}
				break;
			case IMAGE_FROM_OFFLINE:
				if(v.getId() == R.id.scale_image){
					flag = "offline_bigpic";
				}else{
					flag = "offline_bigpic_back";
				}
				break;
			default:
				break;
			}
			MobclickAgent.onEvent(getActivity(), flag);
			break;
		}
		case R.id.download_image:
			// A repeat tap only shows a hint, so a fragment instance writes at most one file.
			if(isSaved){
				hintView.show("图像已保存", 2, null);
				return;
			}
			// A null or recycled bitmap means there is nothing usable to write yet, so the user
			// gets a hint instead.
			if(scaleImageView.getBitmap() != null && !scaleImageView.getBitmap().isRecycled()){
				long dateTake = System.currentTimeMillis();
				Date date = new Date(dateTake);
				// The quoted literal is emitted as-is, followed by the date and time to the
				// second, so the name changes from one second to the next.
				SimpleDateFormat sdf = new SimpleDateFormat("'klmh'_yyyyMMdd_HHmmss");
				String filename = sdf.format(date);
				// The file goes under DCIM at the root of external storage, with a .jpg extension
				// added below.
				String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM";
				String filePathName = directory + "/" + filename + ".jpg";
				ImageUtils.storeCapturedImage(scaleImageView.getBitmap(), filePathName);
				hintView.show("图像已保存在：" + filePathName, 2, null);
				// Set without checking the result of storeCapturedImage.
				isSaved = true;
				String flag = "";
				switch (fromType) {
				case IMAGE_FROM_NEW:
					flag = "new_bigpic_save";
					break;
				case IMAGE_FROM_HOT:
					flag = "hot_bigpic_save";
					break;
				case IMAGE_FROM_OFFLINE:
					flag = "offline_bigpic_save";
					break;
				default:
					break;
				}
				MobclickAgent.onEvent(getActivity(), flag);
			}else{
				hintView.show("图像未下载完成", 2, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onChangeSkin(int skinId) {
		// Skin 0 hides the dark cover and uses the normal button drawables; skin 1 shows the cover
		// and switches to the dark drawables. Any other id leaves the views unchanged.
		switch (skinId) {
		case 0:
			darkCover.setVisibility(View.GONE);
			backImageView.setBackgroundResource(R.drawable.button);
			backImageView.setImageResource(R.drawable.image_detail_return);
			downloadImageView.setBackgroundResource(R.drawable.button);
			downloadImageView.setImageResource(R.drawable.download_icon_selected);
			break;
		case 1:
			darkCover.setVisibility(View.VISIBLE);
			backImageView.setBackgroundResource(R.drawable.dark_button);
			backImageView.setImageResource(R.drawable.dark_image_detail_return);
			downloadImageView.setBackgroundResource(R.drawable.dark_button);
			downloadImageView.setImageResource(R.drawable.dark_image_detail_download);
			break;
		default:
			break;
		}
	}

}
