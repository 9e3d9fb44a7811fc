/*
 * Turns a request Intent's string extras into parameters for one remote endpoint, sends them
 * through NetworkConnection, and hands the raw response text to a matching ResponseBean parser,
 * whose Bundle is returned. Each public method fixes the "r" route value and the set of extras it
 * copies. All requests go to the same address; only publish uses POST and the rest use GET.
 * PoCService calls these methods on its worker side and passes the Bundle to sendSuccess. Any
 * exception from the network call or the parser is thrown on to that caller, because the class
 * keeps no state and catches nothing.
 */
package com.drarivel.xinhuape.http;

import android.content.Intent;
import android.os.Bundle;

import com.llkj.cm.restfull.exception.RestClientException;
import com.llkj.cm.restfull.network.NetworkConnection;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class HTTPWorker {

    /**
     * Convenience overload that fixes the HTTP method to GET and delegates to the three-argument
     * form.
     */
    private static String doWork(String url, Map<String, String> params) throws IllegalStateException, IOException,
            URISyntaxException, RestClientException {
        return doWork(url, NetworkConnection.METHOD_GET, params);
    }

    /**
     * Performs the request synchronously and returns only the wsResult.wsResponse string, so
     * callers see the body text and nothing else from the result object.
     */
    private static String doWork(String url, int method, Map<String, String> params) throws IllegalStateException,
            IOException, URISyntaxException, RestClientException {
        final NetworkConnection.NetworkConnectionResult wsResult = NetworkConnection.retrieveResponseFromService(url, method, params);
        return wsResult.wsResponse;
    }

    /**
     * 用户登录
     */
    public static Bundle login(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        // Intent.getStringExtra returns null for an absent key, so a missing extra becomes a null
        // map value; NetworkConnection decides how such a value is sent.
        HashMap<String, String> params = new HashMap<String, String>();
        // "r" selects the server-side route; every public method sets it, and the other keys it
        // sends depend on that route.
        params.put("r", "patriarch/user/login");
        params.put("phone", intent.getStringExtra("phone"));
        params.put("password", intent.getStringExtra("password"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        // A parse error thrown here propagates through PoCService's catch block and becomes a
        // sendFailure for this request.
        return ResponseBean.parseLogin(response);
    }

    /**
     * 主要用于信息动态的发布。
     */
    public static Bundle publish(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>(); // 把参数依次放入请求
        // The only request in this class sent with METHOD_POST; the others all use GET.
        params.put("r", "patriarch/circle/releaseCircle");
        params.put("id", intent.getStringExtra("id"));
        // id and token come from UserInfo when PoCRequestManager builds the request, and are
        // copied here unchanged.
        params.put("token", intent.getStringExtra("token"));
        // pic_ids is forwarded as one string exactly as the caller built it; no splitting or
        // validation happens here.
        params.put("pic_ids", intent.getStringExtra("pic_ids"));
        params.put("kid", intent.getStringExtra("kid"));
        params.put("content", intent.getStringExtra("content"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_POST, params);

        return ResponseBean.parsePublish(response);
    }

    /**
     * Sends the new password, the verification code and the phone; PoCRequestManager.getPwd fills
     * these three extras under the same keys.
     */
    public static Bundle getPsw(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("r", "patriarch/user/getPwd");
        params.put("pwd", intent.getStringExtra("pwd"));
        params.put("code", intent.getStringExtra("code"));
        params.put("phone", intent.getStringExtra("phone"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseGetPwd(response);
    }

    /**
     * Sends only the phone besides the route, with no id or token, unlike the circle requests
     * below.
     */
    public static Bundle getCheckCode(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("r", "patriarch/user/getCheckCode");
        params.put("phone", intent.getStringExtra("phone"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseCheckCode(response);
    }

    /**
     * 关注的用户（学生）的朋友圈列表
     */
    public static Bundle shareList(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("r", "patriarch/circle/shareList");
        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        params.put("kid", intent.getStringExtra("kid"));
        // page travels as a string, so the caller formats the number, for example passing "1"
        // rather than 1.
        params.put("page", intent.getStringExtra("page"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseShareList(response);
    }

    /**
     * 朋友圈头部信息
     */
    public static Bundle shareHead(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        // The route value shareListInfo differs from this method's name; the route, not the method
        // name, decides what the server does.
        params.put("r", "patriarch/circle/shareListInfo");
        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseShareHead(response);
    }

    /**
     * 成长记录
     */
    public static Bundle growthRecord(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("r", "patriarch/circle/growthRecord");
        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        // uid is supplied by the caller and is sent next to id, which PoCRequestManager fills from
        // UserInfo.
        params.put("uid", intent.getStringExtra("uid"));
        params.put("page", intent.getStringExtra("page"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseGrowthRecord(response);
    }

    /**
     * 信息动态列表
     */
    public static Bundle otherShareList(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("r", "patriarch/circle/otherShareList");
        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        // pid is passed through from the caller of PoCRequestManager.otherList.
        params.put("pid", intent.getStringExtra("pid"));
        params.put("page", intent.getStringExtra("page"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseOtherShareList(response);
    }

    public static Bundle setLove(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        // setLove and unSetLove send the same four parameters and differ only in route and parser.
        params.put("r", "patriarch/circle/setLove");
        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        params.put("circle_id", intent.getStringExtra("circle_id"));
        params.put("kid", intent.getStringExtra("kid"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseSetLove(response);
    }

    public static Bundle unSetLove(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        // Same parameter set as setLove; only the route and parser change.
        params.put("r", "patriarch/circle/unSetLove");
        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        params.put("circle_id", intent.getStringExtra("circle_id"));
        params.put("kid", intent.getStringExtra("kid"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseUnSetLove(response);
    }

    public static Bundle otherShareHead(Intent intent) throws IllegalStateException, IOException, URISyntaxException,
            RestClientException, ParserConfigurationException, JSONException {
        HashMap<String, String> params = new HashMap<String, String>();
        // The route is titleInfo; type is forwarded as given by the caller of
        // PoCRequestManager.otherShareHead.
        params.put("r", "patriarch/circle/titleInfo");
        params.put("id", intent.getStringExtra("id"));
        params.put("token", intent.getStringExtra("token"));
        params.put("pid", intent.getStringExtra("pid"));
        params.put("type", intent.getStringExtra("type"));

        final String response = doWork("http://api.service.example/index.php", NetworkConnection.METHOD_GET, params);

        return ResponseBean.parseOtherShareHead(response);
    }

}
