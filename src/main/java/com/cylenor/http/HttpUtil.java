/*
 * Wraps one shared static AsyncHttpClient with an 8-second timeout for plain GET and POST calls
 * and for signed POSTs to the app API. post_http builds the URL from host, port, version 1 and the
 * method name, then hashes the action, the parameter string and a key or tick with MD5 into a Sign
 * value. It then posts the parameters to that URL, and the response goes to the handler passed in.
 */
package com.cylenor.http;

import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cylenor.application.BaseApplication;

public class HttpUtil {

    /**
     * Static and shared by every call, so the timeout set below applies to all requests.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static
    {
        //设置连接超时
        client.setTimeout(8 * 1000);
    }

    public static void get(String urlString, AsyncHttpResponseHandler res)    //用一个完整url获取一个string对象
    {
        client.get(urlString, res);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    /**
     * Java picks this overload over the other get when the handler is a BinaryHttpResponseHandler.
     */
    public static void get(String uString, BinaryHttpResponseHandler bHandler)   //下载数据使用，会返回byte数据
    {
        client.get(uString, bHandler);
    }


    public static void post_http(BaseApplication application ,String action ,RequestParams params ,AsyncHttpResponseHandler responseHandler) {

        // The toast is only a warning; the request is still built and sent when there is no
        // network.
        if(CommonUtils.isNetWorkConnected(application) == false)
        {
            Toast.makeText(application,"哎呀,网络好像不给力,请重试",Toast.LENGTH_SHORT).show();
        }



        // Both stay empty, so they add nothing to the URL.
        String urlUserIdString = "";
        String urlApiKeyString = "";

        int v = 1;

        String urlString = DensityUtil.SOCKET_Host +":"+ DensityUtil.SOCKET_Port+"/App?v="+v+"&Method="+action+urlUserIdString+urlApiKeyString;

        String tick = (System.currentTimeMillis())+"";
        String Secretkey="";

        // Secretkey stays empty unless the application holds a non-empty token.
        if(application.getMytoken()!=null&&application.getMytoken().length()!=0){
            Secretkey=application.getMytoken();
        }


        // The sign input is action, then params string, then key, then tick; for example, action
        // a, params b, no token and tick 123 hash the string "ab123".
        String Md5 = Md5Cipher.encrypt(action+params.toString()+Secretkey+tick);

        // Tick is sent on the URL so the receiver gets the same value that went into the sign.
        urlString+="&Sign="+Md5+"&Tick="+tick;

        Log.v("res","URL = "+urlString);

        Log.v("res","params = "+params.toString());




        client.post(urlString, params, responseHandler);
    }


    public static void post_http(BaseApplication application ,String tick, String action ,RequestParams params ,AsyncHttpResponseHandler responseHandler) {

        if(CommonUtils.isNetWorkConnected(application) == false)
        {
            Toast.makeText(application,"哎呀,网络好像不给力,请重试",Toast.LENGTH_SHORT).show();
        }



        int v = 1;

        String urlString = DensityUtil.SOCKET_Host +":"+ DensityUtil.SOCKET_Port+"/App?v="+v+"&Method="+action;

        // This overload takes the tick from the caller, leaves the token out of the hash, and
        // appends only Sign to the URL, not Tick.
        String Md5 = Md5Cipher.encrypt(action+params.toString()+tick);

        urlString+="&Sign="+Md5;

        Log.v("res","URL = "+urlString);

        Log.v("res","params = "+params.toString());


        client.post(urlString, params, responseHandler);
    }

}
