/*
 * Holds the relative request paths and tag words used by the SDK, as implicitly public static
 * final strings, adding to whatever the inherited ApiPaths interface declares. None of the paths
 * starts with a slash, so they are meant to be joined onto a base address. Paths sharing a first
 * segment form families: login, bind and unbind per sign-in provider, submit and callback per
 * store, and pages inside the platform HTML files. The *_TAG values are single words with no
 * slash, so they are a separate kind of value from the paths.
 */
package com.lanrato.riversdk.globalconstant;

import com.lanrato.riversdk.core.constant.ApiPaths;

public interface ApiPath extends ApiPaths {
    String COLLECT_TOKEN_PATH = "game_message/collect_token";
    /**
     * Tag values are bare words, some starting with a digit (see GAMES37_TAG), so code using them
     * cannot treat them as path segments with extra structure.
     */
    String GCOLLECTDATA_TAG = "gcollectdata";
    String EXECUTE_PATH = "river_sdk/execute";
    String GCOLLECT_TAG = "gcollect";
    /**
     * Sign-in providers share one pattern, provider/sdk_login, provider/sdk_bind and
     * provider/sdk_unbind, except hw_login, where the provider segment itself carries the suffix.
     */
    String LINE_LOGIN_PATH = "line/sdk_login";
    String GPASSPORT_TAG = "gpassport";
    String DMM_EMULATOR_LOGIN_PATH = "dmm_emulator_login/emulator_login";
    String IS_MOBILE_OPEN_PATH = "isMobileOpen2";
    String GOOGLE_UNBIND_PATH = "google/sdk_unbind";
    /**
     * The text after "#/" is a URL fragment, which a browser keeps on the client and never sends
     * in the HTTP request, so these entries name routes inside one HTML page rather than separate
     * server paths.
     */
    String FIND_PWD_PATH = "platform/passport.html#/findPwd";
    String HARDWARE_REPORT_PATH = "hardware/report";
    String INSTALL_SERVICE_PATH = "platform/passport.html#/installService";
    String PASSPORT_HOME_PATH = "platform/passport.html#/home";
    String AUTO_LOGIN_PATH = "auto_login_v2/sdk_login";
    String TWITTER_UNBIND_PATH = "twitter/sdk_unbind";
    String VGM_TAG = "vgm";

    /**
     * Store payments come in submit and callback pairs; google_play also has submitAsync and
     * callbackAsync, while one_store's callback ends in "_v5" and the others end plainly in
     * "callback".
     */
    String GOOGLE_PLAY_SUBMIT_PATH = "google_play/submit";
    String VK_BIND_PATH = "vk/sdk_bind";
    String FACEBOOK_BIND_PATH = "facebook/sdk_bind";
    String FACEBOOK_UNBIND_PATH = "facebook/sdk_unbind";
    String GOOGLE_BIND_PATH = "google/sdk_bind";
    String ADD_SERVER_PATH = "add_server";
    String NAVER_LOGIN_PATH = "naver/sdk_login";
    String TWITTER_LOGIN_PATH = "twitter/sdk_login";
    /**
     * Unlike the other entries, this value names a file with an extension rather than a
     * directory-style route.
     */
    String PS_GIF_PATH = "ps.gif";
    String GOOGLE_PLAY_SUBMIT_ASYNC_PATH = "google_play/submitAsync";
    String OPEN_TIMES_PATH = "game_message/open_times";
    String GFBAPPS_TAG = "gfbapps";
    String GOOGLE_LOGIN_PATH = "google/sdk_login";
    String DIR_LOGIN_PATH = "login/dirLogin";
    String MIGRATE_CODE_PATH = "migrate_code";
    String NAVER_BIND_PATH = "naver/sdk_bind";
    String VK_LOGIN_PATH = "vk/sdk_login";
    String GOOGLE_PLAY_CALLBACK_PATH = "google_play/callback";
    String WEBVIEW_OP_PULL_PATH = "webview_op/pull";
    String GOOGLE_PLAY_CALLBACK_ASYNC_PATH = "google_play/callbackAsync";
    String SDK_REGISTER_PATH = "register/sdk_register";
    String SDK_LOGIN_PATH = "login/sdk_login";
    String LINE_BIND_PATH = "line/sdk_bind";
    String LINE_UNBIND_PATH = "line/sdk_unbind";
    String ONE_STORE_SUBMIT_PATH = "one_store/submit";
    String HMS_SUBMIT_PATH = "hms/submit";
    String FACEBOOK_LOGIN_PATH = "facebook/sdk_login";
    String ONE_STORE_CALLBACK_PATH = "one_store/callback_v5";
    String NAVER_UNBIND_PATH = "naver/sdk_unbind";
    String GSUPPORT_TAG = "gsupport";
    String SERVICE_PATH = "service";
    String STARTUP_LOGIN_PATH = "startup_login_cv";
    String TWITTER_BIND_PATH = "twitter/sdk_bind";
    String DMM_RECIBO_SUBMIT_PATH = "dmm_recibo/submit";
    String GABRES_TAG = "gabres";
    String HMS_CALLBACK_PATH = "hms/callback";
    String GSTORE_TAG = "gstore";
    String STORE_SELECT_PATH = "platform/store.html#/select";
    String DMM_RECIBO_CALLBACK_PATH = "dmm_recibo/callback";
    String GAMES37_TAG = "37games";
    String STORE_PAY_PATH = "platform/store.html#/pay";
    String REGIST_PROFILE_PATH = "platform/passport.html#/registProfile";
    String CREATE_CHARACTER_PATH = "create_character";
    String CHECK_TCA_PATH = "sdkInit/checkTca";
    String SUPPORT_MYLIST_PATH = "platform/support.html#/mylist";
    /**
     * The constant name and its value are spelled differently; only the value is sent, so renaming
     * the constant changes nothing on the wire.
     */
    String PRIVACY_PATH = "privicy";
    String OLGAMEVN_TAG = "olgamevn";
    String GEVENTSAPI_TAG = "geventsapi";
    String SUPERGAMESKY_TAG = "supergamesky";
    /**
     * Ends in "#/" with an empty route, so it opens the terms page at its root fragment.
     */
    String TERMS_PATH = "platform/terms.html#/";
    String VN_HTML_PATH = "vn.html";
    String SERVICE_PRIVACY_SERVICE_PATH = "center/servicePrivicy/service";
    String SUPERFASTGAME_TAG = "superfastgame";
    String SERVICE_PRIVACY_PRIVACY_PATH = "center/servicePrivicy/privicy";
    String GAME_BUTTON_CLICK_CALLBACK_PATH = "gameButton/clickCallback";
    String INSTALL_INFO_PATH = "install_info";
    String DIRECT_LOGIN_PATH = "direct_login";
    String HW_LOGIN_PATH = "hw_login/sdk_login";
    String HW_UNBIND_PATH = "hw_login/sdk_unbind";
    String GAME_VERIFY_PATH = "game_verify";
    String HW_BIND_PATH = "hw_login/sdk_bind";
    String GAME_BUTTON_LIST_PATH = "gameButton/buttonList";
}
