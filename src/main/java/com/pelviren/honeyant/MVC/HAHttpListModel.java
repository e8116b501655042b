/*
 * A list model that can be attached to an HTTP task as both a pre-plugin and a post-plugin. Both
 * plugin hooks are empty here, and destruction defers to the list model, which destroys and clears
 * its items.
 */
package com.pelviren.honeyant.MVC;

import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;

public class HAHttpListModel extends HAListModel implements HAHttpTaskPrePlugin, HAHttpTaskPostPlugin {

    // *** Override Methods ***

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // *** Implements HAHttpTaskPrePlugin ***

    @Override
    public void onHttpTaskPrePluginExecute(HAHttpTask httpTask, HAHttpTask.HAHttpTaskRequest prepareRequest) {

    }

    // *** Implements HAHttpTaskPostPlugin ***

    @Override
    public void onHttpTaskPostPluginExecute(HAHttpTask httpTask, HAHttpTask.HAHttpTaskResponse response) {

    }
}
