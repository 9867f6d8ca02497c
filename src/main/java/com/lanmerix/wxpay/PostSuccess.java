/*
 * Callback interfaces that chain the payment flow: one signals a finished request, and the nested
 * ones deliver a raw response, a parsed map or a result.
 */
package com.lanmerix.wxpay;

import java.util.Map;

public interface PostSuccess {
    public void onSuccess();
    
    //微信返回数据处理
        public interface XMLback {
            public void xmlSuccess(Map xmlMap);
        }
        public interface Response {
            public void responseSuccess(String responseString);
        }
    
    //回调实现将结果在调用时定义
    public interface MapResult {
        public void getResultSuccess(Map prePayMap);
    }
}
