/*
 * The root fragment base. Every onCreate stores the hosting activity in
 * ProjectApplication.mainActivity and its fragment manager in the static fm, and all open helpers
 * build transactions on fm inside mainframeLayout. They add the target fragment, push to the back
 * stack, hide the source and commit allowing state loss. Opening the publish or audit page also
 * overlays a one-time guide fragment, cleared in AccountStorage once shown. onResume reapplies the
 * saved skin.
 */
package com.calriro.KLMaHua.fragment.absfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.belrovio.util.DLog;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelAuditFragment;
import com.calriro.KLMaHua.fragment.guide.detail.ChannelpublishFragment;
import com.calriro.KLMaHua.fragment.main.AuditFragment;
import com.calriro.KLMaHua.fragment.main.PublishFragment;
import com.calriro.project.ProjectApplication;
import com.calriro.util.Skinable;

import java.lang.reflect.Field;

public class ParentAbsFragment extends Fragment {

	/**
	 * Static and shared by every instance; the most recent onCreate decides which activity's
	 * manager all helpers use.
	 */
	public static FragmentManager fm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The global activity reference is overwritten on each create; findViewById and
		// getSupportFragmentManager both go through it.
		ProjectApplication.mainActivity = this.getActivity();
		fm = getSupportFragmentManager();
	}

	/**
	 * Searches the whole activity's view tree, not just this fragment's view.
	 */
	public View findViewById(int id) {
		return ProjectApplication.mainActivity.findViewById(id);
	}

	public FragmentManager getSupportFragmentManager() {
		DLog.i("ParentAbsFragment", "ParentAbsFragment-->"+ProjectApplication.mainActivity+"--->"+getActivity());
		return ProjectApplication.mainActivity.getSupportFragmentManager();
	}

	/**
	 * 显示新 fragment
	 * 
	 * @param isUp     是否采用上下方向的动画
	 * @param tagName  新的fragment 的Tag 名称
	 * @param from     原来显示的 fragment 可为空
	 * @param to       要打开的fragment
	 */
	public void BaseOpen(boolean isUp, String tagName, Fragment from, Fragment to) {
		FragmentTransaction ft = fm.beginTransaction();
		if (isUp) {
			// The four animations apply in order to enter, exit, pop-enter and pop-exit.
			ft.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out, R.anim.push_down_in, R.anim.push_down_out);
		} else {
			ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out, R.anim.pop_left_in, R.anim.pop_right_out);
		}
		// The target is added without a tag; tagName only chooses whether a guide is shown.
		ft.add(R.id.mainframeLayout, to).addToBackStack(null);
		if (from != null) {
			ft.hide(from);
		}
		ft.show(to);
		// The guide is added after the target in the same transaction, so it sits above it. Its
		// flag is cleared and saved at once, so it appears only the first time. The guide instance
		// is created even when it is not shown.
		if (PublishFragment.TAG.equals(tagName)) {
			ChannelpublishFragment cpFragment = ChannelpublishFragment.newInstance();
			if (AccountStorage.getInstance().isShowPublishGide) {
				ft.add(R.id.mainframeLayout, cpFragment);
				AccountStorage.getInstance().isShowPublishGide = false;
				AccountStorage.getInstance().save(getActivity());
				ft.show(cpFragment);
			}
		} else if (AuditFragment.TAG.equals(tagName)) {
			ChannelAuditFragment caFragment = ChannelAuditFragment.newInstance();
			if (AccountStorage.getInstance().isShowAuditGide) {
				ft.add(R.id.mainframeLayout, caFragment);
				AccountStorage.getInstance().isShowAuditGide = false;
				AccountStorage.getInstance().save(getActivity());
				ft.show(caFragment);
			}
		}
		// Committing allowing state loss lets this run after the activity has saved its state, at
		// the cost of the change possibly not being restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * 进入 用户中心 主页时的动画与其他时的动画不同
	 * 
	 * @param tagName
	 * @param from       原来显示的 fragment 可为空
	 * @param to         要打开的fragment
	 */
	public void BaseOpenHome(String tagName, Fragment from, Fragment to) {
		FragmentTransaction ft = fm.beginTransaction();

		// These enter and exit animations are the pop animations BaseOpen uses for sideways
		// opening, so the home page slides in from the opposite side.
		ft.setCustomAnimations(R.anim.pop_left_in, R.anim.pop_right_out, R.anim.push_right_in, R.anim.push_left_out);
		ft.add(R.id.mainframeLayout, to).addToBackStack(null);
		if (from != null) {
			ft.hide(from);
		}
		ft.show(to).commitAllowingStateLoss();
	}

	/**
	 * 显示新 fragment -- 无 动画
	 * 
	 * @param tagName  新的fragment 的Tag 名称
	 * @param from     原来显示的 fragment 可为空
	 * @param to       要打开的fragment
	 */
	public void openFragmentWithNoAnim(String tagName, Fragment from, Fragment to) {
		openFragmentWithNoAnim(tagName, from, to, true);
	}

	/**
	 * 显示新 fragment -- 无 动画
	 * 
	 * @param tagName
	 * @param from     原来显示的 fragment 可为空
	 * @param to       要打开的fragment
	 * @param isHide   是否隐藏"from"
	 */
	public void openFragmentWithNoAnim(String tagName, Fragment from, Fragment to, boolean isHide) {
		FragmentTransaction ft = fm.beginTransaction();
		// Unlike BaseOpen, this variant registers the fragment under tagName.
		ft.add(R.id.mainframeLayout, to, tagName).addToBackStack(null);
		// Both branches show the target and commit; isHide only decides whether from is hidden.
		if (isHide) {
			if (from != null) {
				ft.hide(from);
			}
			ft.show(to).commitAllowingStateLoss();
		} else {
			ft.show(to).commitAllowingStateLoss();
		}
	}
	
	/**
	 * There is no back stack here: replace removes every fragment in the container, and from is
	 * detached rather than hidden.
	 */
	public void openFragmentWithDetach(String tagName, Fragment from, Fragment to) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.guide_push_up_in, R.anim.guide_push_up_out);
		if (from != null) {
			ft.detach(from);
		}
		ft.replace(R.id.mainframeLayout, to);
		ft.show(to).commitAllowingStateLoss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The skin stored in AccountStorage is reapplied on every resume.
		Skinable.getInstance().notifySkinChange(AccountStorage.getInstance().skinId);
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // Clears the private child fragment manager field through reflection after detach; if the
	    // field is absent or inaccessible, the failure is rethrown as a RuntimeException.
	    try {
	        Field childFragmentManager = Fragment.class
	                .getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}
}
