/*
 * Callback a list row uses to report a click on its bound item.
 */
package com.fo.export.listitemview;

import com.fo.export.model.ModelItem;

public interface ListItemViewListener {
	public void onClickListItem(ModelItem modelItem);
}
