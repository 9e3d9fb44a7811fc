/*
 * Keeps the signed-in user's profile in static fields, so every caller reads and writes one shared
 * copy, and mirrors it to the private preferences file login_sp. getUserInfo loads the fields from
 * that file unless an id is already set and an instance exists. saveUserinfo writes them back, so
 * a setter alone changes only memory until saveUserinfo is called. The returned instance holds
 * just a context, so the data is reached through the static getters.
 */
package com.drarivel.xinhuape.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserInfo {

    private Context context;
    /**
     * Cached instance returned by getUserInfo; it carries no profile data itself.
     */
    private static UserInfo bean;

    public UserInfo(Context context) {
        this.context = context;
    }

    /**
     * hxName is neither read in getUserInfo nor written in saveUserinfo, so it lives only in
     * memory and is lost with the process.
     */
    public static String getHxName() {
        return hxName;
    }

    public static void setHxName(String hxName) {
        UserInfo.hxName = hxName;
    }

    //环信用户名
    private static String hxName;
    //用户id
    private static String id;

    public static void setId(String id) {
        UserInfo.id = id;
    }

    //手机
    private static String phone;
    //token,用于请求接口
    private static String token;

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        UserInfo.phone = phone;
    }

    public static String getId() {
        return id;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        UserInfo.token = token;
    }

    //用户头像地址
    private static String logo;

    public static String getLogo() {
        return logo;
    }

    public static void setLogo(String logo) {
        UserInfo.logo = logo;
    }

    //背景图
    private static String bg_pic;

    public static String getBg_pic() {
        return bg_pic;
    }

    public static void setBg_pic(String bg_pic) {
        UserInfo.bg_pic = bg_pic;
    }

    //称号
    private static String appellation;

    public static String getAppellation() {
        return appellation;
    }

    public static void setAppellation(String appellation) {
        UserInfo.appellation = appellation;
    }

    //等级
    private static String rank;

    public static String getRank() {
        return rank;
    }

    public static void setRank(String rank) {
        UserInfo.rank = rank;
    }

    //活跃度
    private static String liveness;

    public static String getLiveness() {
        return liveness;
    }

    public static void setLiveness(String liveness) {
        UserInfo.liveness = liveness;
    }

    //简介
    private static String intro;

    public static String getIntro() {
        return intro;
    }

    public static void setIntro(String intro) {
        UserInfo.intro = intro;
    }

    //名字
    private static String name;

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        UserInfo.name = name;
    }

    //生日
    private static String birthday;

    public static String getBirthday() {
        return birthday;
    }

    public static void setBirthday(String birthday) {
        UserInfo.birthday = birthday;
    }

    //性别
    private static String gender;

    public static String getGender() {
        return gender;
    }

    public static void setGender(String gender) {
        UserInfo.gender = gender;
    }

    private static String cid;

    public static String getCid() {
        return cid;
    }

    public static void setCid(String cid) {
        UserInfo.cid = cid;
    }

    private static String gid;

    public static String getGid() {
        return gid;
    }

    public static void setGid(String gid) {
        UserInfo.gid = gid;
    }

    private static String kid;

    public static String getKid() {
        return kid;
    }

    public static void setKid(String kid) {
        UserInfo.kid = kid;
    }

    public static  UserInfo getUserInfo(Context context){
       SharedPreferences login_sp= context.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
        // The cached instance is returned only when an id is set and an instance exists. Otherwise
        // every field is reloaded, so an empty id forces a reload on each call.
        if(!TextUtils.isEmpty(id)&&bean!=null){
            return  bean;
        }else {

            // Missing keys default to empty strings, so after loading no field here is null.
            id=login_sp.getString("id", "");
            phone=login_sp.getString("phone","");
            token=login_sp.getString("token","");
            name=login_sp.getString("name","");
            logo=login_sp.getString("logo","");
            rank=login_sp.getString("rank","");
            bg_pic=login_sp.getString("bg_pic","");
            liveness=login_sp.getString("liveness","");
            birthday=login_sp.getString("birthday","");
            gender=login_sp.getString("gender","");
            intro=login_sp.getString("intro","");
            appellation=login_sp.getString("appellation","");
            kid=login_sp.getString("kid","");
            gid=login_sp.getString("gid","");
            cid=login_sp.getString("cid","");
            // The new instance keeps the context passed in, and later calls return it while id
            // stays non-empty.
            bean=new UserInfo(context);
            return  bean;
        }

    }
    /**
     * Writes the same 15 keys getUserInfo reads. A null field passed to putString removes that
     * key, and commit writes synchronously on the calling thread.
     */
    public static void saveUserinfo(Context context){
        SharedPreferences sp=  context.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString("id",id);
        editor.putString("phone",phone);
        editor.putString("token",token);
        editor.putString("name",name);
        editor.putString("logo",logo);
        editor.putString("bg_pic",bg_pic);
        editor.putString("rank",rank);
        editor.putString("liveness",liveness);
        editor.putString("intro",intro);
        editor.putString("birthday",birthday);
        editor.putString("gender",gender);
        editor.putString("appellation",appellation);
        editor.putString("kid",kid);
        editor.putString("gid",gid);
        editor.putString("cid",cid);
        editor.commit();
    }
    public static void clearUserInfo(Context context){
        SharedPreferences sp=  context.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        // Empties the whole login_sp file but leaves the static fields and the cached instance as
        // they are. getUserInfo keeps returning the old values until id is set empty.
        editor.clear();
        editor.commit();
    }

}
