/*
 * A JokeDetailHttpListView whose refresh header is a UserSpaceHeader; all other behavior is
 * inherited.
 */
package com.calriro.KLMaHua.fragment.user.space;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import com.calriro.KLMaHua.fragment.jokedetail.JokeDetailHttpListView;

public class UserSpaceHttpListView extends JokeDetailHttpListView {
    public UserSpaceHttpListView(Context paramContext) {
        super(paramContext);
    }

    public UserSpaceHttpListView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    @Override
    protected JokeDetailViewListener getDetailRefreshHeader(FragmentActivity fragmentActivity, Object args) {
        UserSpaceHeader header = new UserSpaceHeader(getContext(), null, fragmentActivity);
        return header;
    }
}
