/*
 * Wraps the app's server API as static methods, one per endpoint, and each builds a POST request,
 * runs it synchronously on a new OkHttpClient and returns the reply body parsed as an org.json
 * JSONObject. Endpoint URLs are joined once, when the class loads, from a base URL, a service path
 * and a version segment, and form field names come from the KEY_ constants. Most calls send a
 * form-encoded body, while the three upload methods send multipart bodies that carry files.
 * Failures are logged and most of them turn into a null return, so callers must test for null. The
 * HTTP status is ignored except where two methods copy it into the result, and because execute()
 * blocks, calls belong on a background thread.
 */
package com.obdaren.parser;

import android.util.Log;

import com.obdaren.app.AppLog;
import com.obdaren.model.PhotoCaption;
import com.obdaren.utils.FileUtils;
import com.google.gson.JsonObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    /**
     * Multipart part names for the album uploads. The multiple-image upload appends the list index
     * to the caption and image names, while the single upload uses them bare.
     */
    private static final String KEY_IMAGE_COUNT = "image_count";
    private static final String KEY_IMAGE_NAME = "image";
    private static final String KEY_IMAGE_CAPTION = "caption";
    /**
     * Public and non-final, and no method here assigns it, so it stays null unless other code sets
     * it.
     */
    public static String ALBUM_MED_IMAGE_URL;
    private static final String TAG = "JSONParser";
    /**
     * Read from the obdaren.main_url system property when the class initializes, with the default
     * used otherwise. The value must end with a slash because "ws/" is appended directly: a base
     * ending in app with no slash would give appws/1.4/login. Setting the property after this
     * class has loaded has no effect on any URL.
     */
    private static String MAIN_URL = System.getProperty("obdaren.main_url", "http://203.0.113.10/app/");
    /**
     * Keeps its trailing slash because endpoint names are appended with no separator, so "1.4/"
     * plus "login" gives "1.4/login".
     */
    private static String WS_VERSION = "1.4/";
    /**
     * Evaluated once during static initialization, and every URL_ constant is built from it at
     * that moment. MAIN_URL and WS_VERSION are not final, but reassigning either later changes
     * neither WS_URL nor any endpoint URL.
     */
    private static String WS_URL = MAIN_URL + "ws/" + WS_VERSION;
    /**
     * Public, non-final text for other classes to read. It is not derived from MAIN_URL, so
     * pointing the app at another base URL does not change it.
     */
    public static String ALBUM_SHARE_LINK = "You are invited to follow this album: http://203.0.113.10/album/";


    /**
     * Form and multipart field names as the server expects them. Each constant is used only as a
     * name passed to FormEncodingBuilder.add or addFormDataPart.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_CONTACT = "contact_no";
    private static final String KEY_COUNTRY_ID = "country_id";
    private static final String KEY_IS_SCROLL = "is_scroll";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NEW_PASSWORD = "new_password";
    private static final String KEY_GRANT_TYPE = "grant_type";
    private static final String KEY_CLIENT_ID = "client_id";
    /**
     * Sent together with KEY_GRANT_TYPE and KEY_CLIENT_ID by the two login methods and by
     * registerMember, each time with the same fixed values.
     */
    private static final String KEY_CLIENT_SECRET = "client_secret";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_CONTACTS = "contacts";

    private static final String KEY_OLD_PASSWORD = "old_password";
    private static final String KEY_ACTIVATION_CODE = "activation_code";
    private static final String KEY_NAME = "name";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_BIRTH_DATE = "birth_date";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_ALBUM_ID = "album_id";
    private static final String KEY_NOTIFICATION_STATUS = "request_status";
    private static final String KEY_NOTIFICATION_ID = "notification_id";
    private static final String KEY_SHARE_WITH_CONTACT = "share_with_member_id";
    private static final String KEY_SHARE_NOTIFICATION_ID = "share_notification_id";
    private static final String KEY_PHOTO_ID = "photo_id";
    /**
     * Has the same value, "caption", as KEY_IMAGE_CAPTION, so captions edited later and captions
     * sent with uploads share one field name.
     */
    private static final String KEY_PHOTO_CAPTION = "caption";
    private static final String KEY_OWNER_ID = "owner_id";

    private static final String KEY_CURRENT_MEMBER_ID = "current_member_id";
    /**
     * Every paging call sends its offset or limit argument under this one key, converted to
     * decimal text, e.g. 20 becomes "20".
     */
    private static final String KEY_LIMIT = "limit";
    private static final String KEY_CONTACT_MEMBER_ID = "contact_member_id";
    private static final String KEY_SEARCH_STRING = "search_string";
    private static final String KEY_AMOUNT = "mAmount";
    private static final String KEY_ACCOUNT_NO = "account_no";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_PHOTOS = "photos";
    private static final String KEY_STUDIO_ID = "studio_id";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_FOLLOW_STATUS = "follow_status";
    private static final String KEY_FILE = "file";
    private static final String KEY_NARRATIVE = "narrative";

    /**
     * Each endpoint is WS_URL plus a path. With the default values, login resolves to the base
     * followed by "ws/1.4/login".
     */
    private static final String URL_LOGIN = WS_URL + "login";
    private static final String URL_LOGIN_WITH_REFRESH_TOKEN = WS_URL + "login_with_refresh_token";
    private static final String URL_REGISTER = WS_URL + "createMember";
    private static final String URL_CREATE_ALBUM = WS_URL + "createAlbum";
    private static final String URL_UPDATE_PROFILE = WS_URL + "updateMember";
    private static final String URL_MEMBER_VERIFICATION = WS_URL + "userVerification";
    private static final String URL_RESEND_VERIFICATION_CODE = WS_URL + "resendCode";
    private static final String URL_GET_COUNTRIES = WS_URL + "getAllCountry";
    private static final String URL_UPLOAD_IMAGE = WS_URL + "imageUpload";
    private static final String URL_ALBUM_UPLOAD_IMAGE = WS_URL + "albumImageUpload";
    private static final String URL_ALBUM_UPLOAD_IMAGE_MULTIPLE = WS_URL + "albumImageUploadMultiple";
    private static final String URL_GET_COMPANY = WS_URL + "getCompany";
    private static final String URL_GET_PHOTO_ALBUM_TIMELINE = WS_URL + "getPhotoAlbumTimeline";
    private static final String URL_GET_PHOTO_TIMELINE = WS_URL + "getPhotoTimeline";
    private static final String URL_GET_ALBUM_TIMELINE = WS_URL + "getAlbumTimeline";
    private static final String URL_GET_CREATE_BY_ME_ALBUM_TIMELINE = WS_URL + "getCreatedByMeAlbumTimeline";
    private static final String URL_GET_SHARED_WITH_ME_ALBUM_TIMELINE = WS_URL + "getSharedWithMeAlbumTimeline";
    private static final String URL_GET_ALBUM_DETAILS = WS_URL + "getAlbumDetailsById";
    private static final String URL_GET_ALBUM_FOLLOW_STATUS = WS_URL + "followProcessAlbum";
    private static final String URL_DELETE_ALBUM_PHOTO = WS_URL + "deleteAlbumPhoto";
    private static final String URL_DELETE_ALBUM = WS_URL + "deleteAlbum";
    private static final String URL_GET_NOTIFICATION = WS_URL + "getMemberNotification";
    private static final String URL_NOTIFICATION_RESPONSE = WS_URL + "albumRequestProcess";
    private static final String URL_GET_MY_PHOTO_TIMELINE = WS_URL + "getMyPhotoTimeline";
    private static final String URL_ADD_TO_CART = WS_URL + "addToCart";
    private static final String URL_GET_CARTS = WS_URL + "getAllCart";
    private static final String URL_REMOVE_FROM_CART = WS_URL + "deleteFromCart";
    private static final String URL_CHECKOUT = WS_URL + "payIntegration";
    private static final String URL_GET_ORDER_HISTORY = WS_URL + "getAllOrder";
    private static final String URL_SEND_ALL_CONTACT = WS_URL + "getContactInvite";
    private static final String URL_SHARE_ALBUM_WITH_CONTACT = WS_URL + "shareAlbumWithContact";
    private static final String URL_GET_NOTIFICATION_COUNT = WS_URL + "getCountNotification";
    private static final String URL_GET_SHARED_ALBUM_NOTIFICATION = WS_URL + "getShareNotification";
    private static final String URL_DELETE_NOTIFICATION = WS_URL + "deleteShareNotification";
    private static final String URL_CONTACT_USER_TIMELINE = WS_URL + "getUserTimelineDetail";
    private static final String URL_USER_SCROLL_SHARED_ALBUM_TIMELINE = WS_URL + "getUserTimelineSharedAlbum";
    private static final String URL_USER_SCROLL_OPEN_ALBUM_TIMELINE = WS_URL + "getUserTimelineOpenAlbum";
    private static final String URL_SEARCH_ALBUM = WS_URL + "getSearchedAlbumName";
    private static final String URL_GET_OUTSTANDING_AMOUNT = WS_URL + "getOutstandingAmount";
    private static final String URL_DEPOSIT_MOBILE_MONEY = WS_URL + "depositMobileMoney";
    /**
     * The only endpoint path with a nested segment, password/email, instead of a single name.
     */
    private static final String URL_FORGOT_PASSWORD = WS_URL + "password/email";
    private static final String URL_RESET_PASSWORD = WS_URL + "changePassword";
    private static final String URL_GET_PROFILE_DATA = WS_URL + "getMemberProfileData";
    private static final String URL_UPDATE_PROFILE_DATA = WS_URL + "updateMemberProfileData";
    private static final String URL_UPDATE_PHOTO_CAPTION = WS_URL + "updateCaption";
    private static final String URL_GET_ALL_STUDIO_LIST = WS_URL + "getAllStudio";
    private static final String URL_GET_ALL_TRANSACTION = WS_URL + "getAllTransaction";
    private static final String URL_CREATEPENDINGORDER = WS_URL + "createPendingOrder";
    private static final String URL_PLACE_ORDER = WS_URL + "placeOrder";

    /**
     * Adds one photo to a member's cart. It posts the token, the member id, the photo id and the
     * owner id, with the two ints sent as decimal text (photoId 42 becomes "42") and ownerId
     * passed through unchanged. It returns the parsed reply, or null after logging if the request
     * fails or the body is not a JSON object.
     */
    public static JSONObject addToCartPhoto(String accessToken, int memberId, int photoId, String ownerId) {
        JSONObject jsonObject = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody;
        try {
            // FormEncodingBuilder URL-encodes each name and value, and the fields appear in the
            // body in the order of the add calls.
            requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_PHOTO_ID, Integer.toString(photoId))
                    .add(KEY_OWNER_ID, ownerId)
                    .build();
            Request request = new Request.Builder()
                    .url(URL_ADD_TO_CART)
                    .post(requestBody)
                    .build();
            // execute() blocks until the server answers. A reply with an error status still
            // returns normally here, so its body is parsed exactly like a success.
            Response response = okHttpClient.newCall(request).execute();
            // string() reads the whole body into memory and can itself throw IOException, which
            // the same catch handles.
            String jsonStr = response.body().string();
            // JSONObject requires the body to be a JSON object. An array, an empty body or an HTML
            // error page throws JSONException, and null is returned.
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            // Prefixing "" means a null exception message is logged as the text "null" instead of
            // being passed on as null.
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Posts the cart checkout to the payment endpoint with the member id, the studio id and the
     * photos string exactly as the caller built it; nothing here checks or formats that string.
     * createPendingOrder and createPlaceOrder send the same four fields to their own endpoints, so
     * a change to the photos encoding affects all three.
     */
    public static JSONObject checkout(String accessToken, int memberId, String photos, int studioId) {
        JSONObject jsonObject = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody;
        try {
            requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_PHOTOS, photos)
                    .add(KEY_STUDIO_ID, Integer.toString(studioId))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_CHECKOUT)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Creates an album from ten string fields posted unchanged, so values such as price reach the
     * server in whatever text form the caller chose, e.g. "10.50". The reply is parsed into the
     * returned object, and null is returned on an I/O failure or a non-JSON body.
     */
    public static JSONObject createAlbum(String memberId, String accessToken, String name, String description,
                                         String price, String place, String city, String country,
                                         String permission, String subscription_method) {
        JSONObject jsonObject = null;
        RequestBody requestBody;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_NAME, name)
                    .add("description", description)
                    .add("price", price)
                    .add("place", place)
                    .add("city", city)
                    .add("country", country)
                    .add("permission", permission)
                    .add("subscription_method", subscription_method)
                    .build();
            Request request = new Request.Builder()
                    .url(URL_CREATE_ALBUM)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            String albumStr = response.body().string();
            // Logs the raw reply before parsing, so a body that makes JSONObject throw can still
            // be seen in the log.
            Log.i(TAG, "Album String : " + albumStr);
            jsonObject = new JSONObject(albumStr);

        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Builds the same form as checkout, including the photos string and the studio id, but posts
     * it to the pending-order endpoint. It returns the parsed reply, or null on an I/O or JSON
     * failure.
     */
    public static JSONObject createPendingOrder(String accessToken, int memberId, String photos, int studioId) {
        JSONObject jsonObject = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody;
        try {
            requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_PHOTOS, photos)
                    .add(KEY_STUDIO_ID, Integer.toString(studioId))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_CREATEPENDINGORDER)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }


    /**
     * Sends the same four fields as checkout and createPendingOrder to the place-order endpoint.
     * Nothing in this class links the two order calls, so any order between them has to be kept by
     * the caller.
     */
    public static JSONObject createPlaceOrder(String accessToken, int memberId, String photos, int studioId) {
        JSONObject jsonObject = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody requestBody;
        try {
            requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_PHOTOS, photos)
                    .add(KEY_STUDIO_ID, Integer.toString(studioId))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_PLACE_ORDER)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }


    /**
     * Deletes an album by id, sending only the album id and the token with no member id. It
     * returns the parsed reply or null.
     */
    public static JSONObject deleteAlbum(String accessToken, int albumId) {
        JSONObject jsonObject = null;

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ALBUM_ID, Integer.toString(albumId))
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .build();


            Request request = new Request.Builder()
                    .url(URL_DELETE_ALBUM)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Removes one photo from one album. Both ints are sent as decimal text, and the token is added
     * last.
     */
    public static JSONObject deleteAlbumPhoto(String accessToken, int photoId, int albumId) {
        JSONObject jsonObject = null;
        // Logs both ids before any network work, so the attempt shows in the log even if the
        // request then fails.
        AppLog.showLogE("JSONPARSER:-", "\tphotoId" + photoId + "\talbumId" + albumId);
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_PHOTO_ID, Integer.toString(photoId))
                    .add(KEY_ALBUM_ID, Integer.toString(albumId))
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .build();


            Request request = new Request.Builder()
                    .url(URL_DELETE_ALBUM_PHOTO)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Deletes a share notification by its id. Failures are logged through getMessage() with no
     * prefix, so an exception without a message reaches the logger as null.
     */
    public static JSONObject deleteNotification(String accessToken, int shareNotificationId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_SHARE_NOTIFICATION_ID, Integer.toString(shareNotificationId))
                    .build();

            Request request = new Request.Builder()
                    .url(URL_DELETE_NOTIFICATION)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Calls the mobile-money deposit endpoint for a member. Only the token and the member id are
     * sent, with no amount field.
     */
    public static JSONObject depositMobileMoney(String accessToken, String memberID) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, memberID)
                    .build();


            Request request = new Request.Builder()
                    .url(URL_DEPOSIT_MOBILE_MONEY)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            // Parses the body, turns the object back into text through string concatenation and
            // logs it; the next statement parses that text again, so the returned object holds the
            // same content as the reply. A body that is not a JSON object already throws at this
            // first parse.
            String jsonObjS = new JSONObject(response.body().string()) + "";

            AppLog.showLogE("DATAS", jsonObjS);
            jsonObject = new JSONObject(jsonObjS);


        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Requests a password reset by e-mail address. It is one of the few calls that send neither a
     * token nor a member id; the e-mail is the only field.
     */
    public static JSONObject forgotPassword(String email) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_EMAIL, email)
                    .build();

            Request request = new Request.Builder()
                    .url(URL_FORGOT_PASSWORD)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Searches albums by name text. The search string is passed as given and escaped by the form
     * encoder, and the offset argument travels under the limit key.
     */
    public static JSONObject getAlbumSearchResult(String accessToken, String searchString, int offset) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_SEARCH_STRING, searchString)
                    .add(KEY_LIMIT, Integer.toString(offset))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_SEARCH_ALBUM)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            String jsonStr = response.body().string();
            jsonObject = new JSONObject(jsonStr);

        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches one page of the album timeline. It builds the same request as
     * getProfileAlbumTimeline with fromProfile 0.
     */
    public static JSONObject getAlbumTimeline(String memberId, String accessToken, int offset) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_LIMIT, String.valueOf(offset))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_GET_ALBUM_TIMELINE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            String jsonObjS = response.body().string();

            jsonObject = new JSONObject(jsonObjS);

        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Lists the studios for a token. Building the request happens outside the try block, so an
     * exception thrown there reaches the caller. Everything after it, runtime exceptions included,
     * is caught, and null is returned.
     */
    public static JSONObject getAllStudioList(String accessToken) {
        JSONObject jsonObject = null;
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody requestBody = new FormEncodingBuilder()
                .add(KEY_ACCESS_TOKEN, accessToken)
                .build();
        Request request = new Request.Builder()
                .url(URL_GET_ALL_STUDIO_LIST)
                .post(requestBody)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();

            String json_string = response.body().string();
            JSONObject jsonObject1 = new JSONObject(json_string);
            // Stores the HTTP status under response_code, so callers can tell, e.g., 200 from 401
            // even though the body was parsed the same way. put replaces any response_code the
            // server already sent.
            jsonObject1.put("response_code", response.code());
            // Copies the object through its text form, which keeps the same keys and values. The
            // method returns this copy on success.
            jsonObject = new JSONObject(jsonObject1.toString());

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Follows the pattern of getAllStudioList for a member's transactions: it adds response_code,
     * logs the object, then copies and returns it. Exceptions thrown while building the request
     * are not caught, and any exception after that yields null.
     */
    public static JSONObject getAllTransaction(String accessToken, String memberId) {
        JSONObject jsonObject = null;
        OkHttpClient okHttpClient = new OkHttpClient();

        RequestBody requestBody = new FormEncodingBuilder()
                .add(KEY_ACCESS_TOKEN, accessToken)
                .add(KEY_MEMBER_ID, memberId)
                .build();
        Request request = new Request.Builder()
                .url(URL_GET_ALL_TRANSACTION)
                .post(requestBody)
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();

            String json_string = response.body().string();
            JSONObject jsonObject1 = new JSONObject(json_string);
            jsonObject1.put("response_code", response.code());
            AppLog.showLogE(TAG, jsonObject1.toString());
            jsonObject = new JSONObject(jsonObject1.toString());

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Fetches the member's cart. This is the only method in the class that changes a client
     * setting, and its failure result differs from the others on I/O errors.
     */
    public static JSONObject getCarts(String accessToken, String memberId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            // Bounds only the time to open the connection, at 5 seconds; reading a slow reply is
            // not limited by this setting.
            okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, memberId)
                    .build();
            Request request = new Request.Builder()
                    .url(URL_GET_CARTS)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (JSONException e) {
            AppLog.showLogE(TAG, "json exce. " + e.getLocalizedMessage());
        } catch (IOException e) {
            // Every IOException, not only a timeout, is turned into the object {"error":"timeout"}
            // instead of null. Callers can therefore tell a network failure from the null that a
            // malformed reply produces.
            AppLog.showLogE(TAG, "io exce. " + e.getLocalizedMessage());
            try {
                // put returns the object it was called on, so the one-key object is returned
                // directly.
                return new JSONObject().put("error", "timeout");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Fetches another member's timeline details as seen by the current member. Both ids are
     * strings passed through unchanged, under current_member_id and contact_member_id instead of
     * member_id.
     */
    public static JSONObject getContactUserDetails(String accessToken, String currentMemberId, String contactMemberId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_CURRENT_MEMBER_ID, currentMemberId)
                    .add(KEY_CONTACT_MEMBER_ID, contactMemberId)
                    .build();
            Request request = new Request.Builder()
                    .url(URL_CONTACT_USER_TIMELINE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches the country list. It sends neither a token nor a member id, and its form holds a
     * single field with no value.
     */
    public static JSONObject getCountries() {
        JSONObject jsonObject = null;
        RequestBody requestBody;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            requestBody = new FormEncodingBuilder().add("post", "")
                    .build();
            Request request = new Request.Builder()
                    .url(URL_GET_COUNTRIES)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            String countryStr = response.body().string();
            // Logs the raw reply before parsing, the same way createAlbum does.
            Log.i(TAG, "Res : " + countryStr);
            jsonObject = new JSONObject(countryStr);

        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Sends a follow or unfollow for an album together with paging fields. followStatus goes out
     * as decimal text and isScroll as "true" or "false". For example, (5, token, 9, 1, true, 20)
     * posts member_id=5, album_id=9, follow_status=1, is_scroll=true and limit=20.
     */
    public static JSONObject getFollowUnfollow(int memberId, String accessToken, int albumId, int followStatus, boolean isScroll, int limit) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_ALBUM_ID, Integer.toString(albumId))
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_FOLLOW_STATUS, String.valueOf(followStatus))
                    .add(KEY_IS_SCROLL, String.valueOf(isScroll))
                    .add(KEY_LIMIT, String.valueOf(limit))
                    .build();

            Request request = new Request.Builder()
                    .url(URL_GET_ALBUM_FOLLOW_STATUS)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            String jsonObjS = response.body().string();
            jsonObject = new JSONObject(jsonObjS);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches one page of the member's own photos. It sends the same three fields as
     * getPhotoTimeline but to a different endpoint.
     */
    public static JSONObject getMyPhotoTimeline(String memberId, String accessToken, int offset) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_LIMIT, String.valueOf(offset))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_GET_MY_PHOTO_TIMELINE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches a page of member notifications. memberId and offset are ints here and are converted
     * with Integer.toString, whereas the timeline methods take memberId as a string.
     */
    public static JSONObject getNotification(int memberId, String accessToken, int offset) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_LIMIT, Integer.toString(offset))
                    .build();

            Request request = new Request.Builder()
                    .url(URL_GET_NOTIFICATION)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();


            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches the member's notification count. The count is whatever the reply's JSON carries;
     * nothing is computed here.
     */
    public static JSONObject getNotificationCount(String accessToken, int memberId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_GET_NOTIFICATION_COUNT)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches the outstanding amount for a member. Callers read the amount from the returned JSON,
     * and the request carries only the token and the member id.
     */
    public static JSONObject getOutstandingAmount(String accessToken, String memberID) {

        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, memberID)
                    .build();


            Request request = new Request.Builder()
                    .url(URL_GET_OUTSTANDING_AMOUNT)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());


        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches one album's details for a viewing member. It sends the album id and the member id as
     * decimal text and the offset under the limit key, like the timeline calls.
     */
    public static JSONObject getPhotoAlbumDetails(int memberId, String accessToken, int albumId, int offset) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_ALBUM_ID, Integer.toString(albumId))
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_LIMIT, String.valueOf(offset))
                    .build();

            Request request = new Request.Builder()
                    .url(URL_GET_ALBUM_DETAILS)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * The only timeline call with no paging field: it posts just the member id and the token.
     */
    public static JSONObject getPhotoAlbumTimeline(String memberId, String accessToken) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .build();

            Request request = new Request.Builder()
                    .url(URL_GET_PHOTO_ALBUM_TIMELINE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches one page of the photo timeline. The offset becomes the limit field, so offset 20
     * posts limit=20.
     */
    public static JSONObject getPhotoTimeline(String memberId, String accessToken, int offset) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_LIMIT, String.valueOf(offset))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_GET_PHOTO_TIMELINE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    //pass 0 if it is album timeline & pass 1 if createdbyme, pass 2 if sharewithme
    public static JSONObject getProfileAlbumTimeline(String memberId, String accessToken, int offset, int fromProfile) {
        // Picks an endpoint from fromProfile and then builds the same three-field request as
        // getAlbumTimeline, returning the parsed reply or null.
        JSONObject jsonObject = null;
        String url = "";
        // For example, 1 selects the created-by-me timeline and 2 the shared-with-me one, while 0,
        // 3 or -1 all fall back to the plain album timeline. The final else means url is never
        // left empty.
        if (fromProfile == 0)

            url = URL_GET_ALBUM_TIMELINE;
        else if (fromProfile == 1)
            url = URL_GET_CREATE_BY_ME_ALBUM_TIMELINE;
        else if (fromProfile == 2)
            url = URL_GET_SHARED_WITH_ME_ALBUM_TIMELINE;
        else
            url = URL_GET_ALBUM_TIMELINE;

        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_LIMIT, String.valueOf(offset))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Loads a member's profile fields from the profile-data endpoint. updateProfileData posts
     * edited values to the matching update endpoint.
     */
    public static JSONObject getProfileData(String accessToken, String memberId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, memberId)
                    .build();


            Request request = new Request.Builder()
                    .url(URL_GET_PROFILE_DATA)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches a page of album-share notifications for a member. The member id and the offset are
     * converted from int to decimal text.
     */
    public static JSONObject getSharedAlbumNotificatoin(String accessToken, int memberId, int offset) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_LIMIT, Integer.toString(offset))
                    .build();

            Request request = new Request.Builder()
                    .url(URL_GET_SHARED_ALBUM_NOTIFICATION)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Pages through a contact's open albums. Unlike the shared variant, it sends only the
     * contact's id and no current member id.
     */
    public static JSONObject getUserScrollOpenAlbumTimeline(String accessToken, String contactMemberId, int limit) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_CONTACT_MEMBER_ID, contactMemberId)
                    .add(KEY_LIMIT, Integer.toString(limit))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_USER_SCROLL_OPEN_ALBUM_TIMELINE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Pages through the shared albums for a pair of members, so both the current member's id and
     * the contact's id are sent along with the limit.
     */
    public static JSONObject getUserScrollSharedAlbumTimeline(String accessToken, String currentMemberId, String contactMemberId, int limit) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_CURRENT_MEMBER_ID, currentMemberId)
                    .add(KEY_CONTACT_MEMBER_ID, contactMemberId)
                    .add(KEY_LIMIT, Integer.toString(limit))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_USER_SCROLL_SHARED_ALBUM_TIMELINE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Signs in with a username and password, using OAuth 2 style fields: grant_type set to
     * password, plus a fixed client id and client secret. The parsed reply is returned as it is,
     * and reading tokens from it is left to callers.
     */
    public static JSONObject loginMember(String username, String password) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_USERNAME, username)
                    .add(KEY_PASSWORD, password)
                    .add(KEY_GRANT_TYPE, "password")
                    .add(KEY_CLIENT_ID, "1")
                    .add(KEY_CLIENT_SECRET, "CLIENT_SECRET_PLACEHOLDER")
                    .build();


            Request request = new Request.Builder()
                    .url(URL_LOGIN)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());


        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Renews a session with a refresh token under the refresh_token grant type. It reuses the
     * fixed client id and secret from loginMember and adds member_id.
     */
    public static JSONObject loginMemberWithRefreshToken(String refreshToken, String memberId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_REFRESH_TOKEN, refreshToken)
                    .add(KEY_GRANT_TYPE, "refresh_token")
                    .add(KEY_CLIENT_ID, "1")
                    .add(KEY_CLIENT_SECRET, "CLIENT_SECRET_PLACEHOLDER")
                    .add(KEY_MEMBER_ID, memberId)
                    .build();


            Request request = new Request.Builder()
                    .url(URL_LOGIN_WITH_REFRESH_TOKEN)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());


        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Submits an activation code for a member, together with the member id and the token, to the
     * verification endpoint. resendVerificationCode requests a new code from a separate endpoint.
     */
    public static JSONObject memberVerify(String activationCode, String memberId, String accessToken) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACTIVATION_CODE, activationCode)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .build();

            Request request = new Request.Builder()
                    .url(URL_MEMBER_VERIFICATION)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();


            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Answers an album-request notification. requestStatus is sent as request_status in decimal
     * text, and the notification id and token go with it.
     */
    public static JSONObject notificationResponse(int requestStatus, String accessToken, int notificationId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_NOTIFICATION_STATUS, Integer.toString(requestStatus))
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_NOTIFICATION_ID, Integer.toString(notificationId))
                    .build();

            Request request = new Request.Builder()
                    .url(URL_NOTIFICATION_RESPONSE)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            String jsonObjS = response.body().string();
            jsonObject = new JSONObject(jsonObjS);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Fetches a page of past orders. Here the paging parameter is named limit and is sent
     * unchanged under the limit key.
     */
    public static JSONObject orderHistory(String accessToken, int memberId, int limit) {

        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_LIMIT, String.valueOf(limit))
                    .build();


            Request request = new Request.Builder()
                    .url(URL_GET_ORDER_HISTORY)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Creates an account. It sends the profile fields along with the same grant type and fixed
     * client credentials as loginMember. countryId is a string and is sent exactly as the caller
     * supplies it.
     */
    public static JSONObject registerMember(String username, String email, String contact,
                                            String countryId, String password) {

        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_USERNAME, username)
                    .add(KEY_EMAIL, email)
                    .add(KEY_CONTACT, contact)
                    .add(KEY_COUNTRY_ID, countryId)
                    .add(KEY_PASSWORD, password)
                    .add(KEY_GRANT_TYPE, "password")
                    .add(KEY_CLIENT_ID, "1")
                    .add(KEY_CLIENT_SECRET, "CLIENT_SECRET_PLACEHOLDER")
                    .build();


            Request request = new Request.Builder()
                    .url(URL_REGISTER)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());


        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Removes one photo from the member's cart by member id and photo id. It sends the same fields
     * as addToCartPhoto except the owner id.
     */
    public static JSONObject removeCartItem(String accessToken, int memberId, int photoId) {
        JSONObject jsonObject = null;

        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_PHOTO_ID, Integer.toString(photoId))
                    .build();

            Request request = new Request.Builder()
                    .url(URL_REMOVE_FROM_CART)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            String jsonObjS = response.body().string();
            jsonObject = new JSONObject(jsonObjS);
        } catch (
                IOException | JSONException e)

        {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }

        return jsonObject;

    }

    /**
     * Asks the server to resend the activation code that memberVerify submits. Only the member id
     * and the token are sent.
     */
    public static JSONObject resendVerificationCode(String memberId, String accessToken) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .build();

            Request request = new Request.Builder()
                    .url(URL_RESEND_VERIFICATION_CODE)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();

            jsonObject = new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Changes a password, sending the old and new values under old_password and new_password along
     * with the token and the member id.
     */
    public static JSONObject resetPassword(String accessToken, String oldPassword, String newPassword, String memberId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_OLD_PASSWORD, oldPassword)
                    .add(KEY_NEW_PASSWORD, newPassword)
                    .add(KEY_MEMBER_ID, memberId)
                    .build();

            Request request = new Request.Builder()
                    .url(URL_RESET_PASSWORD)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();


            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Uploads the contact list as one form field: the Gson JsonObject is serialized with toString,
     * so the server receives JSON text inside a form-encoded body, not a JSON request body. A null
     * contactObj throws NullPointerException, which passes through these catch clauses to the
     * caller.
     */
    public static JSONObject sendAllContacts(JsonObject contactObj, String accessToken, int memberId) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_CONTACTS, contactObj.toString())
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .build();


            Request request = new Request.Builder()
                    .url(URL_SEND_ALL_CONTACT)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Shares an album with the members listed in a Gson JsonObject. The list is sent as JSON text
     * in share_with_member_id, and the sharing member's id and the album id are sent as decimal
     * text.
     */
    public static JSONObject shareAlbumWithContact(String accessToken, int memberId, int albumId, JsonObject shareWithMember) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_SHARE_WITH_CONTACT, shareWithMember.toString())
                    .add(KEY_MEMBER_ID, Integer.toString(memberId))
                    .add(KEY_ALBUM_ID, Integer.toString(albumId))
                    .build();


            Request request = new Request.Builder()
                    .url(URL_SHARE_ALBUM_WITH_CONTACT)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Replaces one photo's caption, identified by photo id. The caption text is form-encoded as
     * given.
     */
    public static JSONObject updatePhotoCaption(String accessToken, int photoId, String photoCaption) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_PHOTO_ID, Integer.toString(photoId))
                    .add(KEY_PHOTO_CAPTION, photoCaption)
                    .build();

            Request request = new Request.Builder()
                    .url(URL_UPDATE_PHOTO_CAPTION)
                    .post(requestBody)
                    .build();

            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());

        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }

        return jsonObject;
    }

    /**
     * Posts name, gender, birth date and location for a member to the updateMember endpoint. The
     * date is a string in whatever format the caller uses, and updateProfileData sends a larger
     * set of fields to another endpoint.
     */
    public static JSONObject updateProfile(String memberId, String name, String gender,
                                           String birthDate, String location, String accessToken) {
        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_NAME, name)
                    .add(KEY_GENDER, gender)
                    .add(KEY_BIRTH_DATE, birthDate)
                    .add(KEY_LOCATION, location)
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .build();

            Request request = new Request.Builder()
                    .url(URL_UPDATE_PROFILE)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            String jsonObjS = response.body().string();

            jsonObject = new JSONObject(jsonObjS);
        } catch (IOException | JSONException e) {
            AppLog.showLogE(TAG, "" + e.getLocalizedMessage());
        }
        return jsonObject;
    }

    /**
     * Posts the full editable profile, including e-mail, contact number and country id, with every
     * value a string passed through unchanged.
     */
    public static JSONObject updateProfileData(String accessToken, String memberId, String name, String email, String contact,
                                               String gender, String birthDate, String location, String countryId) {

        JSONObject jsonObject = null;
        try {
            OkHttpClient okHttpClient = new OkHttpClient();

            RequestBody requestBody = new FormEncodingBuilder()
                    .add(KEY_ACCESS_TOKEN, accessToken)
                    .add(KEY_MEMBER_ID, memberId)
                    .add(KEY_NAME, name)
                    .add(KEY_EMAIL, email)
                    .add(KEY_CONTACT, contact)
                    .add(KEY_GENDER, gender)
                    .add(KEY_BIRTH_DATE, birthDate)
                    .add(KEY_LOCATION, location)
                    .add(KEY_COUNTRY_ID, countryId)
                    .build();


            Request request = new Request.Builder()
                    .url(URL_UPDATE_PROFILE_DATA)
                    .post(requestBody)
                    .build();
            Response response = okHttpClient.newCall(request).execute();
            jsonObject = new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            AppLog.showLogI(TAG, e.getMessage());
        }
        return jsonObject;
    }

    /**
     * Uploads a profile picture as multipart form data, with the member id and the token as text
     * parts. The file part is always labelled image/png and named profile.png, whatever the file's
     * real format. Any failure, a missing file included, is logged and null is returned; the first
     * catch only changes the log prefix.
     */
    public static JSONObject uploadImage(String memberId, String accessToken, String fileUri) {
        try {
            File sourceFile = new File(fileUri);
            // exists() is only logged here; the request is still built and sent when the file is
            // missing.
            Log.d(TAG, "File...::::" + sourceFile
                    + " : " + sourceFile.exists());
            final MediaType pngMediaType = MediaType.parse("image/png");
            RequestBody requestBody = new MultipartBuilder()
                    .type(MultipartBuilder.FORM)
                    .addFormDataPart(KEY_MEMBER_ID, memberId)
                    .addFormDataPart(KEY_ACCESS_TOKEN, accessToken)
                    .addFormDataPart(KEY_FILE, "profile.png", RequestBody.create(pngMediaType, sourceFile))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_UPLOAD_IMAGE)
                    .post(requestBody)
                    .build();

            Response response = new OkHttpClient().newCall(request).execute();
            return new JSONObject(response.body().string());

        } catch (UnknownHostException | UnsupportedEncodingException e) {
            AppLog.showLogE(TAG, "Error: " + e.getLocalizedMessage());
        } catch (Exception e) {
            AppLog.showLogE(TAG, "Other Error: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Uploads several captioned photos to an album in one multipart request. Each list entry whose
     * file exists adds a caption part and an image part named with its index, and the member id,
     * token, album id and image_count are appended afterwards. For example, three entries whose
     * second file is missing send caption0, image0, caption2 and image2, with image_count=2.
     */
    public static JSONObject uploadMultipleAlbumImage(String memberId, String accessToken,
                                                      String albumId, ArrayList<PhotoCaption> filePathList) {

        try {
            MultipartBuilder mpBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

            int fileCount = 0;
            // The size is read once before the loop. A null list throws here, and the broad catch
            // below turns that into a null return.
            int size = filePathList.size();
            for (int i = 0; i < size; i++) {
                PhotoCaption photoCaption = filePathList.get(i);
                String filePath = photoCaption.getPhotoUrl();
                String caption = photoCaption.getPhotoCaption();
                File sourceFile = new File(filePath);
                Log.d(TAG, "File...::::" + sourceFile
                        + " : " + sourceFile.exists());
                // Entries whose file is missing are skipped without any error, so fewer files can
                // be sent than the list holds. An empty list, or one where no file exists, still
                // posts the request with image_count=0.
                if (sourceFile.exists()) {
                    // The media type depends only on the extension. If the FileUtils.getExtension
                    // result ends in "png" the part is image/png; every other file, a gif for
                    // example, is labelled image/jpeg. endsWith is case-sensitive, so a result
                    // ending in "PNG" takes the jpeg branch.
                    MediaType MEDIA_TYPE = FileUtils.getExtension(filePath).endsWith("png") ?
                            MediaType.parse("image/png") : MediaType.parse("image/jpeg");
                    // part names carry the list index, so skipped files leave gaps
                    String key = KEY_IMAGE_CAPTION + String.valueOf(i);
                    mpBuilder.addFormDataPart(key, caption);
                    key = KEY_IMAGE_NAME + String.valueOf(i);
                    mpBuilder.addFormDataPart(key, sourceFile.getName(), RequestBody.create(MEDIA_TYPE, sourceFile));
                    // Counts only the files actually added. This number, not the list size, goes
                    // out as image_count.
                    fileCount++;
                }
            }


            // These text parts are added after the file parts, so they come last in the multipart
            // body.
            RequestBody requestBody = mpBuilder
                    .addFormDataPart(KEY_MEMBER_ID, memberId)
                    .addFormDataPart(KEY_ACCESS_TOKEN, accessToken)
                    .addFormDataPart(KEY_ALBUM_ID, albumId)
                    .addFormDataPart(KEY_IMAGE_COUNT, String.valueOf(fileCount))
                    .build();
            Request request = new Request.Builder()
                    .url(URL_ALBUM_UPLOAD_IMAGE_MULTIPLE)
                    .post(requestBody)
                    .build();

            // Reads the whole reply in one chain and logs it before parsing. A failed request or a
            // reply that is not a JSON object falls into the catches below, and null is returned.
            String responseStr = new OkHttpClient().newCall(request).execute().body().string();
            Log.i(TAG, "responseStr : " + responseStr);
            return new JSONObject(responseStr);

        } catch (UnknownHostException | UnsupportedEncodingException e) {
            AppLog.showLogE(TAG, "Error: " + e.getLocalizedMessage());
        } catch (Exception e) {
            AppLog.showLogE(TAG, "Other Error: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Uploads one captioned photo to an album, using bare caption and image part names and no
     * image_count. If the file does not exist, both the caption and image parts are left out, but
     * the request is still sent with just the member id, token and album id.
     */
    public static JSONObject uploadSingleAlbumImage(String memberId, String accessToken, String albumId, String fileUri, String caption) {

        try {
            MultipartBuilder mpBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);

            File sourceFile = new File(fileUri);
            Log.d(TAG, "File...::::" + sourceFile
                    + " : " + sourceFile.exists());
            if (sourceFile.exists()) {
                String extension = FileUtils.getExtension(fileUri);
                // Uses the same rule as the multiple upload: an extension ending in "png" gives
                // image/png, and anything else, including "PNG", gives image/jpeg.
                MediaType MEDIA_TYPE = extension.endsWith("png") ?
                        MediaType.parse("image/png") : MediaType.parse("image/jpeg");
                String key = KEY_IMAGE_CAPTION;
                mpBuilder.addFormDataPart(key, caption);
                key = KEY_IMAGE_NAME;
                mpBuilder.addFormDataPart(key, sourceFile.getName(), RequestBody.create(MEDIA_TYPE, sourceFile));
            }


            // The identifying text parts follow the optional file parts, so the body keeps the
            // same order as the multiple-image upload.
            RequestBody requestBody = mpBuilder
                    .addFormDataPart(KEY_MEMBER_ID, memberId)
                    .addFormDataPart(KEY_ACCESS_TOKEN, accessToken)
                    .addFormDataPart(KEY_ALBUM_ID, albumId)
                    .build();
            Request request = new Request.Builder()
                    .url(URL_ALBUM_UPLOAD_IMAGE)
                    .post(requestBody)
                    .build();

            // The reply is logged before parsing, and a failed request or a non-JSON body leads to
            // the null return below.
            String responseStr = new OkHttpClient().newCall(request).execute().body().string();
            Log.i(TAG, "responseStr : " + responseStr);
            return new JSONObject(responseStr);

        } catch (UnknownHostException | UnsupportedEncodingException e) {
            AppLog.showLogE(TAG, "Error: " + e.getLocalizedMessage());
        } catch (Exception e) {
            AppLog.showLogE(TAG, "Other Error: " + e.getLocalizedMessage());
        }
        return null;
    }

}
