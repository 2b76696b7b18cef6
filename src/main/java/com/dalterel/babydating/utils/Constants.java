/*
 * Gathers shared numeric and string constants: status and action codes, permission and activity
 * request codes, dialog and list view types, column counts, socket event names and API call tags.
 * As interface fields, all are implicitly public static final. Several groups reuse the same
 * numbers, so a value has a meaning only together with the place where it is used.
 */
package com.dalterel.babydating.utils;

public interface Constants {
    //region Core
    int STATUS_NETWORK_ERROR = 9999;
    int STATUS_FACEBOOK_ERROR = 9998;
    int STATUS_FACEBOOK_ID_ERROR = 1414;
    int STATUS_VERSION_MISMATCH = 100;
    int STATUS_ACCESS_TOKEN_INVALID = 1401;
    int ERROR_CODE_GROUP_BLOCKED = 5417;
    int STATUS_SUCCESS = 0;
    //endregion

    //region Add/Edit Actions
    int ACTION_ADD = 1;
    int ACTION_DELETE = 2;
    int ACTION_UPDATE = 3;
    int ACTION_BOOKMARK = 4;
    int ACTION_UNBOOKMARK = 5;
    //endregion

    //region Discover
    int BANNER_AUTO_SCROLL_DELAY = 3000;
    int BANNER_MAX_NUM = 999;
    //endregion

    //region Permissions
    int ACCESS_COARSE_LOCATION_REQUEST_CODE = 994;
    /**
     * The permission request codes span 993 to 999 with no repeats, well apart from the activity
     * request codes below.
     */
    int ACCESS_FINE_LOCATION_REQUEST_CODE = 995;
    int EXTERNAL_WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 996;
    int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 997;
    int EXTERNAL_STORAGE_BEFORE_CAMERA_PERMISSION_REQUEST_CODE = 998;
    int CAMERA_PERMISSION_REQUEST_CODE = 999;
    int WRITE_CALENDAR_PERMISSION_REQUEST_CODE = 993;
    //endregion

    //region Photo
    int PHOTO_MAX_NUM = 5;
    //endregion

    //region Socket
    String SOCKET_EVENT_ENTER_ROOM = "enterRoom";
    String SOCKET_EVENT_MESSAGE = "message";
    String SOCKET_EVENT_NEW_MESSAGE = "newMessage";
    String SOCKET_EVENT_ERROR = "error";
    String SOCKET_EVENT_ERROR_MESSAGE = "errorMessage";
    String SOCKET_EVENT_LOAD_MESSAGE = "loadMessage";
    /**
     * Each Success event name is its base event name with Success appended.
     */
    String SOCKET_EVENT_LOAD_MESSAGE_SUCCESS = "loadMessageSuccess";
    String SOCKET_EVENT_MESSAGE_SUCCESS = "messageSuccess";
    //endregion

    //region Request Codes
    //活動和位置
    int REQUEST_PICK_IMAGE = 1;
    int REQUEST_CAMERA = 2;
    /**
     * Equal to REQUEST_CAMERA, so a result carrying 2 matches both.
     */
    int REQUEST_VIEW_PHOTO = 2;

    //首頁
    int REQUEST_LOGIN_OR_REGISTER = 1;
    /**
     * REQUEST_LOGIN_OR_REGISTER above shares the value 1 with REQUEST_PICK_IMAGE; from this line
     * on, the codes run from 3 to 22 with no repeats.
     */
    int REQUEST_FILTER_ALL = 3;
    int REQUEST_FILTER_EVENT = 4;
    int REQUEST_FILTER_REQUEST = 5;
    int REQUEST_FILTER_PARENT = 6;
    int REQUEST_CREATE_EVENT = 7;
    int REQUEST_CREATE_REQUEST = 8;
    int REQUEST_CREATE_GROUP = 9;
    int REQUEST_EVENT = 10;
    int REQUEST_REQUEST = 11;
    int REQUEST_PARENT = 12;
    int REQUEST_GROUP = 13;
    int REQUEST_UPDATE_EVENT = 14;
    int REQUEST_PLACE_AUTOCOMPLETE = 15;
    int REQUEST_UPLOAD_AVATAR = 16;
    int REQUEST_UPLOAD_COVER = 17;

    //用戶
    int REQUEST_INTERESTS = 18;
    int REQUEST_AVAILABLE_TIMES = 19;
    int REQUEST_ADD_CHILD = 20;
    int REQUEST_PROFILE_EDIT = 21;

    //社群
    int REQUEST_SHARE = 22;
    //endregion

    //region Show Dialog
    int TYPE_EDIT_EVENT = 1;
    int TYPE_EDIT_REQUEST = 2;
    int TYPE_EDIT_GROUP = 3;

    /**
     * The create types alias the edit types, so one dialog type value serves both creating and
     * editing the same kind.
     */
    int TYPE_CREATE_EVENT = TYPE_EDIT_EVENT;
    int TYPE_CREATE_REQUEST = TYPE_EDIT_REQUEST;
    int TYPE_CREATE_GROUP = TYPE_EDIT_GROUP;

    /**
     * The report types reuse the same values 1 to 3; only users get the extra value 4.
     */
    int TYPE_REPORT_EVENT = TYPE_EDIT_EVENT;
    int TYPE_REPORT_REQUEST = TYPE_EDIT_REQUEST;
    int TYPE_REPORT_GROUP = TYPE_EDIT_GROUP;
    int TYPE_REPORT_USER = 4;

    /**
     * The share types repeat 1 to 3 as literals rather than as aliases, so changing the TYPE_EDIT
     * values does not move them.
     */
    int TYPE_SHARE_EVENT = 1;
    int TYPE_SHARE_REQUEST = 2;
    int TYPE_SHARE_GROUP = 3;
    //endregion

    //region My Group Member
    int TYPE_MEMBER = 1;
    int TYPE_MEMBER_CURRENT = 2;
    /**
     * The member types take the same values 1 to 3 as the dialog types; which set applies depends
     * on where the value is read.
     */
    int TYPE_MEMBER_PENDING = 3;
    //endregion

    //region RecyclerView
    int TYPE_HEADER = 0;
    int TYPE_SECTION = 1;
    int TYPE_ITEM = 3;
    int TYPE_SECTION_TITLE = 2;
    int TYPE_ITEM_INTEREST = 6;
    int TYPE_ITEM_SUB_INTEREST = 7;
    /**
     * Chat item types start at 600, which keeps them clear of the other view types here, which run
     * from 0 to 7.
     */
    int MESSAGE_TYPE_OFFSET = 600;
    int TYPE_ITEM_MY_TEXT = MESSAGE_TYPE_OFFSET;
    int TYPE_ITEM_MY_IMAGE = MESSAGE_TYPE_OFFSET + 1;
    int TYPE_ITEM_OTHER_TEXT = MESSAGE_TYPE_OFFSET + 2;
    /**
     * The offset plus 0 and 1 are the user's own text and image messages, and plus 2 and 3 are
     * those of other users.
     */
    int TYPE_ITEM_OTHER_IMAGE = MESSAGE_TYPE_OFFSET + 3;

    int VISIBLE_THRESHOLD = 4;

    int TYPE_COLUMN_NUM = 2;
    int DAY_COLUMN_NUM = 5;
    int TIME_COLUMN_NUM = 3;
    int GENDER_COLUMN_NUM = 3;
    int PARENT_COLUMN_NUM = 2;
    int KID_COLUMN_NUM = 2;
    int INTEREST_COLUMN_NUM = 3;
    //endregion

    //region API Tag
    String LOGIN_TAG = "Login";
    /**
     * Every tag string in this region is distinct from the others.
     */
    String LOGIN_FACEBOOK_TAG = "LoginFacebook";
    String REGISTER_TAG = "Register";
    String REGISTER_FACEBOOK_TAG = "RegisterFacebook";
    String GET_CONFIG_TAG = "GetConfigApp";
    String FACEBOOK_TAG = "Facebook";
    String GET_ALL_TAG = "GetAll";
    String GET_DISCOVER_TAG = "GetDiscover";
    String GET_ME_TAG = "GetMe";
    String GET_USERS_TAG = "GetUsers";
    String GET_MAP_TAG = "GetMap";
    String GET_EVENTS_TAG = "GetEvents";
    String GET_REQUESTS_TAG = "GetRequests";
    String GET_GROUPS_TAG = "GetGroups";
    String CREATE_EVENT_TAG = "CreateEvent";
    String UPDATE_EVENT_TAG = "EditEvent";
    String DELETE_EVENT_TAG = "DeleteEvent";
    String JOIN_EVENT_TAG = "JoinEvent";
    String CREATE_REQUEST_TAG = "CreateRequest";
    String UPDATE_REQUEST_TAG = "EditRequest";
    String DELETE_REQUEST_TAG = "DeleteRequest";
    String CREATE_GROUP_TAG = "CreateGroup";
    String UPDATE_GROUP_TAG = "UpdateGroup";
    String DELETE_GROUP_TAG = "DeleteGroup";
    String ADD_MEMBER_GROUP_TAG = "AddMemberGroup";
    String REMOVE_MEMBER_GROUP_TAG = "RemoveMemberGroup";
    String JOIN_GROUP_TAG = "JoinGroup";
    String UPDATE_JOIN_EVENT_TAG = "UpdateJoinEvent";
    String EXIT_GROUP_TAG = "ExitGroup";
    String UPDATE_PROFILE_TAG = "UpdateProfile";
    String ADD_KID_TAG = "AddKid";
    String UPDATE_KID_TAG = "UpdateKid";
    String DELETE_KID_TAG = "DeleteKid";
    String BOOKMARKED_EVENT_TAG = "BookmarkEvent";
    String UNBOOKMARK_EVENT_TAG = "UnbookmarkEvent";
    String BOOKMARKED_REQUEST_TAG = "BookmarkRequest";
    String UNBOOKMARK_REQUEST_TAG = "UnbookmarkRequest";
    String GET_FOLLOWINGS_TAG = "GetFollowings";
    String GET_NOTIFICATIONS_TAG = "GetNotifications";
    String FOLLOW_USER_TAG = "FollowUser";
    String UNFOLLOW_USER_TAG = "UnfollowUser";
    String GET_TOTAL_UNREAD_COUNT_TAG = "GetTotalUnreadCount";
    String GET_BOOKMARKED_EVENTS_TAG = "GetBookmarkedEvents";
    String GET_BOOKMARKED_REQUESTS_TAG = "GetBookmarkedRequests";
    String SHARE_EVENT_TAG = "ShareEvent";
    String SHARE_REQUEST_TAG = "ShareRequest";
    String SHARE_GROUP_TAG = "ShareGroup";
    String REPORT_USER_TAG = "ReportUser";
    String REPORT_EVENT_TAG = "ReportEvent";
    String REPORT_REQUEST_TAG = "ReportRequest";
    String REPORT_GROUP_TAG = "ReportGroup";
    String LOGOUT_TAG = "Logout";
    String CHANGE_PASSWORD_TAG = "ChangePassword";
    String UPDATE_PUSH_TOKEN_TAG = "UpdatePushToken";
    String FORGOT_PASSWORD_TAG = "ForgotPassword";
    String RESEND_VERIFY_EMAIL_TAG = "ResendVerifyEmail";
    //endregion
}
