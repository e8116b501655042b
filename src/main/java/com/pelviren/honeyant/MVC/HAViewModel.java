/*
 * Contract for objects that receive a model and update themselves from it.
 */
package com.pelviren.honeyant.MVC;

public interface HAViewModel {

    public void notifyModelChanged(HAModel model);

}
