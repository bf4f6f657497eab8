/*
 * Holds the string keys and integer codes the app uses with its server and its stored data: result
 * flags, server status codes, JSON field names, table and column names, screen names and OAuth
 * request values. Every member is a public static final field with a literal value, so the Java
 * compiler inlines each one into the classes that read it. A changed value only takes effect in
 * those classes after they are recompiled. Many constants in different groups share a string, such
 * as "id", "name", "status" or "photos", but each is a separate field, so editing one group's key
 * leaves the others untouched.
 */
package com.obdaren.variable;

/**
 * Has no instance state and no methods; members are read through the class name, as in
 * Fields.MEMBER_ID.
 */
public class Fields {
	
	//Server Error codes returned 
	public static final int FLAG_INVALID_ACCOUNT = -2;
	/**
	 * The FLAG_ values form one code set for the outcome of a server call: negative values and 0
	 * name error cases, 1 is success, 3 is a pending transaction and 400 is a validation error.
	 */
	public static final int FLAG_ERROR_REFRESH_TOKEN = -1;
	/**
	 * Zero is also the default value of an unassigned int field or array slot in Java, so a result
	 * that is never set reads as FLAG_ERROR_OTHER rather than as success.
	 */
	public static final int FLAG_ERROR_OTHER = 0;
	public final static int FLAG_SUCCESS = 1;
	public static final int FLAG_DUPLICATE_TRANSACTION = -8;
	public static final int FLAG_TRANSACTION_PENDING = 3;
	/**
	 * Sits far outside the other flags' range, so a check such as flag < 1 for errors would miss
	 * it; it has to be tested by equality.
	 */
	public static final int FLAG_ERROR_VALIDATION = 400;
	public static final int FLAG_CONNECTION_TIMEOUT = -11;

	/**
	 * The JSON_RESPONSE_STATUS_CODE_ values are a second scheme that does not line up with the
	 * flags: success is 0 here but FLAG_SUCCESS is 1, and pending is 1 here but
	 * FLAG_TRANSACTION_PENDING is 3. A raw status code of 1 therefore means pending, not success,
	 * and must be mapped before it is compared with a flag. Only duplicate transaction (-8) and
	 * invalid account (-2) carry the same number in both sets.
	 */
	public static final int JSON_RESPONSE_STATUS_CODE_DUPLICATE_TRANSACTION = -8;
	public static final int JSON_RESPONSE_STATUS_CODE_PENDING = 1;
	public static final int JSON_RESPONSE_STATUS_CODE_SUCCESS = 0;
	public static final int JSON_RESPONSE_STATUS_CODE_INVALID_ACCOUNT = -2;

    /**
     * Holds the same string as JSON_RESULT further down, so either constant reads the same key.
     */
    public static final String RESULT = "result";
	
	/**
	 * String.equals is case-sensitive, so a stored screen name must match these lowercase values
	 * exactly; "Profile" does not equal PROFILE_SCREEN.
	 */
	public final static String IMAGE_UPLOAD_SCREEN = "image_upload";
	public final static String VERIFICATION_SCREEN = "verification";
	public final static String PROFILE_SCREEN = "profile";
	public final static String FINISH_SCREEN = "finished";
	public final static String CURRENT_SCREEN = "current_screen";
	
	public final static String ERROR_ACCESS_DENIED = "access_denied";

	// Member Table Field
	public final static String TABLE_MEMBER = "member";
	public final static String MEMBER_ID = "id";
	public final static String MEMBER_USERNAME = "username";
	public final static String MEMBER_NAME = "name";
	public final static String MEMBER_EMAIL = "email";
	public final static String MEMBER_CONTACT = "contact_no";
	public final static String MEMBER_LOCATION = "location";
	/**
	 * These four keys carry the field names of an OAuth 2.0 token response. MEMBER_REFRESH_TOKEN
	 * holds the same string as GRANT_TYPE_REFRESH_TOKEN, used once as a field name and once as a
	 * grant type value.
	 */
	public final static String MEMBER_EXPIRES_IN = "expires_in";
	public final static String MEMBER_REFRESH_TOKEN = "refresh_token";
	public final static String MEMBER_ACCESS_TOKEN = "access_token";
	public final static String MEMBER_TOKEN_TYPE = "token_type";
	public final static String MEMBER_GENDER = "gender";
	public final static String MEMBER_VERIFICATION_STATUS = "verification_status";
	public final static String MEMBER_STATUS = "status";
	public final static String MEMBER_IMAGE = "image";
	public final static String MEMBER_BIRTH_DATE = "birth_date";
	public final static String MEMBER_COUNTRY_ID = "country_id";
	public final static String MEMBER_COUNTRY = "country_name";
	public final static String MEMBER_COUNTRY_CODE = "country_code";
	public final static String MEMBER_USER_ID = "user_id";

	// Contacts Table Field
	public final static String TABLE_CONTACT_DEMO_TABLE_NAME = "contacts";
	/**
	 * The contacts key column is "_id" rather than the "id" used by the member, photo and album
	 * keys, so code reading ids from more than one table has to pick the matching constant.
	 */
	public final static String CONTACT_DEMO_COL_ID = "_id";
	public final static String CONTACT_DEMO_COL_CONTACT_ID = "contact_id";
	public final static String CONTACT_DEMO_COL_MEMBER_ID = "member_id";
	public final static String CONTACT_DEMO_COL_NAME = "name";
	public final static String CONTACT_DEMO_COL_CONTACT_DATA_VERSION = "data_version";
	public final static String CONTACT_DEMO_COL_CONTACT_TYPE = "type";
	public final static String CONTACT_DEMO_COL_UPDATE_TIME = "update_time";
	public final static String CONTACT_DEMO_COL_STATUS = "status";
	public final static String CONTACT_DEMO_COL_IS_CHECKED = "is_checked";
	public final static String CONTACT_DEMO_COL_PHOTO = "photo";
	public final static String CONTACT_DEMO_COL_NUMBER = "number";

	/**
	 * Both strings are OAuth 2.0 grant_type values: "password" exchanges a username and password
	 * for tokens, and "refresh_token" trades a refresh token for a new access token.
	 */
	public static final String GRANT_TYPE_PASSWORD = "password";
	public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

	public static final String CLIENT_ID = "YOUR_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	// Json response fields
	public final static String JSON_DATA = "data";
	public final static String JSON_ERROR = "error";
	public final static String JSON_MESSAGE = "message";
	public final static String JSON_VALIDATION_ERROR = "validation_error";
	public final static String JSON_CONNECTION_TIMEOUT = "timeout";
	public final static String JSON_PASSWORD_WRONG = "pass_not_match_error";
	public final static String JSON_SUCCESS = "success";

	/**
	 * Together with JSON_ERROR this matches the error and error_description fields of an OAuth 2.0
	 * error response, and ERROR_ACCESS_DENIED holds one of that standard's error codes.
	 */
	public final static String JSON_ERROR_DESC = "error_description";
	public final static String JSON_USER_DETAIL = "user_detail";
	
	//Photo Table Fields
	public final static String TABLE_PHOTO = "photo";

	public static final String PHOTO_ID = "id";
	public static final String PHOTO_ALBUM_ID = "album_id";
	public static final String PHOTO_CAPTION = "caption";
	public static final String PHOTO_STATUS = "status";
	public static final String PHOTO_OWNER_NAME = "owner_name";
	public static final String PHOTO_ALBUM_NAME = "album_name";
	public static final String PHOTO_LINK = "link";
	public static final String PHOTO_MOBILE_VIEWS = "mobile_views";
	public static final String PHOTO_OWNER_ID = "owner_id";
	public static final String PHOTO_DATE_TIME = "datetime";
	/**
	 * The created and updated keys are spelled "create_at" and "update_at", and a JSON lookup by
	 * these constants matches only those exact strings; ALBUM_CREATED_AT and ALBUM_UPDATED_AT use
	 * the same spelling.
	 */
	public static final String PHOTO_CREATED_AT = "create_at";
	public static final String PHOTO_UPDATED_AT = "update_at";
	public static final String PHOTO_PRICE = "price";
	public static final String PHOTO_CART_STATUS = "cart_status";

    /**
     * The JSON key and the intent key both read "studio_id", but they are separate constants, so
     * changing one does not rename the other.
     */
    public static final String JSON_CART_STUDIO_ID = "studio_id";
    public static final String INTENT_STUDIO_ID = "studio_id";
	
	public static final String PHOTO_OWNER = "owner";
	public static final String PHOTO_OWNER_IMAGE = "owner_image";
	
	public static final String PHOTO_TYPE = "type";
	
	//Album Table Fields
	public final static String TABLE_ALBUM = "album";

	public static final String ALBUM_ID = "id";
	public static final String ALBUM_NAME = "name";
	public static final String ALBUM_DESCRIPTION = "description";
	public static final String ALBUM_PLACE = "place";
	public static final String ALBUM_CITY = "city";
	public static final String ALBUM_COUNTRY = "country";
	public static final String ALBUM_LINK = "link";
	public static final String ALBUM_CODE = "code";
	public static final String ALBUM_PERMISSION = "permission";
	public static final String ALBUM_STATUS = "status";
	public static final String ALBUM_COUNT_FOLLOWERS = "count_followers";
	public static final String ALBUM_COUNT_PHOTOS = "count_photos";
	public static final String ALBUM_VIEWS = "album_views";
	public static final String ALBUM_DATE_TIME = "datetime";
	public static final String ALBUM_CREATED_AT = "create_at";
	public static final String ALBUM_UPDATED_AT = "update_at";
	public static final String ALBUM_PRICE = "price";
	public static final String ALBUM_IS_PRIVATE = "is_private";
	public static final String ALBUM_OWNER_NAME = "owner_name";
	public static final String ALBUM_SUBSCRIPTION_METHOD = "subscription_method";
	public static final String ALBUM_MEDIA_WATERMARK = "media_watermark";
	/**
	 * Holds the same values as PHOTO_OWNER and PHOTO_OWNER_IMAGE, so photo and album objects are
	 * read with identical owner keys.
	 */
	public static final String ALBUM_OWNER = "owner";
	public static final String ALBUM_OWNER_IMAGE = "owner_image";

	public static final String JSON_FOLLOW_STATUS = "follow_status";

    public static final String JSON_REQUESTED_NOTIFICATION = "request_notification";
	public static final String JSON_SHARED_NOTIFICATION = "share_notification";

	public static final String NOTIFICATION_ID = "notification_id";
	public static final String NOTIFICATION_REQUESTER_NAME = "requester_name";
	public static final String NOTIFICATION_ALBUM_NAME = "album_name";
	public static final String NOTIFICATION_REQUESTER_IMAGE = "requester_image";
	public static final String NOTIFICATION_TIME = "notification_time";

	/**
	 * Share notifications reuse "album_id" and "album_name", the same strings as PHOTO_ALBUM_ID
	 * and NOTIFICATION_ALBUM_NAME, while their id and time keys carry a share_ prefix that keeps
	 * them apart from the request notification keys.
	 */
	public static final String SHARE_NOTIFICATION_ID = "share_notification_id";
	public static final String SHARE_NOTIFICATION_ALBUM_ID = "album_id";
	public static final String SHARE_NOTIFICATION_ALBUM_NAME = "album_name";
	public static final String SHARE_NOTIFICATION_SHARE_BY_NAME = "share_by_name";
	public static final String SHARE_NOTIFICATION_SHARE_BY_IMAGE = "share_by_image";
	public static final String SHARE_NOTIFICATION_TIME = "share_notification_time";

	public final static String JSON_MEMBER_NAME = "member_name";
	public final static String JSON_MEMBER_IMAGE = "member_image";

	// Album Full details
	public final static String JSON_ALBUM = "album";
	public final static String JSON_SHARED_ALBUM = "shared_album";
	public final static String JSON_OPEN_ALBUM = "open_album";
	public final static String JSON_RESULT = "result";

	//company webdata
	public final static String COMPANY_ID = "id";
	public final static String COMPANY_NAME = "name";
	public final static String COMPANY_ADDRESS = "address";
	public final static String COMPANY_CITY = "city";
	public final static String COMPANY_STATE = "state";
	public final static String COMPANY_COUNTRY = "country";
	public final static String COMPANY_PIN_CODE = "pincode";
	public final static String COMPANY_PHONE = "phone";
	public final static String COMPANY_MOBILE = "mobile";
	public final static String COMPANY_EMAIL = "email";
	public final static String COMPANY_WEBSITE = "website";
	public final static String COMPANY_LOGO = "logo";
	
	
	public final static String TABLE_COMPANY = "company";
	
	
	//country list
	public final static String COUNTRY_ID = "id";
	public final static String COUNTRY_NAME = "name";
	/**
	 * The country code is "code" here but "country_code" in MEMBER_COUNTRY_CODE, and "tele_code"
	 * is a separate key again.
	 */
	public final static String COUNTRY_CODE= "code";
	public final static String COUNTRY_TELE_CODE= "tele_code";
	
	
	
	
	public final static String JSON_COMMON_URL = "url";
	
	/**
	 * These response keys are capitalised, unlike the lowercase keys elsewhere; JSON names are
	 * case-sensitive, so "Status" and the "status" of MEMBER_STATUS are different fields.
	 */
	public final static String JSON_RESPONSE_STATUS = "Status";
	public final static String JSON_RESPONSE_STATUS_CODE = "StatusCode";
	public final static String JSON_RESPONSE_STATUS_MESSAGE = "StatusMessage";
	public final static String JSON_RESPONSE_TRANSACTION_STATUS = "TransactionStatus";

	/**
	 * The status values are uppercase and String.equals is case-sensitive, so a reply of "Pending"
	 * would not match JSON_RESPONSE_TRANSACTION_STATUS_PENDING, though equalsIgnoreCase would.
	 */
	public final static String JSON_RESPONSE_TRANSACTION_STATUS_PENDING = "PENDING";
	public final static String JSON_RESPONSE_TRANSACTION_STATUS_SUCCEEDED = "SUCCEEDED";
	public final static String JSON_RESPONSE_STATUS_OK = "OK";
	public final static String JSON_RESPONSE_STATUS_ERROR = "ERROR";
	
	public final static String JSON_RESPONSE_MESSAGE_HEADING = "message_heading";
	public final static String JSON_RESPONSE_CUSTOM_MESSAGE = "custom_message";
	
	public final static String JSON_AMOUNT = "amount";
	public final static String JSON_IS_OWNER = "is_owner";
	
	/**
	 * Written without an underscore, unlike CART_COUNT and most other keys, so it must be matched
	 * as "cartphoto".
	 */
	public final static String CART_PHOTO= "cartphoto";
	public final static String CART_COUNT = "cart_count";

	public final static String CART_ID = "id";
    public final static String CART_MEMBER_ID = "member_id";
    public final static String CART_MEDIA_ID = "media_id";
    public final static String CART_MEDIA_PRICE = "price";
    public final static String CART_MEDIA_LINK = "link";
    public final static String CART_MEDIA_CAPTION = "caption";
	/**
	 * Holds "amount", as do JSON_AMOUNT and ORDER_HISTORY_AMOUNT; the three are independent fields
	 * with equal values.
	 */
	public static final String INTENT_AMOUNT = "amount";

	public final static String TABLE_ORDER_HISTORY = "order_history";

    public static final String ORDER_HISTORY_ORDER_ID = "order_id";
    public static final String ORDER_HISTORY_MEMBER_ID = "member_id";
    public static final String ORDER_HISTORY_AMOUNT = "amount";
    public static final String ORDER_HISTORY_PAYMENT_STATUS = "payment_status";
    public static final String ORDER_HISTORY_ORDER_STATUS = "order_status";
    public static final String ORDER_HISTORY_NARRATIVE = "narrative";
    public static final String ORDER_HISTORY_TRANSACTION_ID = "transaction_id";
    public static final String ORDER_HISTORY_DATE = "date";

	/**
	 * Resolves to "photos", the same string as ORDER_HISTORY_PHOTOS, so cart and order history
	 * data use one key for their photo lists.
	 */
	public static final String JSON_CART_PHOTOS = "photos";

    public static final String ORDER_HISTORY_PHOTOS = "photos";

	public static final String JSON_LIMIT = "limit";


    public static final String ORDER_HISTORY_MEDIA_ID = "media_id";
    public static final String ORDER_HISTORY_MEDIA_PRICE = "price";
    public static final String ORDER_HISTORY_MEDIA_CAPTION= "caption";
    public static final String ORDER_HISTORY_MEDIA_LINK = "link";

    /**
     * The album name inside an order history entry is keyed "name", not the "album_name" used by
     * PHOTO_ALBUM_NAME and the notification keys.
     */
    public static final String ORDER_HISTORY_ALBUM_NAME = "name";
}
