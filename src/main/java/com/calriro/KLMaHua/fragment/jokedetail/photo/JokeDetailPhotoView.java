/*
 * Shows one joke image full screen and can save it to the download folder. When type is 4 the
 * image goes into a GifView through the GIF disk cache; any other type goes into a zoomable
 * PhotoView through ImageLoader. A tap on the image or the page goes back, and the save button
 * writes the file. A type-4 image already in ImageLoader's disk cache is copied straight over; any
 * other save starts an HTTP task with this fragment as its pre- and post-plugin. backClick cancels
 * every task tagged with this fragment as canceler.
 */
package com.calriro.KLMaHua.fragment.jokedetail.photo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovio.util.CommTool;
import com.belrovio.util.FileUtil;
import com.belrovio.util.GifDiskLruCache;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragmentNoScroll;
import com.calriro.customview.GifView;
import com.calriro.project.ProjectApplication;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * @Description : 单张图片查看
 */
public class JokeDetailPhotoView extends AbsFragmentNoScroll {

	public static String TAG = JokeDetailPhotoView.class.getName();
	private PhotoView pv_imView;
	private GifView gifView;
	/**
	 * Address used for display, for the cache lookup and for the saved file name when copying from
	 * cache.
	 */
	private String img_url;
	/**
	 * Image kind; 4 selects the GIF path for display, title and saving.
	 */
	private int type;
	/**
	 * Address fetched by the HTTP save task; its last path segment names the file written on
	 * success.
	 */
	private String big_img;
	private View rootView;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	/**
	 * Arguments go into the Bundle so onCreate can read them back even after the fragment is
	 * recreated.
	 */
	public static JokeDetailPhotoView newInstance(String img_url, int type,
			String big_img) {
		JokeDetailPhotoView pv = new JokeDetailPhotoView();
		Bundle bundle = new Bundle();
		bundle.putString("img_url", img_url);
		bundle.putInt("type", type);
		bundle.putString("big_img", big_img);
		pv.setArguments(bundle);
		return pv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		img_url = getArguments().getString("img_url");
		type = getArguments().getInt("type");
		big_img = getArguments().getString("big_img");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView runs before this, so gifView and rootView are already set here.
		if (4 == type) {
			setCustomTitle("动态图");
		} else {
			setCustomTitle("图片");
		}
		hideHeaderView();

		gifView.setOnClickListener(this);
		rootView.setOnClickListener(this);
		rootView.findViewById(R.id.photo_view_save).setOnClickListener(this);

		// 延迟1秒后再设置图片点击关闭的监听
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pv_imView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						backClick();
					}
				});

			}
		}, 1000);
	}

	@Override
	public void backClick() {
		// 取消本页面发起的下载任务
		ProjectApplication.httpTaskExecutor.cancelTaskByCanceler(this);
		// Tasks are cancelled before the base class leaves the page, so a running download does
		// not finish after the page has gone.
		super.backClick();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class inflates the layout; the view ids below must exist in the layout that
		// getContentView returns.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		pv_imView = (PhotoView) rootView.findViewById(R.id.pv_photo_view);
		gifView = (GifView) rootView.findViewById(R.id.pv_gif_view);
		// type is read in onCreate, which runs before this, so the right view is chosen on first
		// inflation.
		if (4 == type) {
			pv_imView.setVisibility(View.GONE);
			gifView.setVisibility(View.VISIBLE);

			// Only the GifView is shown for type 4; the PhotoView stays hidden, so its delayed tap
			// listener has no visible target then.
			GifDiskLruCache.getInstanse().ShowGifView(img_url, gifView);
		} else {
			ImageLoader.getInstance().displayImage(img_url, pv_imView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {

						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
		}

		return rootView;
	}

	@Override
	protected void initLayoutInfo() {
	}

	@Override
	protected void initClickListener() {
	}

	/**
	 * Taps are debounced: each click drops any pending GOTO_CLICK and posts a new one carrying the
	 * view id, one second later. Three quick taps therefore act once, for the last view tapped.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		handler.removeMessages(GOTO_CLICK);
		Message msg = Message.obtain();
		msg.what = GOTO_CLICK;
		msg.obj = v.getId();
		handler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public void goToClick(int id) {

		// The image views and any id not listed all lead back; only the save button stays on the
		// page.
		switch (id) {
			case R.id.pv_photo_view:
			case R.id.pv_gif_view:
				backClick();
				break;
			case R.id.photo_view_save:
				// 保存图片
				String fileName = img_url.substring(img_url
						.lastIndexOf("/") + 1);
				String filePath = CommTool.getDownloadFolder()
						+ File.separator + fileName;
				File saveFile = new File(filePath);
				// 确保已经存在
				if (null == saveFile.getParentFile()
						|| !saveFile.exists()) {
					saveFile.getParentFile().mkdirs();
				}
				// The cache copy is used only for GIFs that ImageLoader has cached; for every
				// other case the file is fetched again, from big_img.
				if (4 == type
						&& ImageLoader
						.getInstance()
						.getDiskCache()
						.get(img_url) != null) {// 读取缓存文件
					FileUtil.fileChannelCopy(ImageLoader
							.getInstance()
							.getDiskCache().get(img_url), saveFile);
					ToastUtil.show(ProjectApplication.mContext,
							"文件下载成功，存储路径：" + CommTool.getDownloadFolder(),
							1);
				} else {
					HAHttpTask downPic = new HAHttpTask();
					// Tagging the task with this fragment lets backClick cancel it by canceler.
					downPic.canceler = this;
					// This fragment is both plugins: the pre-plugin fills in the request, the
					// post-plugin writes the reply.
					downPic.addPostPlugin(this);
					downPic.addPrePlugin(this);
					ProjectApplication.httpTaskExecutor
							.executeTask(downPic);

				}
				break;
			default:
				backClick();
				break;
		}
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,
											HAHttpTask.HAHttpTaskResponse response) {
		int code = response.statusCode;
		// Only status 200 or 304 writes the file; any other code leaves nothing on disk and shows
		// no message.
		if (code == 200 || code == 304) {
			String fileName = big_img.substring(big_img
					.lastIndexOf("/") + 1);
			String filePath = CommTool.getDownloadFolder()
					+ File.separator + fileName;

			File saveFile = new File(filePath);
			byte[] responseData = response.data;
			FileUtil.byte2File(responseData, saveFile);

			try {
				ToastUtil.show(ProjectApplication.mContext,
						"文件下载成功，存储路径：" + CommTool.getDownloadFolder(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
										   HAHttpTask.HAHttpTaskRequest request) {
		// The request goes to big_img, not img_url, and its params come from
		// CommTool.generateGetXsign with an empty map.
		request.url = big_img;

		request.params = CommTool.generateGetXsign(request.url,
				new HashMap<String, String>());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Through reflection the support Fragment's private mChildFragmentManager is cleared,
			// so a later attach starts without the old child manager. If the field is missing, for
			// example in another support library build, the RuntimeException crashes the app.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager"); //获取Fragment类中名为mChildFragmentManager的变量
			childFragmentManager.setAccessible(true);  //让虚拟机不要检测 Java 语言的访问控制
			childFragmentManager.set(this, null);   //将当前fragment的mChildFragmentManager置空

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public int getContentView() {

		return R.layout.klmh_photo_view_layout;
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}
}
