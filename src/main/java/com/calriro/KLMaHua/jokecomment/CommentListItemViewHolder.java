/*
 * Binds one comment row from CommentListModel into the commentlist_item layout. The item's pos
 * value picks a top, middle, bottom or single-row background for the current skin, and also
 * decides whether the separator shows. init registers with Skinable and onDestroy unregisters it.
 * On a skin change the text and separator colours are reset, and the bound item is bound again so
 * the background follows the new skin. A long press on the name or the text opens a MenuFragment
 * carrying that string.
 */
package com.calriro.KLMaHua.jokecomment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.model.ModelItem;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.menu.MenuFragment;
import com.calriro.customviews.Skinable;

public class CommentListItemViewHolder extends ListItemViewHolder implements View.OnLongClickListener, Skinable.SkinableListener {
    private RelativeLayout contentLayout;
    private TextView titleView;
	private TextView numView;
    private TextView contentView;
	private View sepView;
	
	@Override
	public int getResId() {
		return R.layout.commentlist_item;
	}

	@Override
	public void init(View view) {
		titleView = (TextView)view.findViewById(R.id.title_text);
        contentLayout = (RelativeLayout)view.findViewById(R.id.content_layout);
	    numView = (TextView)view.findViewById(R.id.num_text);
        contentView = (TextView)view.findViewById(R.id.content_text);
		sepView = (View)view.findViewById(R.id.sep_view);
        // Both text views send long presses to onLongClick, which tells them apart by view id.
        titleView.setOnLongClickListener(this);
        contentView.setOnLongClickListener(this);
        titleView.getPaint().setFakeBoldText(true);
        // Each init adds this holder as a listener, so onDestroy must run to remove it again.
        Skinable.getInstance().addListener(this);
	}

	@Override
	protected void reloadData(ModelItem modelItem) {
        CommentListModel.CommentListModelItem listModelItem = (CommentListModel.CommentListModelItem)modelItem;
		// CommentListModel sets pos after every parse: 0 first row, 1 middle, 2 last, 3 when the
		// list holds one item. Three items get 0, 1, 2. Any other value leaves the background and
		// separator as they were.
		switch (listModelItem.pos) {
			case 0:
                // Only skin ids 0 and 1 are handled; any other id keeps whatever background the
                // reused view already had.
                switch (AccountStorage.getInstance().skinId) {
                    case 0:
                        contentLayout.setBackgroundResource(R.drawable.list_top);
                        break;
                    case 1:
                        contentLayout.setBackgroundResource(R.drawable.dark_list_top);
                        break;
                }
				sepView.setVisibility(View.VISIBLE);
				break;
			case 1:
                switch (AccountStorage.getInstance().skinId) {
                    case 0:
                        contentLayout.setBackgroundResource(R.drawable.list_mid);
                        break;
                    case 1:
                        contentLayout.setBackgroundResource(R.drawable.dark_list_mid);
                        break;
                }
				sepView.setVisibility(View.VISIBLE);
				break;
			case 2:
                switch (AccountStorage.getInstance().skinId) {
                    case 0:
                        contentLayout.setBackgroundResource(R.drawable.list_bottom);
                        break;
                    case 1:
                        contentLayout.setBackgroundResource(R.drawable.dark_list_bottom);
                        break;
                }
				// The last row and a lone row have no row below them, so their separator is
				// removed from layout.
				sepView.setVisibility(View.GONE);
				break;
			case 3:
                switch (AccountStorage.getInstance().skinId) {
                    case 0:
                        contentLayout.setBackgroundResource(R.drawable.round_rect_white);
                        break;
                    case 1:
                        contentLayout.setBackgroundResource(R.drawable.dark_round_rect_white);
                        break;
                }
				sepView.setVisibility(View.GONE);
				break;
		}
		titleView.setText(listModelItem.name + "：");
        // The int is made into text first, because setText(int) would treat it as a string
        // resource id.
        numView.setText("" + listModelItem.storey);
        contentView.setText(listModelItem.content);
	}

    @Override
    public void onDestroy() {
        Skinable.getInstance().removeListener(this);
    }

    @Override
    public void onChangeSkin(int skin) {
        switch (skin) {
            case 0:
                titleView.setTextColor(context.getResources().getColor(R.color.comment_title_text_color));
                numView.setTextColor(context.getResources().getColor(R.color.comment_title_text_color));
                contentView.setTextColor(context.getResources().getColor(R.color.comment_content_text_color));
                sepView.setBackgroundColor(context.getResources().getColor(R.color.sep_line_color));
                break;
            case 1:
                titleView.setTextColor(context.getResources().getColor(R.color.dark_comment_title_text_color));
                numView.setTextColor(context.getResources().getColor(R.color.dark_comment_title_text_color));
                contentView.setTextColor(context.getResources().getColor(R.color.dark_comment_content_text_color));
                sepView.setBackgroundColor(context.getResources().getColor(R.color.dark_sep_line_color));
                break;
        }
        // onChangeSkin only sets colours, so binding again is what swaps the background drawables.
        // modelItem is null until the first bind.
        if (modelItem != null) {
            reloadData(modelItem);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        CommentListModel.CommentListModelItem listModelItem = (CommentListModel.CommentListModelItem)modelItem;
        // Assumes the holder's context is a FragmentActivity; the cast fails otherwise.
        FragmentActivity activity = (FragmentActivity)context;
        // Views other than the two registered ones would open the menu with an empty string.
        String data = "";
        switch (v.getId()) {
            case R.id.title_text:
                data = listModelItem.name;
                break;
            case R.id.content_text:
                data = listModelItem.content;
                break;
        }
        // The menu is stacked on top of fragment_content and added to the back stack, so Back
        // closes it. commitAllowingStateLoss still commits after the activity has saved state.
        // Returning true consumes the long press.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, new MenuFragment(data)).addToBackStack(null).commitAllowingStateLoss();
        return true;
    }
}
