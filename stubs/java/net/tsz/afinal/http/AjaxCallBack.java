// Stand-in for the afinal library's AjaxCallBack, which no registry serves: FinalHttp calls it on the main thread.
package net.tsz.afinal.http;

/**
 * Unlike afinal's generic AjaxCallBack<T>, this has no onLoading progress callback.
 */
public class AjaxCallBack {

    public void onStart() {
    }

    public void onSuccess(Object t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
