/*
 * Base for the request classes. The constructor keeps the context and builds the helpers each
 * subclass uses: a new APIManager and Prefs for every request object, and the two database objects
 * fetched through getInstance.
 */
package com.valtarel.sdk.api.request;

import android.content.Context;

import com.valtarel.sdk.IAPMSConsts;
import com.valtarel.sdk.api.APIManager;
import com.valtarel.sdk.common.util.Prefs;
import com.valtarel.sdk.db.APMSDB;
import com.valtarel.sdk.db.TASDB;

public class BaseRequest implements IAPMSConsts {
    protected Context context;
    protected APIManager apiManager;
    protected Prefs prefs;

    protected TASDB tasDb;
    protected APMSDB apmsDb;




    public BaseRequest(Context context) {
        this.context = context;

        apiManager = new APIManager(this.context);
        prefs = new Prefs(context);

        tasDb = TASDB.getInstance(context);
        apmsDb = APMSDB.getInstance(context);

    }
}
