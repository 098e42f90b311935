// Stand-in for the QQ SDK's result listener: the three outcomes of a share.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
