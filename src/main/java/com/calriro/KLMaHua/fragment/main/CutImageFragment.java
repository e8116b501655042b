/*
 * Shows an image file for rotating and, in cut mode, cropping, then hands the result to a callback
 * and leaves. The path and mode come from the arguments set in newInstanse, and the callback from
 * setCiInterface. The file is decoded at reduced size to fit the screen width minus 40dp. Each
 * rotate tap turns the current bitmap a further 90 degrees, and the use tap reports the total
 * angle modulo 360 before popping the back stack.
 */
package com.calriro.KLMaHua.fragment.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrovio.util.CommPicTool;
import com.belrovio.util.DensityUtil;
import com.calriro.KLMaHua.R;
import com.calriro.customview.CutImageView;
import com.calriro.customview.ImageTextButton;
import com.calriro.project.ProjectApplication;
import com.calriro.project.foConst;

import java.lang.reflect.Field;

public class CutImageFragment extends Fragment implements View.OnClickListener {

	/**
	 * Only IMG_TYPE_CUT is tested anywhere, so any other type value behaves like IMG_TYPE_NORMAL.
	 */
	public static int IMG_TYPE_CUT = 1;
	public static int IMG_TYPE_NORMAL = 2;

	public static final String TAG = CutImageFragment.class.getName();
	private CutImageView cutimg;
	private String filepath;
	private Bitmap imgBitmap;
	private ImageTextButton useBtn;
	private ImageTextButton roateBtn;
	/**
	 * Total rotation; it grows without bound and is reduced only when delivered, so five taps give
	 * 450, which is reported as 90.
	 */
	private int roateDegree = 0;
	private ImageView img;
	private int type;

	public static CutImageFragment newInstanse(String path, int type) {
		CutImageFragment result = new CutImageFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		args.putInt("type", type);
		result.setArguments(args);
		return result;
	}

	public interface CutImgInterface {
		void cutImg(int degree, Bitmap bitmap);
	}

	public CutImageFragment() {

	}

	private CutImgInterface ciInterface;

	public void setCiInterface(CutImgInterface ciInterface) {
		this.ciInterface = ciInterface;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires creation through newInstanse; a fragment built with the bare constructor has no
		// arguments bundle.
		filepath = getArguments().getString("path");
		type = getArguments().getInt("type");
	}

	/**
	 * Valid only after onCreateView has returned a view, so it is first used in onActivityCreated.
	 */
	private View findViewById(int id) {
		return getView().findViewById(id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cutimg = (CutImageView) findViewById(R.id.cut_img);
		img = (ImageView) findViewById(R.id.image_view);
		if (type == IMG_TYPE_CUT) {
			cutimg.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
			cutimg.init(0, 300, 300);
		} else {
			cutimg.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
		}
		roateBtn = (ImageTextButton) findViewById(R.id.roate_id);
		useBtn = (ImageTextButton) findViewById(R.id.use_id);
		BitmapFactory.Options optionsLike = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		optionsLike.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, optionsLike);
		// Downsampling factor: a 2000-pixel-wide image over a 1000-pixel display width gives 2.
		// BitmapFactory may round the factor down to a power of two.
		Double dd = Math.ceil(optionsLike.outWidth / (foConst.SCREEN_WIDTH - DensityUtil.dip2px(this.getActivity(), 40.0F)));
		int sameSize = dd.intValue();
		optionsLike.inJustDecodeBounds = false;
		// A factor of 1 or less keeps the default sample size, so small images load at full size.
		if (sameSize > 1) {
			optionsLike.inSampleSize = sameSize;
		}
		imgBitmap = BitmapFactory.decodeFile(filepath, optionsLike);
		if (type == IMG_TYPE_CUT) {
			cutimg.setImageBitmap(imgBitmap);
		} else {
			img.setImageBitmap(imgBitmap);
		}
		roateBtn.setOnClickListener(this);
		useBtn.setOnClickListener(this);
	}

	public int getContentView() {
		return R.layout.klmh_cut_img_layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(this.getContentView(), null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.roate_id:
			// Rotates the bitmap already shown, so rotations compound and the previous bitmap is
			// replaced.
			Bitmap bitmap = CommPicTool.rotateBitmap(imgBitmap, 90);
			roateDegree += 90;
			imgBitmap = bitmap;
			if (type == IMG_TYPE_CUT) {
				cutimg.setImageBitmap(bitmap);
			} else {
				img.setImageBitmap(bitmap);
			}
			break;
		case R.id.use_id:
			if (ciInterface != null) {
				if (type == IMG_TYPE_CUT) {
					// Only cut mode crops; normal mode passes a null bitmap, so the caller gets
					// only the angle.
					ciInterface.cutImg(roateDegree%360, cutimg.cutImage());
				} else {
					ciInterface.cutImg(roateDegree%360, null);
				}
			}
			// The back stack is popped even when no callback was set.
			ProjectApplication.mainActivity.getSupportFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the private child fragment manager field of the support Fragment through
			// reflection. Failure to find or write the field is rethrown unchecked.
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
