/*
 * Base model whose destroy only calls the overridable onDestroy hook.
 */
package com.pelviren.honeyant.MVC;

public class HAModel {

    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {

    }

}
