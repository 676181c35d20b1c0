/*
 * Each public method turns its arguments into one HttpRequestParams (HTTP method, form fields,
 * optional upload files and an HttpInterface endpoint) and hands it to a new HttpClientAsync
 * created with the caller's BaseCallBack. The class has no fields, so calls share no state and can
 * be made in any order. Every POST method starts its field list with RentadorConst.ACTIVATECODE;
 * the two GET methods send an empty list and put their values into the endpoint through
 * insertParam. No method returns anything, so the caller learns of any response only through the
 * callback it passed in.
 */
package com.rentador.service;

import com.rentador.RentadorConst;
import com.rentador.http.BaseCallBack;
import com.rentador.http.HttpClientAsync;
import com.rentador.http.HttpInterface;
import com.rentador.http.HttpMethod;
import com.rentador.http.HttpRequestParams;
import com.rentador.pojo.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 和后台服务交互接口，完成注册，登录等等功能
 */
public class RentadorService {

    /**
     * 根据用户名和密码进行用户登录
     *
     * @param username 用户名
     * @param password 密码
     */
    public void login(String username, String password, BaseCallBack callback) {
        // A new params object is built per call, so concurrent requests never overwrite each
        // other's settings.
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The activation code goes first, as in every other POST method of this class; the
        // server-side field name must match exactly.
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("userName", username));
        // Username and password are added exactly as received; this method does no trimming, null
        // check or encoding.
        nameValuePairs.add(new BasicNameValuePair("password", password));

        // The type, field list and endpoint must all be set before execute below, since execute is
        // the only point where the params object is handed over.
        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.LOGIN);

        // One client per request, bound to this callback; the client is not kept, so it cannot be
        // reused or cancelled from here.
        HttpClientAsync client = new HttpClientAsync(callback);
        client.execute(httpRequestParams);
    }

    /**
     * 提交二维码
     *
     * @param userId       用户唯一的标识
     * @param scanTime     扫描时间
     * @param scanAddress  扫描地点
     * @param titleImage   标题图片
     * @param dimenImage   二维码图片
     * @param contentLocal 二维码的本地内容
     * @param callback     回调类
     */
    public void submitQRCode(String userId, String scanTime, String scanAddress, File titleImage, File dimenImage, String contentLocal, BaseCallBack callback) {

        HttpRequestParams httpRequestParams = new HttpRequestParams();

        // Field list order is scan metadata first; scanContent is appended further down but still
        // before setParams, so it is part of the same list.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("scanTime", scanTime));
        nameValuePairs.add(new BasicNameValuePair("scanAddress", scanAddress));

        // A TreeMap keeps keys sorted, so anything iterating it sees "dimensionImage" before
        // "titleImage" regardless of insertion order. Null images are skipped, so with both null
        // an empty map, not null, is set.
        TreeMap<String, File> files = new TreeMap<String, File>();
        if (dimenImage != null) {
            files.put("dimensionImage", dimenImage);
        }
        if (titleImage != null) {
            files.put("titleImage", titleImage);
        }
        // Setting files between list additions is harmless; the field list is only attached at
        // setParams further down.
        httpRequestParams.setFiles(files);

        // Adding after setFiles still lands in the request, because the list is passed to
        // setParams only afterwards.
        nameValuePairs.add(new BasicNameValuePair("scanContent", contentLocal));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        // QRCODE_SUBMIT is sent as a POST even when no files were given; the files map is then
        // simply empty.
        httpRequestParams.setWbinterface(HttpInterface.QRCODE_SUBMIT);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);

    }

    /**
     * 忘记密码或修改密码
     *
     * @param userId
     * @param password
     * @param callback
     */
    public void resetPassword(int userId, String password, BaseCallBack callback) {

        HttpRequestParams httpRequestParams = new HttpRequestParams();


        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        // The int id becomes its decimal text, e.g. 42 becomes "42"; no range check, so 0 or
        // negative ids are sent as they are.
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        // The fixed op value "U" marks this as an update on the REGISTER endpoint; updateAccount
        // posts to the same endpoint but lets the caller choose op.
        nameValuePairs.add(new BasicNameValuePair("op", "U"));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        // Shares HttpInterface.REGISTER with updateAccount; only the op field and the set of sent
        // fields tell the two apart.
        httpRequestParams.setWbinterface(HttpInterface.REGISTER);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 更新用户资料
     *
     * @param user
     * @param photoUrl
     * @param operation
     * @param callback
     */
    public void updateAccount(User user, File photoUrl, String operation, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        // user must not be null, since its getters are called directly; a null user throws before
        // any request is built.
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(user.getUserId())));
        nameValuePairs.add(new BasicNameValuePair("userName", user.getUserName()));
        nameValuePairs.add(new BasicNameValuePair("password", user.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("phone", user.getPhone()));
        // String.valueOf turns whatever getSex returns into text, e.g. a value of 1 is sent as
        // "1".
        nameValuePairs.add(new BasicNameValuePair("sex", String.valueOf(user.getSex())));
        nameValuePairs.add(new BasicNameValuePair("birthday", user.getBirthday()));

        // The photo is optional; without it an empty map is set, matching submitQRCode's handling
        // of missing images.
        TreeMap<String, File> files = new TreeMap<String, File>();
        if (photoUrl != null) {
            files.put("photoUrl", photoUrl);
        }
        httpRequestParams.setFiles(files);

        // op is appended last and sent as given; this is how the REGISTER endpoint tells an update
        // from other operations.
        nameValuePairs.add(new BasicNameValuePair("op", operation));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.REGISTER);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 二维码查询
     *
     * @param qrCode
     * @param callback
     */
    public void searchByQRCode(String qrCode, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();
        // The list stays empty but is still set, so the request carries no form fields and no
        // activation code.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        httpRequestParams.setRequestType(HttpMethod.GET);
        httpRequestParams.setParams(nameValuePairs);
        // The scanned code is written into the QRSEARCH endpoint itself via insertParam rather
        // than sent as a field.
        httpRequestParams.setWbinterface(HttpInterface.QRSEARCH.insertParam(qrCode));

        HttpClientAsync client = new HttpClientAsync(callback);
        client.execute(httpRequestParams);
    }

    /**
     * 查询二维码评论
     * <p/>
     * name        desc
     * activateCode 激活码
     * userId    用户序列号
     * pageNum        页码
     * pageSize    页大小
     *
     * @param pageNum  页码
     * @param pageSize 页大小
     * @param callback
     */
    public void searchComments(int pageNum, int pageSize, int userId, BaseCallBack callback) {
        // The signature order is pageNum, pageSize, userId, while the fields are added userId
        // first; callers must pass the page values first.
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        // Page values are sent as decimal text, e.g. pageNum 2 and pageSize 20 become "2" and
        // "20"; no bounds are checked here.
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        // Same field set as searchTipOff, searchQRCodeHistory and searchTipoffBack; only the
        // endpoint differs.
        httpRequestParams.setWbinterface(HttpInterface.COMMENT_QUERY);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 我的举报
     * <p/>
     * name    desc
     * userId    用户序列号
     * pageNum   页码
     * pageSize    页大小
     *
     * @param pageNum  页码
     * @param pageSize 页大小
     * @param callback
     */
    public void searchTipOff(int pageNum, int pageSize, int userId, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        // Fields are identical to searchComments; the TIPOFF_QUERY endpoint alone selects the
        // report list.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.TIPOFF_QUERY);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 扫描历史
     *
     * @param pageNum  页码
     * @param pageSize 页大小
     * @param callback
     */
    public void searchQRCodeHistory(int pageNum, int pageSize, int userId, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        // Same paging fields again; a change to the paging contract must be repeated in each of
        // these methods.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.MY_QRCODE_HISTORY_QUERY);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 最新动态
     *
     * @param pageNum  页码
     * @param pageSize 页大小
     * @param callback
     */
    public void searchOfficialNews(int pageNum, int pageSize, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        // No userId here, so the same page is requested for any user.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.OFFICIAL_NEWS);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 最新评论
     *
     * @param pageNum  页码
     * @param pageSize 页大小
     * @param callback
     */
    public void searchAllComments(int pageNum, int pageSize, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        // Built the same way as searchOfficialNews, differing only in the ALL_COMMENTS endpoint.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.ALL_COMMENTS);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 首页混合内容
     *
     * @param tag      启动标记
     * @param callback
     */
    public void searchMixConetent(int tag, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        // tag is sent as decimal text, e.g. 0 becomes "0"; the method gives it no meaning of its
        // own.
        nameValuePairs.add(new BasicNameValuePair("tag", String.valueOf(tag)));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.ALL_MIX_CONTENT);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 根据具体的经度和纬度获取地点的详细名称
     *
     * @param locX     经度
     * @param locY     纬度
     * @param callback
     */
    public void searchAddress(double locX, double locY, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        // As in searchByQRCode, the field list stays empty and the values travel in the endpoint.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        httpRequestParams.setRequestType(HttpMethod.GET);
        httpRequestParams.setParams(nameValuePairs);
        // insertParam receives latitude (locY) before longitude (locX): for locX 116.4 and locY
        // 39.9 the call is insertParam("39.9", "116.4"). String.valueOf on a double can give
        // exponent form, e.g. 0.0001 becomes "1.0E-4".
        httpRequestParams.setWbinterface(HttpInterface.SLEF_LOCATION.insertParam(String.valueOf(locY), String.valueOf(locX)));

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 我的举报回复
     *
     * @param userId   用户序列号
     * @param pageNum  页码
     * @param pageSize 页大小
     * @param callback
     */
    public void searchTipoffBack(int pageNum, int pageSize, int userId, BaseCallBack callback) {
        // Parameter order matches the other paged queries, pageNum and pageSize before userId.
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("pageNum", String.valueOf(pageNum)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        // Uses HttpInterface.ITPOFF_BACK, a separate endpoint from TIPOFF_QUERY, though the fields
        // are the same.
        httpRequestParams.setWbinterface(HttpInterface.ITPOFF_BACK);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 意见反馈接口
     * <p/>
     * name    desc
     * activateCode 激活码
     * userId   用户序列号
     * message  反馈内容
     *
     * @param message  反馈内容
     * @param callback
     */
    public void submitFeedBack(String userId, String message, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        // userId is a String here, unlike the int ids in the paged queries, so it is sent without
        // conversion.
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("message", message));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        // Only text fields are posted; no files are attached to feedback.
        httpRequestParams.setWbinterface(HttpInterface.FEEDBACK);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 提交举报
     * <p/>
     * name                  desc
     * activateCode           激活码
     * userId                 用户序列号
     * message                举报信息
     * eCode                  二维码内容
     * address                地址
     *
     * @param eCode
     * @param userId
     * @param message
     * @param address
     * @param files
     * @param callback
     */
    public void submitTipoff(String eCode, int userId, String message, String address, TreeMap<String, File> files, BaseCallBack callback) {
        // The caller's files map is handed over as given; unlike submitQRCode and updateAccount,
        // this method neither builds nor filters the map.
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        nameValuePairs.add(new BasicNameValuePair("message", message));
        nameValuePairs.add(new BasicNameValuePair("eCode", eCode));
        // Placing setFiles between list additions has no effect on the result; the list is
        // attached only at setParams.
        httpRequestParams.setFiles(files);
        // address goes last in the field list but is still included, because the list reference is
        // set below.
        nameValuePairs.add(new BasicNameValuePair("address", address));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        httpRequestParams.setWbinterface(HttpInterface.TIPOFF);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        clientAsync.execute(httpRequestParams);
    }

    /**
     * 提交评论
     */
    public void submitComment(String userId, String eCode, String discussContent, String discussTime, String address,
                              TreeMap<String, File> files, BaseCallBack callback) {
        HttpRequestParams httpRequestParams = new HttpRequestParams();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("activateCode", RentadorConst.ACTIVATECODE));
        // userId and all other text values are sent as strings exactly as passed, including
        // discussTime, which is not parsed or formatted here.
        nameValuePairs.add(new BasicNameValuePair("userId", userId));
        nameValuePairs.add(new BasicNameValuePair("eCode", eCode));
        // As in submitTipoff, the caller's files map is attached unchanged, with no null check in
        // this method.
        httpRequestParams.setFiles(files);
        nameValuePairs.add(new BasicNameValuePair("discussContent", discussContent));
        nameValuePairs.add(new BasicNameValuePair("discussTime", discussTime));
        nameValuePairs.add(new BasicNameValuePair("address", address));

        httpRequestParams.setRequestType(HttpMethod.POST);
        httpRequestParams.setParams(nameValuePairs);
        // COMMENT is the write endpoint; reading comments goes through COMMENT_QUERY or
        // ALL_COMMENTS instead.
        httpRequestParams.setWbinterface(HttpInterface.COMMENT);

        HttpClientAsync clientAsync = new HttpClientAsync(callback);
        // The method returns right after handing the request over, so the caller must rely on the
        // callback for any result.
        clientAsync.execute(httpRequestParams);
    }

}
