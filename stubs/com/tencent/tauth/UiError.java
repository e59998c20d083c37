// Stand-in for the QQ open SDK (a sign-in service that no registry serves): the error of a QQ call.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
