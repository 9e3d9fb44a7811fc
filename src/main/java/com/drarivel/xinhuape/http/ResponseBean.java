/*
 * Turns JSON response text from the server into Android Bundles that callers read back through the
 * key constants below. Every parse method builds a JSONObject from the text and first calls
 * isResultSuccess, which copies the status code and message into the bundle and reports whether
 * the status equals 1. Only when that check passes does a method copy more fields. These go in
 * either as plain strings or as serialized ArrayLists of HashMaps for list-shaped payloads. Most
 * JSON field names double as the bundle and map keys, so a caller looks a value up under the same
 * name the server sent. All members are static and no state is kept between calls; text that is
 * not a JSON object makes the JSONObject constructor throw JSONException out to the caller.
 */
package com.drarivel.xinhuape.http;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseBean {

    /**
     * Bundle key for the integer status that isResultSuccess copies from the response; a value of
     * 1 is the only one treated as success.
     */
    public static final String STATE = "state";
    /**
     * Copied into the bundle only when the response also carries STATE, so a message in a response
     * without a status is dropped.
     */
    public static final String MESSAGE = "message";
    public static final String ID = "id";
    public static final String PHONE = "phone";
    public static final String TOKEN = "token";
    public static final String LOGO = "logo";
    public static final String APPELLATION = "appellation";
    public static final String RANK = "rank";
    public static final String LIVENESS = "liveness";
    public static final String INTRO = "intro";
    public static final String NAME = "name";
    public static final String BIRTHDAY = "birthday";
    public static final String GENDER = "gender";
    /**
     * KID, CID and GID are the field names parseLogin reads; list entries elsewhere use the
     * underscore forms K_ID and G_ID, and C_ID below.
     */
    public static final String KID = "kid";
    public static final String CID = "cid";
    public static final String GID = "gid";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String K_ID = "k_id";
    public static final String G_ID = "g_id";
    public static final String S_ID = "s_id";
    public static final String MTIP_ID = "mtip_id";
    public static final String TYPE_ID = "type_id";
    public static final String USER_ID = "user_id";
    public static final String TEACHER_ID = "teacher_id";
    public static final String ADD_TIME = "add_time";

    public static final String PIC = "pic";
    public static final String PIC_ID = "pic_id";
    /**
     * Has the same string value as CID, so maps keyed by C_ID and values read with CID use one
     * identical key; changing either constant alone would split them.
     */
    public static final String C_ID = "cid";

    public static final String LOVE_NUMS = "love_nums";
    public static final String IS_LOVE = "is_love";
    public static final String COMMENT_NUMS = "comment_nums";
    public static final String HX_NAME = "hx_name";
    public static final String CLASS_ID = "class_id";
    public static final String IS_SAVE = "is_save";
    /**
     * Field holding a nested array of picture objects per item; parsers turn it into an ArrayList
     * of maps with at least ID and PIC.
     */
    public static final String PICTURES = "pictures";
    /**
     * Not read from JSON; parseParentingCapsule stores each time bucket's parsed entries under
     * this key.
     */
    public static final String NEWS = "news";
    public static final String DAY_TIME = "day_time";
    public static final String MONTH_TIME = "month_time";
    /**
     * Used both as the JSON field holding a collection and as the bundle or map key under which
     * the parsed ArrayList is stored.
     */
    public static final String LIST = "list";
    public static final String AGE = "age";
    public static final String TECHNICAL_POST = "technical_post";
    public static final String PIC_IDS = "pic_ids";
    public static final String T_ID = "t_id";
    public static final String U_ID = "u_id";
    public static final String FROM_TIME = "from_time";
    public static final String END_TIME = "end_time";
    public static final String INTERVAL_TIME = "interval_time";
    public static final String RANKING = "ranking";
    /**
     * MONTH and DAY are never read from JSON; parseMyAlbums stores the object keys it iterates
     * under them.
     */
    public static final String MONTH = "month";
    public static final String DAY = "day";
    public static final String VERSION = "version";
    public static final String APK = "apk";
    public static final String TIME = "time";
    public static final String IS_TODAY = "is_today";
    public static final String TIME_QUANTUM = "time_quantum";

    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String GROUPID = "groupid";
    public static final String PASSWORD = "password";
    public static final String BG_PIC = "bg_pic";

    public static final String URL = "url";
    public static final String OWNER_ID = "owner_id";
    /**
     * Field holding a single nested object in the ranking response, stored as a HashMap under the
     * same key.
     */
    public static final String INFO = "info";


    /**
     * Shared first step of every parser, and it writes into the caller's bundle as a side effect.
     * For {"state":1,"message":"ok"} the bundle gets STATE=1 and MESSAGE="ok" and the result is
     * true. For {"state":0,"message":"x"} the same two keys are written but the result is false.
     * For {} nothing is written and the result is false, so callers must treat a missing STATE as
     * failure.
     */
    private static boolean isResultSuccess(Bundle bundle,
                                           JSONObject jsonobject) throws JSONException {
        boolean isSuc = false;
        if (jsonobject.has(STATE)) {
            // optInt yields 0 when the value is missing or not numeric, and org.json coerces a
            // numeric string such as "1" to 1, so both forms count as success.
            int state = jsonobject.optInt(STATE);
            // Stored before the success test so failure codes also reach the caller, which can
            // tell a rejected request apart from an unreadable one.
            bundle.putInt(STATE, state);
            if (state == 1) {
                isSuc = true;
            }
            if (jsonobject.has(MESSAGE)) {
                bundle
                        .putString(MESSAGE, jsonobject.optString(MESSAGE));
            }
        }
        return isSuc;
    }

    /**
     * Copies the logged-in user's profile fields after a successful status. Each field is written
     * only when the response contains it, so an absent field makes Bundle.getString return null
     * rather than an empty string. On failure the bundle holds only what isResultSuccess wrote.
     */
    public static Bundle parseLogin(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(ID)) {
                bundle.putString(ID, jsonobject.optString(ID));
            }
            if (jsonobject.has(PHONE)) {
                bundle.putString(PHONE, jsonobject.optString(PHONE));
            }
            if (jsonobject.has(TOKEN)) {
                bundle.putString(TOKEN, jsonobject.optString(TOKEN));
            }
            if (jsonobject.has(LOGO)) {
                bundle.putString(LOGO, jsonobject.optString(LOGO));
            }
            if (jsonobject.has(BG_PIC)) {
                bundle.putString(BG_PIC, jsonobject.optString(BG_PIC));
            }
            if (jsonobject.has(APPELLATION)) {
                bundle.putString(APPELLATION, jsonobject
                        .optString(APPELLATION));
            }
            if (jsonobject.has(RANK)) {
                bundle.putString(RANK, jsonobject.optString(RANK));
            }
            if (jsonobject.has(LIVENESS)) {
                bundle
                        .putString(LIVENESS, jsonobject.optString(LIVENESS));
            }
            if (jsonobject.has(INTRO)) {
                bundle.putString(INTRO, jsonobject.optString(INTRO));
            }
            if (jsonobject.has(NAME)) {
                bundle.putString(NAME, jsonobject.optString(NAME));
            }
            if (jsonobject.has(BIRTHDAY)) {
                bundle.putString(BIRTHDAY, jsonobject
                        .optString(BIRTHDAY));
            }
            if (jsonobject.has(GENDER)) {
                bundle
                        .putString(GENDER, jsonobject.optString(GENDER));
            }
            // Reads the non-underscore KID, CID and GID fields, which differ from the K_ID and
            // G_ID names used in list entries.
            if (jsonobject.has(KID)) {
                bundle.putString(KID, jsonobject.optString(KID));
            }
            if (jsonobject.has(CID)) {
                bundle.putString(CID, jsonobject.optString(CID));
            }
            if (jsonobject.has(GID)) {
                bundle.putString(GID, jsonobject.optString(GID));
            }
            if (jsonobject.has(HX_NAME)) {
                bundle
                        .putString(HX_NAME, jsonobject.optString(HX_NAME));
            }
        }
        return bundle;
    }


    /**
     * Builds LIST as one map per album post, holding string fields plus an optional PICTURES list.
     * Fields missing from an entry become empty strings through optString. When LIST is present it
     * is read as an array, and an empty array yields an empty list in the bundle.
     */
    public static Bundle parsePhotoAlbum(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LIST)) {
                JSONArray jsonArray = jsonobject
                        .optJSONArray(LIST);
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject listJson = jsonArray.optJSONObject(i);
                    map.put(ID, listJson.optString(ID));
                    map.put(K_ID, listJson.optString(K_ID));
                    map.put(G_ID, listJson.optString(G_ID));
                    // Stored under C_ID but read with CID; both are "cid", so the map key matches
                    // the JSON name.
                    map.put(C_ID, listJson.optString(CID));
                    map.put(CONTENT, listJson.optString(CONTENT));
                    map.put(PIC_IDS, listJson.optString(PIC_IDS));
                    map.put(TEACHER_ID, listJson.optString(TEACHER_ID));
                    map.put(ADD_TIME, listJson.optString(ADD_TIME));
                    map.put(CLASS_ID, listJson.optString(CLASS_ID));
                    map.put(NAME, listJson.optString(NAME));
                    map.put(IS_LOVE, listJson.optString(IS_LOVE));
                    map.put(LOVE_NUMS, listJson.optString(LOVE_NUMS));
                    map.put(COMMENT_NUMS, listJson.optString(COMMENT_NUMS));
                    // PICTURES is added only when the entry has it, so readers must allow for the
                    // key being absent rather than holding an empty list.
                    if (listJson.has(PICTURES)) {
                        JSONArray pictures = listJson
                                .optJSONArray(PICTURES);
                        ArrayList<Map<String, String>> pictureList = new ArrayList<Map<String, String>>();
                        for (int j = 0; j < pictures.length(); j++) {
                            JSONObject pictureJson = pictures
                                    .optJSONObject(j);
                            Map<String, String> pictureMap = new HashMap<String, String>();
                            pictureMap.put(ID, pictureJson.optString(ID));
                            pictureMap.put(PIC, pictureJson.optString(PIC));
                            // Only album pictures carry IS_SAVE; the other picture lists in this
                            // class keep just ID and PIC.
                            pictureMap.put(IS_SAVE, pictureJson.optString(IS_SAVE));
                            pictureList.add(pictureMap);
                        }
                        map.put(PICTURES, pictureList);
                    }
                    list.add(map);
                }
                // LIST is put only when the response contained LIST, so on success the bundle may
                // still lack it.
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * No payload beyond status is read, so callers decide the outcome from STATE and MESSAGE
     * alone.
     */
    public static Bundle parsePublish(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {

        }
        return bundle;
    }


    /**
     * Same walk as parsePhotoAlbum, but each entry keeps TYPE, USER_ID, RANK and LOGO instead of
     * the group, class and teacher fields. Its pictures hold only ID and PIC.
     */
    public static Bundle parseShareList(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LIST)) {
                JSONArray jsonArray = jsonobject
                        .optJSONArray(LIST);
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    JSONObject listJson = jsonArray.optJSONObject(i);
                    map.put(ID, listJson.optString(ID));
                    map.put(K_ID, listJson.optString(K_ID));
                    map.put(TYPE, listJson.optString(TYPE));
                    map.put(CONTENT, listJson.optString(CONTENT));
                    map.put(PIC_IDS, listJson.optString(PIC_IDS));
                    map.put(USER_ID, listJson.optString(USER_ID));
                    map.put(ADD_TIME, listJson.optString(ADD_TIME));
                    map.put(NAME, listJson.optString(NAME));
                    map.put(RANK, listJson.optString(RANK));
                    map.put(LOGO, listJson.optString(LOGO));
                    map.put(IS_LOVE, listJson.optString(IS_LOVE));
                    map.put(LOVE_NUMS, listJson.optString(LOVE_NUMS));
                    map.put(COMMENT_NUMS, listJson.optString(COMMENT_NUMS));
                    if (listJson.has(PICTURES)) {
                        JSONArray pictures = listJson
                                .optJSONArray(PICTURES);
                        ArrayList<Map<String, String>> pictureList = new ArrayList<Map<String, String>>();
                        for (int j = 0; j < pictures.length(); j++) {
                            JSONObject pictureJson = pictures
                                    .optJSONObject(j);
                            Map<String, String> pictureMap = new HashMap<String, String>();
                            pictureMap.put(ID, pictureJson.optString(ID));
                            pictureMap.put(PIC, pictureJson.optString(PIC));
                            pictureList.add(pictureMap);
                        }
                        map.put(PICTURES, pictureList);
                    }
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * Reads nothing past the status, so the bundle carries only STATE and, when sent, MESSAGE.
     */
    public static Bundle parseGetPwd(String wsResponse) throws JSONException {

        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {

        }

        return bundle;
    }


    /**
     * Like parseGetPwd, the result is just the status and optional message from isResultSuccess.
     */
    public static Bundle parseCheckCode(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {

        }
        return bundle;
    }


    /**
     * Copies the header fields of a share page, each only when present, so missing ones read back
     * as null from the bundle.
     */
    public static Bundle parseShareHead(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(ID)) {
                bundle.putString(ID, jsonobject.optString(ID));
            }
            if (jsonobject.has(LOGO)) {
                bundle.putString(LOGO, jsonobject.optString(LOGO));
            }
            if (jsonobject.has(NAME)) {
                bundle.putString(NAME, jsonobject.optString(NAME));
            }
            if (jsonobject.has(APPELLATION)) {
                bundle.putString(APPELLATION, jsonobject.optString(APPELLATION));
            }
            if (jsonobject.has(RANK)) {
                bundle.putString(RANK, jsonobject.optString(RANK));
            }
            if (jsonobject.has(BG_PIC)) {
                bundle.putString(BG_PIC, jsonobject.optString(BG_PIC));
            }
        }
        return bundle;
    }


    /**
     * Walks LIST into one map per record with string fields and an optional PICTURES list. The
     * like and comment counts are copied only when each record has them.
     */
    public static Bundle parseGrowthRecord(String wsResponse) throws JSONException {
        JSONObject json = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        // isResultSuccess is evaluated first, so STATE and MESSAGE are recorded even when LIST is
        // missing; putting json.has(LIST) first would skip the status on such responses.
        if (isResultSuccess(bundle, json) && json.has(LIST)) {
            JSONArray jsarr = json.optJSONArray(LIST);
            ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsarr.length(); i++) {
                JSONObject jsobj = jsarr.optJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put(ID, jsobj.optString(ID));
                map.put(K_ID, jsobj.optString(K_ID));
                map.put(CONTENT, jsobj.optString(CONTENT));
                map.put(PIC_IDS, jsobj.optString(PIC_IDS));
                map.put(USER_ID, jsobj.optString(USER_ID));
                map.put(TYPE, jsobj.optString(TYPE));
                map.put(ADD_TIME,
                        jsobj.optString(ADD_TIME));
                map.put(DAY_TIME,
                        jsobj.optString(DAY_TIME));
                map.put(MONTH_TIME,
                        jsobj.optString(MONTH_TIME));
                // These three keys are conditional here, unlike parseOtherShareList, so a record
                // without counts has no IS_LOVE, LOVE_NUMS or COMMENT_NUMS entry at all.
                if (jsobj.has(IS_LOVE)) {
                    map.put(IS_LOVE,
                            jsobj.optString(IS_LOVE));
                }
                if (jsobj.has(LOVE_NUMS)) {
                    map.put(LOVE_NUMS,
                            jsobj.optString(LOVE_NUMS));
                }
                if (jsobj.has(COMMENT_NUMS)) {
                    map.put(COMMENT_NUMS,
                            jsobj.optString(COMMENT_NUMS));
                }
                if (jsobj.has(PICTURES)) {
                    JSONArray array = jsobj
                            .optJSONArray(PICTURES);
                    ArrayList<Map<String, String>> arraylist = new ArrayList<Map<String, String>>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject obj = array.optJSONObject(j);
                        Map<String, String> pictureMap = new HashMap<String, String>();
                        pictureMap.put(ID, obj.optString(ID));
                        pictureMap.put(PIC, obj.optString(PIC));
                        arraylist.add(pictureMap);
                    }
                    map.put(PICTURES, arraylist);
                }
                list.add(map);
            }
            bundle.putSerializable(LIST, list);
        }
        return bundle;
    }


    /**
     * Reads the same record shape as parseGrowthRecord but always writes IS_LOVE, LOVE_NUMS and
     * COMMENT_NUMS, using an empty string when the server omits them.
     */
    public static Bundle parseOtherShareList(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LIST)) {
                JSONArray jsonArray = jsonobject
                        .optJSONArray(LIST);
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsobj = jsonArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(ID, jsobj.optString(ID));
                    map.put(K_ID, jsobj.optString(K_ID));
                    map.put(CONTENT, jsobj.optString(CONTENT));
                    map.put(PIC_IDS, jsobj.optString(PIC_IDS));
                    map.put(USER_ID, jsobj.optString(USER_ID));
                    map.put(TYPE, jsobj.optString(TYPE));
                    map.put(ADD_TIME,
                            jsobj.optString(ADD_TIME));
                    map.put(DAY_TIME,
                            jsobj.optString(DAY_TIME));
                    map.put(MONTH_TIME,
                            jsobj.optString(MONTH_TIME));
                    map.put(IS_LOVE,
                            jsobj.optString(IS_LOVE));
                    map.put(LOVE_NUMS,
                            jsobj.optString(LOVE_NUMS));
                    map.put(COMMENT_NUMS,
                            jsobj.optString(COMMENT_NUMS));
                    if (jsobj.has(PICTURES)) {
                        JSONArray array = jsobj
                                .optJSONArray(PICTURES);

                        ArrayList<Map<String, String>> arraylist = new ArrayList<Map<String, String>>();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject obj = array.optJSONObject(j);
                            Map<String, String> pictureMap = new HashMap<String, String>();
                            pictureMap.put(ID, obj.optString(ID));
                            pictureMap.put(PIC, obj.optString(PIC));
                            arraylist.add(pictureMap);
                        }

                        map.put(PICTURES, arraylist);
                    }
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * Returns the like count the server reports after a like, present only when the response
     * includes LOVE_NUMS.
     */
    public static Bundle parseSetLove(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LOVE_NUMS)) {
                bundle.putString(LOVE_NUMS, jsonobject.optString(LOVE_NUMS));
            }
        }
        return bundle;
    }


    /**
     * Handled exactly like parseSetLove: status plus LOVE_NUMS when present.
     */
    public static Bundle parseUnSetLove(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LOVE_NUMS)) {
                bundle.putString(LOVE_NUMS, jsonobject.optString(LOVE_NUMS));
            }
        }
        return bundle;
    }


    /**
     * Same as parseShareHead minus APPELLATION; each field is copied only when present.
     */
    public static Bundle parseOtherShareHead(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(ID)) {
                bundle.putString(ID, jsonobject.optString(ID));
            }
            if (jsonobject.has(LOGO)) {
                bundle.putString(LOGO, jsonobject.optString(LOGO));
            }
            if (jsonobject.has(NAME)) {
                bundle.putString(NAME, jsonobject.optString(NAME));
            }
            if (jsonobject.has(RANK)) {
                bundle.putString(RANK, jsonobject.optString(RANK));
            }
            if (jsonobject.has(BG_PIC)) {
                bundle.putString(BG_PIC, jsonobject.optString(BG_PIC));
            }
        }
        return bundle;
    }


    /**
     * Generic parser for responses whose only meaningful content is the status and message.
     */
    public static Bundle parseBase(String response) throws JSONException {
        JSONObject jsonobject = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {

        }
        return bundle;
    }

    /**
     * Produces two results on success: INFO, a map for a single user that also carries RANKING,
     * and LIST, one map per ranked user. LIST is always put, even when empty.
     */
    public static Bundle parseRankingList(String response) throws JSONException {
        JSONObject jsonobject = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            // optJSONObject returns null when INFO is absent or not an object, and in that case no
            // INFO key is added to the bundle.
            JSONObject objInfo = jsonobject.optJSONObject(INFO);
            if (null != objInfo) {
                HashMap<String, String> mapInfo = new HashMap<String, String>();
                mapInfo.put(ID, objInfo.optString(ID));
                mapInfo.put(K_ID, objInfo.optString(K_ID));
                mapInfo.put(G_ID, objInfo.optString(G_ID));
                mapInfo.put(C_ID, objInfo.optString(CID));
                mapInfo.put(S_ID, objInfo.optString(S_ID));
                mapInfo.put(PHONE, objInfo.optString(PHONE));
                mapInfo.put(TOKEN, objInfo.optString(TOKEN));
                mapInfo.put(LOGO, objInfo.optString(LOGO));
                mapInfo.put(BG_PIC, objInfo.optString(BG_PIC));
                mapInfo.put(PASSWORD, objInfo.optString(PASSWORD));
                mapInfo.put(APPELLATION, objInfo.optString(APPELLATION));
                mapInfo.put(RANK, objInfo.optString(RANK));
                mapInfo.put(LIVENESS, objInfo.optString(LIVENESS));
                mapInfo.put(INTRO, objInfo.optString(INTRO));
                mapInfo.put(NAME, objInfo.optString(NAME));
                // RANKING exists only in the INFO map; list entries do not carry it.
                mapInfo.put(RANKING, objInfo.optString(RANKING));
                bundle.putSerializable(INFO, mapInfo);
            }

            JSONArray arrList = jsonobject.optJSONArray(LIST);
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            // A missing, non-array or empty LIST leaves the list empty, and it is still stored
            // below.
            if (null != arrList && arrList.length() > 0) {
                for (int i = 0; i < arrList.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    // getJSONObject throws JSONException when an element is not an object, so one
                    // bad element aborts the whole parse.
                    JSONObject obj = arrList.getJSONObject(i);
                    map.put(ID, obj.optString(ID));
                    map.put(K_ID, obj.optString(K_ID));
                    map.put(G_ID, obj.optString(G_ID));
                    map.put(C_ID, obj.optString(CID));
                    map.put(S_ID, obj.optString(S_ID));
                    map.put(PHONE, obj.optString(PHONE));
                    map.put(TOKEN, obj.optString(TOKEN));
                    map.put(LOGO, obj.optString(LOGO));
                    map.put(BG_PIC, obj.optString(BG_PIC));
                    map.put(PASSWORD, obj.optString(PASSWORD));
                    map.put(APPELLATION, obj.optString(APPELLATION));
                    map.put(RANK, obj.optString(RANK));
                    map.put(LIVENESS, obj.optString(LIVENESS));
                    map.put(INTRO, obj.optString(INTRO));
                    map.put(NAME, obj.optString(NAME));
                    list.add(map);
                }
            }
            bundle.putSerializable(LIST, list);
        }
        return bundle;
    }

    /**
     * Writes all four fields unconditionally on success, so an absent one comes back as an empty
     * string rather than null.
     */
    public static Bundle parseGetUserInfo(String response) throws JSONException {
        JSONObject jsonobject = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            bundle.putString(ID, jsonobject.optString(ID));
            bundle.putString(LOGO, jsonobject.optString(LOGO));
            bundle.putString(APPELLATION, jsonobject.optString(APPELLATION));
            bundle.putString(BIRTHDAY, jsonobject.optString(BIRTHDAY));
        }
        return bundle;
    }

    /**
     * Unlike most list parsers, each ad map gets a key only when the entry has that field. A map
     * can therefore be missing any of ID, URL, LOGO, K_ID, CONTENT or TYPE, and may even be empty.
     */
    public static Bundle parseAdPic(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            if (json.has(LIST)) {
                JSONArray jsarr = json
                        .optJSONArray(LIST);
                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < jsarr.length(); i++) {
                    JSONObject obj = jsarr.optJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    if (obj.has(ID)) {
                        map.put(ID, obj.optString(ID));
                    }
                    if (obj.has(URL)) {
                        map.put(URL, obj.optString(URL));
                    }
                    if (obj.has(LOGO)) {
                        map.put(LOGO, obj.optString(LOGO));
                    }
                    if (obj.has(K_ID)) {
                        map.put(K_ID, obj.optString(K_ID));
                    }
                    if (obj.has(CONTENT)) {
                        map.put(CONTENT, obj.optString(CONTENT));
                    }
                    if (obj.has(TYPE)) {
                        map.put(TYPE, obj.optString(TYPE));
                    }
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * Copies the version string and APK field on success; either one is an empty string when the
     * server omits it.
     */
    public static Bundle parseAndroidVersion(String response) throws JSONException {
        JSONObject jsonobject = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            bundle.putString(VERSION, jsonobject.optString(VERSION));
            bundle.putString(APK, jsonobject.optString(APK));
        }
        return bundle;
    }


    /**
     * Two-level list. The outer LIST holds one map per time slot with TIME and IS_TODAY. Each
     * slot's own LIST field becomes an inner list of entries under the same key. For example
     * {"state":1,"list":[{"time":"a","is_today":"1","list":[{...},{...}]}]} gives one outer map
     * whose LIST holds two entry maps.
     */
    public static Bundle parseSchedule(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            if (json.has(LIST)) {
                JSONArray jsarr = json
                        .optJSONArray(LIST);
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < jsarr.length(); i++) {
                    JSONObject obj = jsarr.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(TIME, obj.optString(TIME));
                    map.put(IS_TODAY, obj.optString(IS_TODAY));
                    // The inner LIST key is written only when the slot has one, so a slot without
                    // entries has no LIST key.
                    if (obj.has(LIST)) {
                        JSONArray jsonArray = obj
                                .optJSONArray(LIST);
                        ArrayList<Map<String, String>> arrayList = new ArrayList<Map<String, String>>();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonobj = jsonArray.optJSONObject(j);
                            Map<String, String> map2 = new HashMap<String, String>();
                            map2.put(ID, jsonobj.optString(ID));
                            map2.put(K_ID, jsonobj.optString(K_ID));
                            map2.put(G_ID, jsonobj.optString(G_ID));
                            map2.put(K_ID, jsonobj.optString(K_ID));
                            map2.put(CONTENT, jsonobj.optString(CONTENT));
                            map2.put(TIME_QUANTUM, jsonobj.optString(TIME_QUANTUM));
                            map2.put(DAY_TIME, jsonobj.optString(DAY_TIME));
                            arrayList.add(map2);
                        }
                        map.put(LIST, arrayList);
                    }
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }

    /**
     * One map per notice with ID, CONTENT, INTRO, K_ID, TITLE and ADD_TIME; missing fields become
     * empty strings.
     */
    public static Bundle parseNotices(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle b = new Bundle();
        if (isResultSuccess(b, json)) {
            if (json.has(LIST)) {
                JSONArray jsarr = json
                        .optJSONArray(LIST);
                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < jsarr.length(); i++) {
                    JSONObject obj = jsarr.optJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(ID, obj.optString(ID));
                    map.put(CONTENT, obj.optString(CONTENT));
                    map.put(INTRO, obj.optString(INTRO));
                    map.put(K_ID, obj.optString(K_ID));
                    map.put(TITLE, obj.optString(TITLE));
                    map.put(ADD_TIME, obj.optString(ADD_TIME));
                    list.add(map);
                }
                b.putSerializable(LIST, list);
            }
        }
        return b;
    }


    /**
     * Mirrors parseNotices but also keeps PIC for each news item.
     */
    public static Bundle parseNews(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            if (json.has(LIST)) {
                JSONArray jsarr = json
                        .optJSONArray(LIST);
                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < jsarr.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    JSONObject obj = jsarr.optJSONObject(i);
                    map.put(ID, obj.optString(ID));
                    map.put(K_ID, obj.optString(K_ID));
                    map.put(CONTENT, obj.optString(CONTENT));
                    map.put(TITLE, obj.optString(TITLE));
                    map.put(INTRO, obj.optString(INTRO));
                    map.put(PIC, obj.optString(PIC));
                    map.put(ADD_TIME, obj.optString(ADD_TIME));
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * Puts CONTENT and PICTURES directly in the bundle instead of inside a list, each only when
     * the response has it.
     */
    public static Bundle parseSchoolDetail(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            if (json.has(CONTENT)) {
                bundle.putString(CONTENT, json.optString(CONTENT));
            }
            if (json.has(PICTURES)) {
                JSONArray jsonArray = json.optJSONArray(PICTURES);
                ArrayList<Map<String, String>> pictures = new ArrayList<Map<String, String>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(ID, obj.optString(ID));
                    map.put(PIC, obj.optString(PIC));
                    pictures.add(map);
                }
                bundle.putSerializable(PICTURES, pictures);
            }
        }
        return bundle;
    }


    /**
     * Status-only parser; success carries no further data.
     */
    public static Bundle parseEmailTo(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {

        }
        return bundle;
    }


    /**
     * One map per teacher with profile strings and an optional PICTURES list of ID and PIC maps.
     * The value type is Object because PICTURES holds a list rather than a string.
     */
    public static Bundle parseTeacherShow(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            if (json.has(LIST)) {
                JSONArray jsonArray = json.optJSONArray(LIST);
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.optJSONObject(i);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(ID, obj.optString(ID));
                    map.put(NAME, obj.optString(NAME));
                    map.put(PHONE, obj.optString(PHONE));
                    map.put(TOKEN, obj.optString(TOKEN));
                    map.put(LOGO, obj.optString(LOGO));
                    map.put(PASSWORD, obj.optString(PASSWORD));
                    map.put(TECHNICAL_POST, obj.optString(TECHNICAL_POST));
                    map.put(GENDER, obj.optString(GENDER));
                    map.put(RANK, obj.optString(RANK));
                    map.put(LIVENESS, obj.optString(LIVENESS));
                    map.put(AGE, obj.optString(AGE));
                    map.put(INTRO, obj.optString(INTRO));
                    map.put(K_ID, obj.optString(K_ID));
                    map.put(PIC_IDS, obj.optString(PIC_IDS));
                    if (obj.has(PICTURES)) {
                        ArrayList<Map<String, String>> pictureList = new ArrayList<Map<String, String>>();
                        JSONArray array = obj.optJSONArray(PICTURES);
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.optJSONObject(j);
                            Map<String, String> pictureMap = new HashMap<String, String>();
                            pictureMap.put(ID, object.optString(ID));
                            pictureMap.put(PIC, object.optString(PIC));
                            pictureList.add(pictureMap);
                        }
                        map.put(PICTURES, pictureList);
                    }
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * LIST is always put on success. A missing or non-array LIST gives an empty list, while an
     * element that is not an object makes getJSONObject throw.
     */
    public static Bundle parseHelpList(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            JSONArray objList = json.optJSONArray(LIST);
            ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
            if (null != objList) {
                for (int i = 0; i < objList.length(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject obj = objList.getJSONObject(i);
                    map.put(ID, obj.optString(ID));
                    map.put(TITLE, obj.optString(TITLE));
                    map.put(CONTENT, obj.optString(CONTENT));
                    list.add(map);
                }
            }
            bundle.putSerializable(LIST, list);
        }
        return bundle;
    }


    /**
     * Flattens a two-level object, month keys mapping to day keys that map to picture arrays, into
     * one map per day carrying MONTH and DAY plus PICTURES. For
     * {"list":{"m1":{"d1":[p,q],"d2":[]}}} the result is two maps: m1/d1 with two pictures and
     * m1/d2 with no PICTURES key.
     */
    public static Bundle parseMyAlbums(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            JSONObject objList = json.optJSONObject(LIST);
            // LIST must be an object keyed by month here, not an array; optJSONObject returns null
            // for an array, and then no LIST is put.
            if (null != objList && null != objList.keys()) {
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                Iterator<String> keysMonth = objList.keys();
                while (keysMonth.hasNext()) {
                    String month = keysMonth.next();
                    JSONObject objMonth = objList.optJSONObject(month);
                    if (null != objMonth && null != objMonth.keys()) {
                        Iterator<String> keysDay = objMonth.keys();
                        while (keysDay.hasNext()) {
                            // A fresh map per day is needed because each one is added to the list
                            // as a separate entry.
                            HashMap<String, Object> mapDay = new HashMap<String, Object>();
                            String day = keysDay.next();
                            mapDay.put(MONTH, month);
                            mapDay.put(DAY, day);
                            JSONArray array = objMonth.optJSONArray(day);
                            // A day whose array is missing or empty is still listed, just without
                            // PICTURES, so readers must check for the key.
                            if (null != array && array.length() > 0) {
                                ArrayList<Map<String, String>> pics = new ArrayList<Map<String, String>>();
                                for (int i = 0; i < array.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject obj = array.getJSONObject(i);
                                    map.put(ID, obj.optString(ID));
                                    map.put(USER_ID, obj.optString(USER_ID));
                                    map.put(PIC_ID, obj.optString(PIC_ID));
                                    map.put(PIC, obj.optString(PIC));
                                    map.put(ADD_TIME, obj.optString(ADD_TIME));
                                    map.put(DAY_TIME, obj.optString(DAY_TIME));
                                    map.put(MONTH_TIME, obj.optString(MONTH_TIME));
                                    pics.add(map);
                                }
                                mapDay.put(PICTURES, pics);
                            }
                            list.add(mapDay);
                        }
                    }
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * LIST is put only when the array is non-empty, so an empty result and a missing field look
     * the same to the caller: no LIST key.
     */
    public static Bundle parseOffTheList(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            JSONArray listArr = json.optJSONArray(LIST);
            if (null != listArr && listArr.length() > 0) {
                // Elements are typed as HashMap rather than Map, which matters to callers that
                // cast the deserialized list.
                ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < listArr.length(); i++) {
                    JSONObject obj = listArr.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(ID, obj.optString(ID));
                    map.put(K_ID, obj.optString(K_ID));
                    map.put(G_ID, obj.optString(G_ID));
                    map.put(C_ID, obj.optString(CID));
                    map.put(T_ID, obj.optString(T_ID));
                    map.put(U_ID, obj.optString(U_ID));
                    map.put(FROM_TIME, obj.optString(FROM_TIME));
                    map.put(END_TIME, obj.optString(END_TIME));
                    map.put(INTERVAL_TIME, obj.optString(INTERVAL_TIME));
                    map.put(CONTENT, obj.optString(CONTENT));
                    map.put(ADD_TIME, obj.optString(ADD_TIME));
                    map.put(TYPE, obj.optString(TYPE));
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * Status-only: the bundle holds STATE and, when sent, MESSAGE.
     */
    public static Bundle parseSaveAlbum(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {

        }
        return bundle;
    }


    /**
     * Status-only, like parseSaveAlbum.
     */
    public static Bundle parseDelAlbum(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {

        }
        return bundle;
    }


    /**
     * Status-only; no field of the response body is read.
     */
    public static Bundle parseResetBg(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {

        }
        return bundle;
    }


    /**
     * One map per entry with ID, TYPE_ID, TYPE, PIC, CONTENT, ADD_TIME and URL. Each field is read
     * by fetching element i again through optJSONObject.
     */
    public static Bundle parseActivityArea(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            if (json.has(LIST)) {
                JSONArray array = json
                        .optJSONArray(LIST);
                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 0; i < array.length(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(ID, array.optJSONObject(i).optString(ID));
                    map.put(TYPE_ID, array.optJSONObject(i).optString(TYPE_ID));
                    map.put(TYPE, array.optJSONObject(i).optString(TYPE));
                    map.put(PIC, array.optJSONObject(i).optString(PIC));
                    map.put(CONTENT, array.optJSONObject(i).optString(CONTENT));
                    map.put(ADD_TIME, array.optJSONObject(i).optString(ADD_TIME));
                    map.put(URL, array.optJSONObject(i).optString(URL));
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * Returns the album like count after a like, present only when the response includes it.
     */
    public static Bundle parseAlbumSetLove(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LOVE_NUMS)) {
                bundle.putString(LOVE_NUMS, jsonobject.optString(LOVE_NUMS));
            }
        }
        return bundle;
    }


    /**
     * Same handling as parseAlbumSetLove: status plus LOVE_NUMS when present.
     */
    public static Bundle parseAlbumUnSetLove(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LOVE_NUMS)) {
                bundle.putString(LOVE_NUMS, jsonobject.optString(LOVE_NUMS));
            }
        }
        return bundle;
    }


    /**
     * LIST is an object keyed by time bucket. Each key becomes one map with TIME set to the key
     * and NEWS set to that bucket's entries. The outer TIME is the key itself, while each entry
     * keeps its own TIME field read from the item.
     */
    public static Bundle parseParentingCapsule(String wsResponse) throws JSONException {
        JSONObject json = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            JSONObject objList = json.optJSONObject(LIST);
            if (null != objList && null != objList.keys()) {
                ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                Iterator<String> keyTimes = objList.keys();
                while (keyTimes.hasNext()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    ArrayList<Map<String, String>> newList = new ArrayList<Map<String, String>>();
                    String time = keyTimes.next();
                    map.put(TIME, time);
                    JSONArray array = objList.optJSONArray(time);
                    // A bucket with a missing or empty array is still listed with TIME but no NEWS
                    // key.
                    if (null != array && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> newMap = new HashMap<String, String>();
                            JSONObject object = array.optJSONObject(i);
                            newMap.put(ID, object.optString(ID));
                            newMap.put(TYPE_ID, object.optString(TYPE_ID));
                            newMap.put(TYPE, object.optString(TYPE));
                            newMap.put(CONTENT, object.optString(CONTENT));
                            newMap.put(PIC, object.optString(PIC));
                            newMap.put(INTRO, object.optString(INTRO));
                            newMap.put(ADD_TIME, object.optString(ADD_TIME));
                            newMap.put(TIME, object.optString(TIME));
                            newList.add(newMap);
                        }
                        map.put(NEWS, newList);
                    }
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }

    /**
     * Collects teachers, parents and groups into one HashMap stored under "data". Each of the
     * three keys appears only when its array is non-empty, while "data" itself is always put on
     * success, even with no keys.
     */
    public static Bundle parseAddressListByAn(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, json)) {
            HashMap<String, ArrayList<Map<String, String>>> data = new HashMap<String, ArrayList<Map<String, String>>>();
            // 老师
            JSONArray tArrays = json.optJSONArray("teachers");
            // The one index variable is reused by all three loops; each for statement resets it to
            // 0 before use.
            int i = 0;
            if (null != tArrays && tArrays.length() > 0) {
                ArrayList<Map<String, String>> tList = new ArrayList<Map<String, String>>();
                for (i = 0; i < tArrays.length(); i++) {
                    // Teacher and parent elements are read with getJSONObject, which throws on a
                    // non-object element; group elements below use optJSONObject instead.
                    JSONObject tObj = tArrays.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(ID, tObj.optString(ID));
                    map.put(HX_NAME, tObj.optString(HX_NAME));
                    map.put(NAME, tObj.optString(NAME));
                    map.put(PHONE, tObj.optString(PHONE));
                    map.put(TOKEN, tObj.optString(TOKEN));
                    map.put(LOGO, tObj.optString(LOGO));
                    map.put(PASSWORD, tObj.optString(PASSWORD));
                    map.put(TECHNICAL_POST, tObj.optString(TECHNICAL_POST));
                    map.put(GENDER, tObj.optString(GENDER));
                    map.put(RANK, tObj.optString(RANK));
                    map.put(LIVENESS, tObj.optString(LIVENESS));
                    map.put(AGE, tObj.optString(AGE));
                    map.put(INTRO, tObj.optString(INTRO));
                    map.put(K_ID, tObj.optString(K_ID));
                    map.put(PIC_IDS, tObj.optString(PIC_IDS));
                    map.put(BG_PIC, tObj.optString(BG_PIC));
                    tList.add(map);
                }
                // Stored only after the loop has filled the list, and only when the array had
                // elements.
                data.put("teachers", tList);
            }
            // 家长
            JSONArray pArrays = json.optJSONArray("parents");
            if (null != pArrays && pArrays.length() > 0) {
                ArrayList<Map<String, String>> pList = new ArrayList<Map<String, String>>();
                for (i = 0; i < pArrays.length(); i++) {
                    JSONObject pObj = pArrays.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(ID, pObj.optString(ID));
                    map.put(HX_NAME, pObj.optString(HX_NAME));
                    map.put(K_ID, pObj.optString(K_ID));
                    map.put(G_ID, pObj.optString(G_ID));
                    map.put(C_ID, pObj.optString(CID));
                    map.put(S_ID, pObj.optString(S_ID));
                    map.put(PHONE, pObj.optString(PHONE));
                    map.put(TOKEN, pObj.optString(TOKEN));
                    map.put(LOGO, pObj.optString(LOGO));
                    map.put(BG_PIC, pObj.optString(BG_PIC));
                    map.put(PASSWORD, pObj.optString(PASSWORD));
                    map.put(APPELLATION, pObj.optString(APPELLATION));
                    map.put(RANK, pObj.optString(RANK));
                    map.put(LIVENESS, pObj.optString(LIVENESS));
                    map.put(INTRO, pObj.optString(INTRO));
                    map.put(NAME, pObj.optString(NAME));
                    pList.add(map);
                }
                data.put("parents", pList);
            }
            // 班级
            JSONArray gArrays = json.optJSONArray("groups");
            if (null != gArrays && gArrays.length() > 0) {
                ArrayList<Map<String, String>> gList = new ArrayList<Map<String, String>>();
                for (i = 0; i < gArrays.length(); i++) {
                    JSONObject gObj = gArrays.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(ID, gObj.optString(ID));
                    map.put(NAME, gObj.optString(NAME));
                    map.put(OWNER_ID, gObj.optString(OWNER_ID));
                    map.put(K_ID, gObj.optString(K_ID));
                    map.put(G_ID, gObj.optString(G_ID));
                    map.put(S_ID, gObj.optString(S_ID));
                    map.put(DESC, gObj.optString(DESC));
                    // GROUPID is a separate field from G_ID and ID, and each of the three is
                    // copied as sent.
                    map.put(GROUPID, gObj.optString(GROUPID));
                    gList.add(map);
                }
                data.put("groups", gList);
            }
            // The literal key "data" has no constant, so callers must use the same string.
            bundle.putSerializable("data", data);
        }
        return bundle;
    }

    /**
     * LOVE_NUMS, IS_LOVE and LIST are read independently. A comment list can arrive with or without a like
     * count.
     */
    public static Bundle parseDiscoverCommList(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LOVE_NUMS)) {
                bundle.putString(LOVE_NUMS, jsonobject.optString(LOVE_NUMS));
            }
            if (jsonobject.has(IS_LOVE)) bundle.putString(IS_LOVE, jsonobject.optString(IS_LOVE));
            if (jsonobject.has(LIST)) {
                JSONArray array = jsonobject.optJSONArray(LIST);
                ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
                // Each comment map keeps ID, MTIP_ID, USER_ID, TYPE, CONTENT, ADD_TIME, LOGO, NAME
                // and TIME, with empty strings for missing fields.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    map.put(ID, object.optString(ID));
                    map.put(MTIP_ID, object.optString(MTIP_ID));
                    map.put(USER_ID, object.optString(USER_ID));
                    map.put(TYPE, object.optString(TYPE));
                    map.put(CONTENT, object.optString(CONTENT));
                    map.put(ADD_TIME, object.optString(ADD_TIME));
                    map.put(LOGO, object.optString(LOGO));
                    map.put(NAME, object.optString(NAME));
                    map.put(TIME, object.optString(TIME));
                    list.add(map);
                }
                bundle.putSerializable(LIST, list);
            }
        }
        return bundle;
    }


    /**
     * Status-only: posting a comment yields just STATE and MESSAGE.
     */
    public static Bundle parseDisComm(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {

        }
        return bundle;
    }

    /**
     * Returns the like count after a like, present only when LOVE_NUMS is in the response.
     */
    public static Bundle parseDisSetLove(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LOVE_NUMS)) {
                bundle.putString(LOVE_NUMS, jsonobject.optString(LOVE_NUMS));
            }
        }
        return bundle;
    }


    /**
     * Same handling as parseDisSetLove.
     */
    public static Bundle parseDisUnSetLove(String wsResponse) throws JSONException {
        JSONObject jsonobject = new JSONObject(wsResponse);
        Bundle bundle = new Bundle();
        if (isResultSuccess(bundle, jsonobject)) {
            if (jsonobject.has(LOVE_NUMS)) {
                bundle.putString(LOVE_NUMS, jsonobject.optString(LOVE_NUMS));
            }
        }
        return bundle;
    }

    // 老师联系

    public static Bundle parseLinkTeacher(String response) throws JSONException {
        // Copies a teacher's contact profile on success; every string field is written, with an
        // empty string when absent. PICTURES is always stored, as an empty list when the response
        // has none.
        JSONObject json = new JSONObject(response);
        Bundle b = new Bundle();
        if (isResultSuccess(b, json)) {
            b.putString(ID, json.optString(ID));
            b.putString(LOGO, json.optString(LOGO));
            b.putString(NAME, json.optString(NAME));
            b.putString(AGE, json.optString(AGE));
            b.putString(GENDER, json.optString(GENDER));
            // RANK defaults to "0" instead of an empty string, so a missing rank still reads as a
            // number.
            b.putString(RANK, json.optString(RANK, "0"));
            b.putString(TECHNICAL_POST, json.optString(TECHNICAL_POST));
            b.putString(INTRO, json.optString(INTRO));
            b.putString(PHONE, json.optString(PHONE));
            ArrayList<Map<String, String>> pics = new ArrayList<Map<String, String>>();
            JSONArray array = json.optJSONArray(PICTURES);
            if (null != array && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put(ID, object.optString(ID));
                    m.put(PIC, object.optString(PIC));
                    pics.add(m);
                }
            }
            // Put even when empty, so callers can read PICTURES without a null check after a
            // successful status.
            b.putSerializable(PICTURES, pics);
        }
        return b;
    }


    /**
     * Parent counterpart of parseLinkTeacher, with APPELLATION in place of age, gender, post and
     * phone. RANK here falls back to an empty string, and PICTURES is again always stored.
     */
    public static Bundle parseLinkPatriarch(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        Bundle b = new Bundle();
        if (isResultSuccess(b, json)) {
            b.putString(ID, json.optString(ID));
            b.putString(LOGO, json.optString(LOGO));
            b.putString(NAME, json.optString(NAME));
            b.putString(APPELLATION, json.optString(APPELLATION));
            b.putString(RANK, json.optString(RANK));
            b.putString(INTRO, json.optString(INTRO));
            ArrayList<Map<String, String>> pics = new ArrayList<Map<String, String>>();
            JSONArray array = json.optJSONArray(PICTURES);
            if (null != array && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    HashMap<String, String> m = new HashMap<String, String>();
                    m.put(ID, object.optString(ID));
                    m.put(PIC, object.optString(PIC));
                    pics.add(m);
                }
            }
            b.putSerializable(PICTURES, pics);
        }

        return b;
    }
}
