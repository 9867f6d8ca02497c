/*
 * Starts an in-app purchase through the WeChat open SDK for one of a fixed set of items. Pay picks
 * the item, builds a sorted parameter map and signs it. It then hands the map to getPrepayApp,
 * which posts it as XML through the shared TenpayHttpClient and returns the parsed reply through
 * nested callbacks. The final callback signs a second parameter set containing the returned prepay
 * id and sends it as a PayReq. Both signatures come from createSign, which needs a "key" entry in
 * the map when it runs.
 */
package com.lanmerix.wxpay;

import android.content.Context;

import com.lanmerix.lib.ecLogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class PrepareWxPay {
    //网络请求
    private static TenpayHttpClient client = new TenpayHttpClient();

    //Api
    public IWXAPI api;
    private PayReq req;


    /**
     * Each row is {name, total_fee}; Pay maps index 1 to row 0 through index 7 to row 6.
     */
    private static  String[][] EW4_Items = {
            {"欧陆战争4-300勋章", "500"},
            {"欧陆战争4-800勋章", "1000"},
            {"欧陆战争4-2500勋章", "2500"},
            {"欧陆战争4-5500勋章", "5000"},
            {"欧陆战争4-8枚皇家徽章", "3000"},
            {"欧陆战争4-16枚皇家徽章", "6000"},
            {"欧陆战争4-将军席位", "500"}
    };

    //生成订单号
    private static String getOutTradeNo(){
        SimpleDateFormat sdf  = new SimpleDateFormat("MMddHHmmss", Locale.CHINESE);
        String date = sdf.format(new Date());
        // Keeps the ten date digits followed by the first five characters of the random int's
        // decimal text; for example 123456789 contributes 12345.
        String result = date + new Random().nextInt();
        result = result.substring(0,15);

        return  result;
    }


    //前期预备工作
    public PrepareWxPay(Context context){
        //初始化API
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
        //调用初始化应用;
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    //开始支付调用此函数
    public void Pay(int index) {
        String itemName = "";
        String itemCost = "";
        // Any index outside 1..7 falls back to a fixed name and a total_fee of 10000 instead of
        // failing.
        if (index >= 1 && index <= 7) {
            itemName = EW4_Items[index - 1][0];
            itemCost = EW4_Items[index - 1][1];//单位分
            ecLogUtil.ecLogInfo("ProductInfo" , "name:" + itemName + "  money:" + itemCost);
        }else {
            itemName = "欧陆战争4-5500勋章";
            itemCost = "10000";
        }

        // The TreeMap keeps keys in ascending order, so createSign builds its string in sorted key
        // order.
        SortedMap<String, String> prePayParamsMap = new TreeMap<String, String>();
        //初始化参数格式 <参数名,参数值>
        prePayParamsMap.put("appid", "YOUR_WECHAT_APP_ID");
        prePayParamsMap.put("body", itemName);
        prePayParamsMap.put("mch_id", "YOUR_MCH_ID");
        prePayParamsMap.put("nonce_str", getNonceStr());

        prePayParamsMap.put("notify_url", "http://203.0.113.10:21106/paycenter/wxpay");

        prePayParamsMap.put("out_trade_no", getOutTradeNo());
        prePayParamsMap.put("spbill_create_ip", "8.8.8.8");
        prePayParamsMap.put("total_fee", itemCost);

        prePayParamsMap.put("trade_type", "APP");

        // The key entry exists only for signing: createSign skips it in the loop and appends it
        // last, and getXml removes it before serializing, which recomputes the same sign.
        prePayParamsMap.put("key","YOUR_API_KEY");
        String sign = createSign(prePayParamsMap);
        prePayParamsMap.put("sign", sign);

        //获取预付款API
        getPrepayApp(prePayParamsMap, new PostSuccess.MapResult() {
            @Override
            public void getResultSuccess(Map prePayMap) {
                //组合数据后重新签名
                //创建再签名Map.
                SortedMap<String, String> paySignParamsMap = new TreeMap<String, String>();
                // The second signature covers appid, noncestr, package, partnerid, prepayid and
                // timestamp, again sorted, and reuses the nonce from the prepay reply.
                paySignParamsMap.put("key", "YOUR_API_KEY");
                paySignParamsMap.put("timestamp", getTimeStamp());
                paySignParamsMap.put("package", "Sign=WXPay");
                paySignParamsMap.put("noncestr", (String) prePayMap.get("nonce_str") );
                paySignParamsMap.put("partnerid", "YOUR_MCH_ID");
                paySignParamsMap.put("appid", "YOUR_WECHAT_APP_ID");
                paySignParamsMap.put("prepayid", (String) prePayMap.get("prepay_id"));
                String paySign = createSign(paySignParamsMap);
                paySignParamsMap.put("sign", paySign);

                req = new PayReq();
                req.appId = (String) paySignParamsMap.get("appid");
                req.partnerId = (String) paySignParamsMap.get("partnerid");
                req.prepayId = (String) paySignParamsMap.get("prepayid");
                req.nonceStr = (String) paySignParamsMap.get("noncestr");
                req.timeStamp = (String) paySignParamsMap.get("timestamp");
                req.packageValue = "Sign=WXPay";
                req.sign = (String) paySignParamsMap.get("sign");
                api.sendReq(req);
            }
        });

    }

    //创建签名
    private static String createSign(SortedMap<String, String> paramMap) {
        StringBuffer signParam = new StringBuffer();
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Null or empty values are skipped, so an absent prepay_id simply drops out of the
            // signed string.
            if ((value != null) && !"".equals(value) && !"sign".equals(key) && !"key".equals(key)) {
                signParam.append(key + "=" + value + "&");
            }
        }
        //最后拼接前加上key值
        signParam.append("key=" + paramMap.get("key"));
        //签名算法执行
        String result = MD5Util.MD5Encode(signParam.toString(),"utf-8").toUpperCase();
        return result;
    }

    //获取预付款ID、
    private static void getPrepayApp(final SortedMap<String, String> paramMap , final PostSuccess.MapResult mapResult){
        //发送请求
        try {
            String url = "https://api.mch.weixin.qq.com/pay/unifiedorder";
            String entity = getXml(paramMap);
            // Each stage passes control to the next through a callback: post, fetch the response
            // body, parse it into a map, then hand the map to mapResult only if it is non-null.
            client.callHttpPost(url, entity, new PostSuccess() {
                @Override
                public void onSuccess() {
                    client.getResContent(new Response() {
                        @Override
                        public void responseSuccess(String responseString) {
                            XMLUtil.doXMLParseM(responseString, new XMLback() {
                                @Override
                                public void xmlSuccess(Map xmlMap) {
                                    if (xmlMap != null) {
                                        mapResult.getResultSuccess(xmlMap);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Failures during setup are printed and swallowed, so mapResult is never invoked and
            // Pay gets no signal.
            e.printStackTrace();
        }
    }

    //获取时间戳
    private String getTimeStamp(){
        // Gives whole seconds since the epoch as a decimal string; for example 1700000000999 ms
        // becomes "1700000000".
        return ""+new Date().getTime()/1000;
    }

    //获取随机字符串
    private String getNonceStr(){
        // Hashes a value from 0 to 9999 to 32 hex characters; the digits encode the same way in
        // GBK as in ASCII.
        int a = new Random().nextInt(10000);
        return MD5Util.MD5Encode(String.valueOf(a), "GBK");
    }

    private static String getXml(SortedMap<String,String> parames) {
        // Must run while key is still present, because createSign reads it; this also mutates the
        // caller's map, which afterwards holds sign but no key.
        String sign = createSign(parames);
        parames.remove("key");
        parames.put("sign",sign);
        StringBuffer sBuilder = new StringBuffer();
        sBuilder.append("<xml>");
        for(Map.Entry<String,String> entry : parames.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            //attach、body、sign字段用CDATA包裹
            if ("attach".equalsIgnoreCase(key) || "body".equalsIgnoreCase(key) || "sign".equalsIgnoreCase(key)) {
                sBuilder.append("<" + key + ">" + "<![CDATA[" + value + "]]>" + "</" + key + ">");
            }
            else {
                sBuilder.append("<" + key + ">" + value + "</" + key + ">");
            }
        }
        sBuilder.append("</xml>");
        return sBuilder.toString();
    }


}
