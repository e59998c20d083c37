// Stand-in for the QQ open SDK (a sign-in service that no registry serves): the listener of a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
