// Stand-in for the QQ open SDK's login callback (com.tencent.tauth.IUiListener), no onWarning.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
