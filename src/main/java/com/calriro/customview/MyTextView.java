/*
 * A TextView that highlights character ranges while they are touched and opens a fragment when the
 * tapped range reads as the similar-images label. onTouchEvent maps the touch point to a character
 * offset, takes the first range in selectArr that contains it, tints that range on down and clears
 * it on up, move-out or cancel. On up, a URL span starting with CHECK_SIMILAR_IMG carries the joke
 * id, which goes to a new MessageFragment pushed by BaseOpen. setActivity must be called before
 * such a tap, because BaseOpen uses that activity's fragment manager.
 */
package com.calriro.customview;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.main.MainFragment;
import com.calriro.KLMaHua.fragment.user.MessageFragment;
import com.calriro.KLMaHua.fragment.user.MyJokeFragment;
import com.calriro.project.ProjectConst;

/**
 * 可点击的TextView：selectArr中给出的文字区间在触摸时高亮，点击“相似图片”时打开相似图片页面.
 */
public class MyTextView extends TextView {

	/**
	 * Range hit by the current event; it is reset to 0..0 after each handled event, and 0..0 also
	 * serves as the marker for no hit.
	 */
	private int selStart = 0;
	/**
	 * Range captured on ACTION_DOWN, so that ACTION_MOVE can clear its highlight once the finger
	 * leaves it.
	 */
	private int selStartTmp = -1;
	private int seleEnd = 0;
	private int seleEndTmp = -1;
	// 每项中参数1为开始值，参数2为结束值
	private int[][] selectArr;
	private FragmentActivity activity;

	public MyTextView(Context context) {
		super(context);
	}
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.textViewStyle);
	}
	public int[][] getSelectArr() {
		return selectArr;
	}
	public void setSelectArr(int[][] selectArr) {
		this.selectArr = selectArr;
	}
	public FragmentActivity getActivity() {
		return activity;
	}
	public void setActivity(FragmentActivity activity) {
		this.activity = activity;
	}

	/**
	 * Converts the touch point to a character offset by finding the line at y and then the offset
	 * at x on that line. It returns -1 while the text has no layout yet.
	 */
	private int getOffsetEvent(MotionEvent event) {
		int offset = -1;
		Layout layout = this.getLayout();
		int x = (int) event.getX(), y = (int) event.getY();
		if (layout != null) {
			int line = layout.getLineForVertical(y);
			offset = layout.getOffsetForHorizontal(line, x);
		}
		return offset;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		SpannableString sb = new SpannableString(this.getText());
		int offset = getOffsetEvent(event);
		if (selectArr != null) {
			int len = selectArr.length;
			for (int i = 0; i < len; i++) {
				// Both ends count as inside here, so a range {4, 8} matches offsets 4 through 8,
				// and the first matching pair wins.
				if (offset >= selectArr[i][0] && offset <= selectArr[i][1]) {
					selStart = selectArr[i][0];
					seleEnd = selectArr[i][1];
					break;
				}
			}
			int color = this.getResources().getColor(R.color.sys_default_trans_color);
			// The highlight is a BackgroundColorSpan; color 0 is fully transparent, which removes
			// the tint visually.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				selStartTmp = selStart;
				seleEndTmp = seleEnd;
				sb.setSpan(new BackgroundColorSpan(color), selStart, seleEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				this.setText(sb);
				break;
			case MotionEvent.ACTION_UP:
				sb.setSpan(new BackgroundColorSpan(0), selStart, seleEnd,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				this.setText(sb);
				URLSpan[] arr = getUrls();
				// The compared label is the text from the range start up to, but not including,
				// the range end.
				if ("相似图片".equals(sb.subSequence(selStart, seleEnd).toString())) {
					// The first URL span in the text is used, whichever range was tapped.
					URLSpan urlspan = arr[0];
					String url = urlspan.getURL();
					if (url.startsWith("CHECK_SIMILAR_IMG")) {
						// The id is the part after the first colon, so CHECK_SIMILAR_IMG:123 gives
						// 123.
						String joke_id = url.split(":")[1];
						MessageFragment fragment = MessageFragment.newInstance(R.string.xstp,ProjectConst.PATH_JOKE_SILIMARIMAGE);
						fragment.param.put("joke_id", joke_id);
						this.BaseOpen(false,MessageFragment.TAG,fragment);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (offset >= selStartTmp && offset <= seleEndTmp) {
					
				} else {
					sb.setSpan(new BackgroundColorSpan(0), selStartTmp,
							seleEndTmp, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					this.setText(sb);
					selStartTmp = selStart;
					seleEndTmp = seleEnd;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				sb.setSpan(new BackgroundColorSpan(0), selStart, seleEnd,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				this.setText(sb);
				break;
			}

			// The event goes on to TextView only when a range was hit, after the range is reset. A
			// miss returns false, so the touch falls through to the parents.
			if (selStart != 0 || seleEnd != 0) {
				selStart = seleEnd = 0;
				return super.onTouchEvent(event);
			}
		}

		return false;
	}
	
	
	/**
	 * 
	 * 功能作用：打开Fragment并隐藏底层Fragment <br/>
	 * 参数类型：[参数一：是否使用上下切换效果, 参数二：Fragment的标签, 参数三：需要显示的Fragment]<br/>
	 * 返回类型：[null] <br/>
	 */
	private void BaseOpen(boolean isUp, String tagName,Fragment fragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction(); // 开启事务
		if(isUp){
			ft.setCustomAnimations(R.anim.push_up_in,R.anim.push_up_out,R.anim.push_down_in,R.anim.push_down_out); // 设置上下切换效果
		}else{
			ft.setCustomAnimations(R.anim.push_right_in,R.anim.push_left_out,R.anim.pop_left_in,R.anim.pop_right_out); // 设置左右切换效果
		}
		ft.add(R.id.mainframeLayout, fragment).addToBackStack(null); // 添加Fragment的实例到栈上
		//查找最底层需要隐藏的fragment
		Fragment tmpFragment = activity.getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
		// If MainFragment is already hidden, MyJokeFragment is the one hidden instead, so only the
		// newly pushed page shows.
		if(tmpFragment.isHidden())
			tmpFragment=activity.getSupportFragmentManager().findFragmentByTag(MyJokeFragment.TAG);
		if(tmpFragment!=null)
			ft.hide(tmpFragment);
		ft.show(fragment).commitAllowingStateLoss(); // 显示出当前的Fragment
	}
}
