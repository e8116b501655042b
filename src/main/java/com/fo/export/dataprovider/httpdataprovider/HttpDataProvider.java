/*
 * Asynchronous provider that only passes its thread limit to the base class.
 */
package com.fo.export.dataprovider.httpdataprovider;

import com.fo.export.dataprovider.AsyncDataProvider;

public class HttpDataProvider extends AsyncDataProvider {

    public HttpDataProvider(int maxThread) {
        super(maxThread);
    }
}
