// Stand-in for the Tencent QQ Open SDK (not served by any registry): share callbacks.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
