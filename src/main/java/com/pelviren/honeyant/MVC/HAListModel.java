/*
 * A model holding a public list of child models. destroy runs its own hook, then destroys each
 * child, then empties the list.
 */
package com.pelviren.honeyant.MVC;

import java.util.ArrayList;

public class HAListModel extends HAModel {

    public ArrayList<HAModel> modelList;

    // *** Constructor ***

    public HAListModel() {
        modelList = new ArrayList<HAModel>();
    }

    // *** Override HAModel ***

    @Override
    public void destroy() {
        super.destroy();
        for (HAModel model: modelList) {
            model.destroy();
        }
        modelList.clear();
    }

}
