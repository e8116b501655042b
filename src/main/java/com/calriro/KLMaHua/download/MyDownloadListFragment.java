/*
 * Shows the user's download records from a MyDownloadListModel in a ListViewWrapper under a title
 * bar whose left button goes back. The fragment owns the model: it is created in onCreate, bound
 * to the list in onCreateView and destroyed in onDestroy. Each row reports taps through the
 * DownloadListItemViewListener callbacks; every callback that changes a record calls
 * notifyDataSetChanged afterwards so the rows redraw. The fragment is registered with the Skinable
 * singleton only between onCreateView and onDestroyView.
 */
package com.calriro.KLMaHua.download;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fo.export.httplistviewwrapper.ListViewWrapper;
import com.fo.export.model.ModelItem;
import com.fo.export.util.StringUtils;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.joke.downloadjoke.DownloadJokeListFragment;
import com.calriro.ProjectConst;
import com.calriro.customviews.Skinable;
import com.calriro.customviews.klmhFragment;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class MyDownloadListFragment extends klmhFragment implements View.OnClickListener, 
DownloadListItemViewHolder.DownloadListItemViewListener, Skinable.SkinableListener
{
	
	private ListViewWrapper listViewWrapper;
	private ListView listView;
	
	/**
	 * Created once per fragment instance, so it outlives view recreation between onDestroyView and
	 * a later onCreateView.
	 */
	private MyDownloadListModel listModel;
	
	private View contentView;
	
	//-------------------------------------------------------------------------
	
	public static MyDownloadListFragment newInstance()
	{
		MyDownloadListFragment f = new MyDownloadListFragment();
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    
	    // The model's constructor calls loadRecord, so the rows are read from the database here,
	    // before any view exists.
	    listModel = new MyDownloadListModel();
	}
	
	@Override 
	public View onCreateView
	(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.mydownloadlist_fragment, container, false);
		
		Button btnLeft = (Button)contentView.findViewById(R.id.titlebar_leftbutton);
		btnLeft.setOnClickListener(this);
		((TextView)contentView.findViewById(R.id.titlebar_lefttext)).setText("返回");
		
		((Button)contentView.findViewById(R.id.titlebar_rightbutton)).setVisibility(View.GONE);
		((TextView)contentView.findViewById(R.id.titlebar_righttext)).setVisibility(View.GONE);
		
		((TextView)contentView.findViewById(R.id.titlebar_centertext)).setText("我的下载");
		
		listView = (ListView)contentView.findViewById(R.id.listview);
		listViewWrapper = (ListViewWrapper)contentView.findViewById(R.id.listviewwrapper);
		// Passing this fragment as the item listener is what routes row taps to onClickDelete and
		// onClickOperate; the row class is given by its name.
		listViewWrapper.bind(listView, listModel, DownloadListItemViewHolder.class.getName(), 
				null, this, null, null, null);
		// The model already holds its loaded rows, so one refresh fills the list without any
		// request.
		listViewWrapper.notifyDataSetChanged();
		
		Skinable.getInstance().addListener(this);
		
		return contentView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Pairs with the addListener call in onCreateView so the singleton does not keep calling a
		// fragment whose view is gone.
		Skinable.getInstance().removeListener(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		listModel.destroy();
	}
	
	//=========================================================================
	// 遵从 OnClickListener 接口
	//=========================================================================
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.titlebar_leftbutton:
			{
				// Pops the back stack entry, returning to the fragment that was shown before this
				// one.
				getActivity().getSupportFragmentManager().popBackStack();
				break;
			}
		}
	}
	
	//=========================================================================
	// 遵从 DownloadListItemViewListener 接口
	//=========================================================================
	@Override
	public void onClickListItem(ModelItem modelItem) 
	{
	}
	
	@Override
	public void onClickDelete(ModelItem modelItem) 
	{
		// The cast relies on the model adding only DownloadListModelItem objects. The final local
		// lets the dialog's anonymous listener use the item.
		final DownloadListModel.DownloadListModelItem downloadItem = (DownloadListModel.DownloadListModelItem)modelItem;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("是否删除");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
				// The record is removed only when the positive button is pressed; the negative
				// button just closes the dialog.
				listModel.removeDownload(downloadItem);
				listViewWrapper.notifyDataSetChanged();
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
	
		builder.create().show();
		
		// Logged as soon as the dialog is shown, before the user answers, so cancelled deletes are
		// counted as well.
		MobclickAgent.onEvent(getActivity(), "offline_down_del");
	}
	
	@Override
	public void onClickOperate(ModelItem modelItem) 
	{
		DownloadListModel.DownloadListModelItem downloadItem = (DownloadListModel.DownloadListModelItem)modelItem;
		// The action depends on the numeric state. States 0, 3 and 6 start the download, 1 and 2
		// pause it, 4 and 5 open the downloaded folder, and 7 does nothing.
		if (downloadItem.state == 0)
		{
			downloadItem.startDownload();
			listViewWrapper.notifyDataSetChanged();
			
			// Only a start from state 0 raises the stored download count and saves it; restarts
			// from 3 or 6 do not.
			AccountStorage.getInstance().downloadTime++;
			AccountStorage.getInstance().save(getActivity());
			
			MobclickAgent.onEvent(getActivity(), "offline_down_start");
		}
		else if (downloadItem.state == 1)
		{
			downloadItem.pauseDownload();
			listViewWrapper.notifyDataSetChanged();
			
			MobclickAgent.onEvent(getActivity(), "offline_down_pause");
		}
		else if (downloadItem.state == 2)
		{
			downloadItem.pauseDownload();
			listViewWrapper.notifyDataSetChanged();
			
			MobclickAgent.onEvent(getActivity(), "offline_down_pause");
		}
		else if (downloadItem.state == 3)
		{
			downloadItem.startDownload();
			listViewWrapper.notifyDataSetChanged();
			
			MobclickAgent.onEvent(getActivity(), "offline_down_restart");
		}
		else if (downloadItem.state == 4)
		{
			// The folder path is kPathJokeFolder of the MD5 of the title, followed by "/" and
			// folderName. If the folder does not exist, no fragment opens, but the event is still
			// logged.
			String path = ProjectConst.kPathJokeFolder(StringUtils.md5(downloadItem.title));
			String filePath = path + "/" + downloadItem.folderName;
			File file = new File(filePath);
			if (file.exists())
			{
				// The fragment is added rather than replaced and goes on the back stack, so Back
				// returns to this list. commitAllowingStateLoss lets the commit run even after
				// state has been saved.
				getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(
						R.anim.right_in, 
						R.anim.right_out, 
						R.anim.right_in, 
						R.anim.right_out)
				.add(R.id.fragment_content, 
				(DownloadJokeListFragment.newInstance(
						filePath, 
						downloadItem.folderName,
						downloadItem.fileName,
						downloadItem.date)))
				.addToBackStack(null)
				.commitAllowingStateLoss();
			}
			
			MobclickAgent.onEvent(getActivity(), "offline_down_see");
			
			// State 4 is marked as viewed even when the folder is missing; state 5 is never
			// changed here.
			downloadItem.setViewedStatus();
			listViewWrapper.notifyDataSetChanged();
		}
		else if (downloadItem.state == 5)
		{
			String path = ProjectConst.kPathJokeFolder(StringUtils.md5(downloadItem.title));
			String filePath = path + "/" + downloadItem.folderName;
			File file = new File(filePath);
			if (file.exists())
			{
				getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(
						R.anim.right_in, 
						R.anim.right_out, 
						R.anim.right_in, 
						R.anim.right_out)
				.add(R.id.fragment_content, 
				(DownloadJokeListFragment.newInstance(
						filePath, 
						downloadItem.folderName,
						downloadItem.fileName,
						downloadItem.date)))
				.addToBackStack(null)
				.commitAllowingStateLoss();
			}
			
			MobclickAgent.onEvent(getActivity(), "offline_down_see");
		}
		else if (downloadItem.state == 6)
		{
			downloadItem.startDownload();
			listViewWrapper.notifyDataSetChanged();
			
			MobclickAgent.onEvent(getActivity(), "offline_down_restart");
		}
		else if (downloadItem.state == 7)
		{
			
		}
	}
	
	//=========================================================================
	// 遵从 SkinableListener 接口
	//=========================================================================
	@Override
	public void onChangeSkin(int skinId) 
	{
		// The switch has only a default branch, so a skin change has no effect on this screen.
		switch (skinId)
		{
			default:
			{
				break;
			}
		}
	}
	
}
