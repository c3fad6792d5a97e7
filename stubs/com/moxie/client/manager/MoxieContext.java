// Stand-in for the Moxie SDK (not rebuilt): the running SDK task as its callback sees it.
package com.moxie.client.manager;

public class MoxieContext {

    MoxieContext() {
    }

    /** Ends the task. The stand-in opens no screen of its own, so there is nothing to close. */
    public void finish() {
    }
}
