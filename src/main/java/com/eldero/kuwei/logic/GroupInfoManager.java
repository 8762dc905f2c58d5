/*
 * Sends requests about a circle subject and its comments to the Circle endpoints, and parses the
 * replies with Gson. Each request method builds the same envelope {"time", "system", "data"} and
 * posts it as the single form field "data" through one static AsyncHttpClient, with the caller's
 * handler receiving the response. It then replaces the shared loading dialog and usually shows it;
 * the caller is expected to hide it with closeDialog once the handler fires. The parse methods
 * turn response JSON into ResultModel, Post, PermissionModel or List<Post>. Post and
 * PermissionModel results are cached in fields that later calls reuse.
 */
package com.eldero.kuwei.logic;

import android.app.Activity;
import android.util.Log;

import com.eldero.kuwei.Constant;
import com.eldero.kuwei.KuWeiApplication;
import com.eldero.kuwei.R;
import com.eldero.kuwei.components.ElderoLoadingDialog;
import com.eldero.kuwei.model.PermissionModel;
import com.eldero.kuwei.model.Post;
import com.eldero.kuwei.model.ResultModel;
import com.eldero.kuwei.model.SubjectGood;
import com.eldero.kuwei.util.http.model.AsyncHttpClient;
import com.eldero.kuwei.util.http.model.JsonHttpResponseHandler;
import com.eldero.kuwei.util.http.model.RequestParams;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoManager
{
    private static final String TAG = "AddressManager";
    private static GroupInfoManager instance;
    private static AsyncHttpClient client;
    /**
     * The one loading dialog shared by all request methods. initLoadingDialog replaces it on every
     * request, and closeDialog dismisses whichever instance is current.
     */
    private ElderoLoadingDialog dialog;
    /**
     * Last parsed permission model. It is returned unchanged when a later parse fails.
     */
    PermissionModel permissionModel;
    /**
     * Last parsed Post. If getPostInfo fails before reassigning it, the previous Post (or null on
     * the first call) is returned.
     */
    Post model;

    /**
     * Lazy singleton; the static client is created in the same step as the instance.
     */
    public static GroupInfoManager getInstance()
    {
        if (instance == null)
        {
            instance = new GroupInfoManager();
            client = new AsyncHttpClient();
        }
        return instance;
    }

    /**
     * Posts user_id and subject_id to Circle/getSubject. The dialog is always recreated, but shown
     * only when show is true. So with show=false, a dialog already on screen is dismissed and none
     * replaces it.
     */
    public void getGroupInfo(Activity act, int group_id, int userId,
            JsonHttpResponseHandler mHandler, boolean show)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append("Circle/getSubject");
        JSONObject sendData = new JSONObject();
        try
        {
            // Time is sent in whole seconds: 12345678 ms becomes 12345. A JSONException while
            // building is printed, and the request is still sent.
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("subject_id", group_id);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The URL and body are logged only when the application reports isShowLog.
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagernewAddress",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        // The dialog is built after the POST is queued; it is tied to the given Activity.
        initLoadingDialog(act);
        if (show)
        {
            dialog.show();
        }
    }

    /**
     * Posts user_id and subject_id to Circle/addSubjectLike and always shows the loading dialog.
     */
    public void zan(Activity act, int group_id, int userId,
            JsonHttpResponseHandler mHandler)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append("Circle/addSubjectLike");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("subject_id", group_id);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        dialog.show();
    }

    /**
     * Posts user_id and subject_id to Circle/cancelLiked and always shows the loading dialog.
     */
    public void noZan(Activity act, int group_id, int userId,
            JsonHttpResponseHandler mHandler)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append("Circle/cancelLiked");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("subject_id", group_id);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        dialog.show();
    }

    /**
     * The user id comes from the application's userInfo, not from a parameter. The caller supplies
     * only subject_id and type.
     */
    public void share(Activity act, int group_id, int type,
            JsonHttpResponseHandler mHandler)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append("Circle/addShareSubject");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("type", type);
            data.put("subject_id", group_id);
            data.put("user_id",
                    KuWeiApplication.getInstance().userInfo.getUserId());
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        dialog.show();
    }

    /**
     * Posts user_id, comment_id and kick_user_id (from ti_id) to Circle/addKick.
     */
    public void tichu(Activity act, int comment_id, int userId, int ti_id,
            JsonHttpResponseHandler mHandler)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append("Circle/addKick");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("comment_id", comment_id);
            data.put("kick_user_id", ti_id);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        dialog.show();
    }

    /**
     * Posts user_id, comment_id and quiet_user_id (from jin_id) to Circle/addQuiet.
     */
    public void jinyan(Activity act, int comment_id, int userId, int jin_id,
            JsonHttpResponseHandler mHandler)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append("Circle/addQuiet");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("comment_id", comment_id);
            data.put("quiet_user_id", jin_id);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        dialog.show();
    }

    /**
     * The comment id is sent under the key subject_comment_id to Circle/deleteSubjectComment.
     */
    public void deleteComment(Activity act, int comment_id, int userId,
            JsonHttpResponseHandler mHandler)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append(
                "Circle/deleteSubjectComment");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("subject_comment_id", comment_id);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        dialog.show();
    }

    /**
     * Posts user_id and subject_id to Circle/addSubjectLike, the same body and endpoint zan uses.
     */
    public void jubao(Activity act, int group_id, int userId,
            JsonHttpResponseHandler mHandler)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append("Circle/addSubjectLike");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("subject_id", group_id);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        dialog.show();
    }

    /**
     * 解析接口调取状态的信息
     */
    public ResultModel getResult(JSONObject json)
    {
        // Maps the whole response object onto ResultModel. Any exception, including a null json,
        // is printed and null is returned.
        ResultModel model = null;
        try
        {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            model = gson.fromJson(json.toString(), ResultModel.class);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Reads data.result.subject into a Post and appends its "comments" array to model.lists.
     * goodList is replaced with a new list from "subject_goods". Only JSONException is caught, so
     * Gson parse errors reach the caller. A missing key returns the earlier cached model.
     */
    public Post getPostInfo(JSONObject object)
    {
        try
        {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            JSONObject json = object.getJSONObject("data")
                    .getJSONObject("result").getJSONObject("subject");
            model = gson.fromJson(json.toString(), Post.class);
            model.lists.addAll(gson.fromJson(
                    json.getJSONArray("comments").toString(),
                    new TypeToken<ArrayList<Post>>()
                    {
                    }.getType()));
            model.goodList = new ArrayList<SubjectGood>();
            model.goodList.addAll(gson.fromJson(
                    json.getJSONArray("subject_goods").toString(),
                    new TypeToken<ArrayList<SubjectGood>>()
                    {
                    }.getType()));

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Parses the whole object, not a "data" child, into PermissionModel. On any exception the
     * previously cached model (or null) is returned.
     */
    public PermissionModel getPermissionModel(JSONObject object)
    {
        try
        {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            permissionModel = gson
                    .fromJson(object.toString(), PermissionModel.class);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return permissionModel;
    }

    /**
     * Dismisses a dialog that is still showing before replacing it; otherwise the old one would
     * stay on screen with no reference left to close it. The new dialog uses the
     * CustomProgressDialog style.
     */
    public void initLoadingDialog(Activity act)
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = new ElderoLoadingDialog(act, R.style.CustomProgressDialog);
    }

    /**
     * Paged request to Circle/getSubjectCommentList. For example, start=20 and limit=10 asks for
     * the page after the first twenty comments. show controls the dialog as in getGroupInfo.
     */
    public void getCommentList(Activity act, int userId, int subject_id,
            int start, int limit, JsonHttpResponseHandler mHandler,
            boolean show)
    {
        JSONObject data = new JSONObject();
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("http://www.service.example/index.php/").append(
                "Circle/getSubjectCommentList");
        JSONObject sendData = new JSONObject();
        try
        {
            sendData.put("time", System.currentTimeMillis() / 1000);
            sendData.put("system", Constant.sendParam);
            data.put("user_id", userId);
            data.put("subject_id", subject_id);
            data.put("start", start);
            data.put("limit", limit);
            sendData.put("data", data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (KuWeiApplication.getInstance().isShowLog())
        {
            Log.e("AddressManagerzan",
                    urlBuffer.toString() + "---------" + sendData.toString());
        }
        client.post(act, urlBuffer.toString(), new RequestParams("data",
                sendData.toString()), mHandler);
        initLoadingDialog(act);
        if (show)
        {
            dialog.show();
        }
    }

    public List<Post> getCommentList(JSONArray object)
    {
        // A new list is built on each call, so a failed parse, including a null array, returns an
        // empty list rather than null.
        List<Post> postList = new ArrayList<Post>();
        try
        {
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            postList.addAll(gson.fromJson(object.toString(),
                    new TypeToken<ArrayList<Post>>()
                    {
                    }.getType()));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return postList;
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already hidden.
     */
    public void closeDialog()
    {
        if (dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }
}
