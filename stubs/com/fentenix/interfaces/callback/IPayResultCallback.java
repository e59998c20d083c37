// Stand-in for the pay SDK (a billing service that no registry serves): the answer of a payment.
package com.fentenix.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
