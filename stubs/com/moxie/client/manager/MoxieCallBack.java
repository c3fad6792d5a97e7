// Stand-in for the Moxie SDK (not rebuilt): the caller's callback for a task's answers and errors.
package com.moxie.client.manager;

import com.moxie.client.exception.MoxieException;

public abstract class MoxieCallBack {

    /** Returns true when the callback has handled the answer. */
    public abstract boolean callback(MoxieContext context, MoxieCallBackData callBackData);

    public void onError(MoxieContext context, MoxieException e) {
    }
}
