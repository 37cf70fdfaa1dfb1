/*
 * Runs a portrait-only social screen where the signed-in user sees their avatar and name, invites
 * friends, browses the reward center and reward records, claims share rewards and, when the server
 * turns it on, sends and receives gifts with friends. Startup is a chain: the intent bundles build
 * a request wrapper and a presenter, and the presenter's init merges its result into
 * mParamsBundle. Only then are the server info, the share content and the red-point status
 * requested. mParamsBundle goes with every call on the request wrapper and also carries the server
 * time offset. The side list chooses which of four lazily built child views fills the content
 * frame, and each failed request shows a toast.
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.CallbackHandler;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.social.view.InviteFriendView;
import com.lanrato.riversdk.core.facebook.social.view.MyRewardView;
import com.lanrato.riversdk.core.facebook.social.view.PresentView;
import com.lanrato.riversdk.core.facebook.social.view.RewardCenterView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemListView;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.model.SocialRewardItem;
import com.lanrato.riversdk.model.SocialRewardRecord;
import com.lanrato.riversdk.model.SocialShareContent;
import com.lanrato.riversdk.model.SocialInfo;
import com.lanrato.riversdk.model.SocialItemParams;
import com.lanrato.riversdk.model.SocialFriend;
import com.lanrato.riversdk.presenter.FacebookSocialPresenter;
import com.lanrato.riversdk.request.FacebookSocialRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to both the header buttons (onClick) and the side list (onItemClick), and sends both
 * kinds of click through showContentView or the share and like helpers.
 */
public class FacebookSocialActivity extends BaseActivity implements View.OnClickListener, SocialItemListView.OnItemClickCallback {
    public static final String TAG = FacebookSocialActivity.class.getSimpleName();

    // 子视图TAG，点击LISTVIEW以后的显示的item标签
    public static final String INVITE_FRIEND = "INVITE_FRIEND";
    /**
     * These tags label the side-list items and the child views alike, so the tag a list click
     * returns selects the branch in showContentView.
     */
    public static final String REWARD_CENTER = "REWARD_CENTER";
    public static final String MY_REWARD = "MY_REWARD";
    public static final String PRESENT_GIFT = "PRESENT_GIFT";

    // 接收信息的key
    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";
    /**
     * Keys of the two intent extras read in init: the request bundle builds both mRequestUtil and
     * mPresenter, and the params bundle becomes mParamsBundle.
     */
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";

    /**
     * Each view is found by resource name through ResourceUtils in initView, so these stay null
     * until initView has run.
     */
    private ImageView mIvClose, mIvQuestion, mIvUserAvatar, mIvFBLike, mIvFBShare, mIvLineShare;
    private TextView mTvUsername, mTvInviteInfo;
    private SocialItemListView mLvSocialItem;
    private FrameLayout mFlContentArea;
    /**
     * Set true when the LINE app accepts a share; onResume reads it and resets it, so a completed
     * LINE share is reported to the server once when the user comes back.
     */
    private boolean mLineShareStatus = false;

    private FacebookSocialPresenter mPresenter;//请求控制器
    /**
     * Server seconds minus local seconds; for example, a server value of 1000 and a local value of
     * 990 give 10.
     */
    private long mDifferenceTime = 0;//系统时间与服务器时间的差值
    /**
     * Later callbacks write into this same bundle (the presenter result and the "difference" key),
     * and every wrapper request reads it.
     */
    private Bundle mParamsBundle;//传递给子视图的相关参数
    private FacebookSocialRequest mRequestUtil;//请求包装体

    private List<SocialItemParams> mItemViewParams;//列表子视图的关键数据
    /**
     * The four lists are kept as fixed objects and only refilled with clear/addAll, so any view
     * built with one of them keeps pointing at the current contents.
     */
    private List<SocialFriend> mInviteFriendList = new ArrayList<>();
    private List<SocialRewardItem> mRewardItemList = new ArrayList<>();
    private List<SocialRewardRecord> mRewardRecordItemList = new ArrayList<>();
    private List<SocialFriend> mPresentFriendList = new ArrayList<>();
    /**
     * Keyed by friend id and filled from the full friend list, so mergeList can still find names
     * and avatars after mPresentFriendList has been narrowed to the senders.
     */
    private HashMap<String, SocialFriend> mPresentFriendMap = new HashMap<>();//用来优化处理数据

    /**
     * Null until the server init succeeds; showContentView and onClick check it before using share
     * status, invite text or question text.
     */
    private SocialInfo mSocialInfo;//社交活动信息
    private SocialShareContent mFBContent;//FB分享信息
    private SocialShareContent mLineContent;//LINE分享信息
    private InviteFriendView mInviteView;//邀请好友视图
    private RewardCenterView mRewardCenterView;//奖励中心视图
    private PresentView mPresentView;//好友赠送视图
    private MyRewardView mMyRewardView;//我的奖励视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is looked up by name at runtime instead of through a generated R id.
        setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_main_activity"));

        // initView must run first because the init callbacks write into mIvUserAvatar and
        // mTvUsername.
        initView();
        init(this);
    }

    @Override
    protected void setScreenOrientation(int screen) {
        // Ignores the requested value and always asks the base class for portrait.
        super.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    private void initView() {
        mIvClose = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_close"));
        mIvQuestion = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_question"));
        mIvUserAvatar = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_user_avtar"));
        mIvFBLike = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_fb_like"));
        mTvUsername = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_username"));
        mTvInviteInfo = (TextView) findViewById(ResourceUtils.getResourceId(this, "tv_invited_info"));
        mLvSocialItem = (SocialItemListView) findViewById(ResourceUtils.getResourceId(this, "lv_social_item"));
        mIvFBShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_facebook_share"));
        mIvLineShare = (ImageView) findViewById(ResourceUtils.getResourceId(this, "iv_line_share"));
        mFlContentArea = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "fl_content_area"));

        mIvClose.setOnClickListener(this);
        mIvQuestion.setOnClickListener(this);
        mIvFBLike.setOnClickListener(this);
        mIvFBShare.setOnClickListener(this);
        mIvLineShare.setOnClickListener(this);

        // Building the side list here means its first item is selected before any server data
        // arrives.
        initSocialListView();
    }

    private void init(final Activity activity) {
        Intent intent = activity.getIntent();
        Bundle requestBundle = intent.getBundleExtra(REQUEST_BUNDLE);
        // This bundle object is shared from here on; the timestamp and presenter callbacks add
        // keys to it.
        mParamsBundle = intent.getBundleExtra(PARAMS_BUNDLE);
        mRequestUtil = new FacebookSocialRequest(requestBundle);

        // Sent before the presenter starts, and its result only lands in mParamsBundle, so nothing
        // else waits on it.
        requestServerGetTimestamp(activity);

        mPresenter = new FacebookSocialPresenter(requestBundle);
        mPresenter.init(this, new ResultCallback<Bundle>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onSuccess(int code, Bundle bundle) {
                // Merges before handleInitCallback so that its reads of "picture" and "name" find
                // the presenter's values.
                mParamsBundle.putAll(bundle);
                handleInitCallback();
            }
        });

    }

    private void initSocialListView() {
        // Only these three items are fixed; the gift item is appended later by showPresentItem
        // when the server reports the function exists.
        SocialItemParams itemInvite = new SocialItemParams(INVITE_FRIEND, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend");
        SocialItemParams itemReward = new SocialItemParams(REWARD_CENTER, "i1_sdk_fb_social_awards_pic", "i1_sdk_fb_social_reward_center");
        SocialItemParams itemMyReward = new SocialItemParams(MY_REWARD, "i1_sdk_fb_social_myself_pic", "i1_sdk_fb_social_reward");

        mItemViewParams = new ArrayList<>();
        mItemViewParams.add(itemInvite);
        mItemViewParams.add(itemReward);
        mItemViewParams.add(itemMyReward);

        mLvSocialItem.init(mItemViewParams);
        mLvSocialItem.setOnItemClickCallback(this);

        // Only highlights the invite item; its content view is shown by handleServerInitCallback
        // once mSocialInfo exists.
        mLvSocialItem.selectItem(INVITE_FRIEND);
    }

    private void requestServerGetTimestamp(final Activity activity) {
        mRequestUtil.requestTimestamp(activity, mParamsBundle, new ResultCallback<Long>() {

            @Override
            public void onSuccess(int code, Long result) {
                // Local time in whole seconds, so the server result is compared in the same unit.
                long currentTime = System.currentTimeMillis() / 1000;
                mDifferenceTime = result - currentTime;
                // Stored under "difference" so the child views that receive mParamsBundle can
                // correct local time to server time.
                mParamsBundle.putLong("difference", mDifferenceTime);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void requestServerInit(final Activity activity) {
        mRequestUtil.requestSocialInfo(activity, mParamsBundle, new ResultCallback<SocialInfo>() {

            @Override
            public void onSuccess(int code, SocialInfo result) {
                handleServerInitCallback(result);

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void requestServerGetShareContent(final Activity activity) {
        mRequestUtil.requestShareContent(activity, mParamsBundle, new ResultCallback<SocialShareContent[]>() {

            @Override
            public void onSuccess(int code, SocialShareContent[] result) {
                // Index 0 is taken as the Facebook content and index 1 as the LINE content.
                mFBContent = result[0];
                mLineContent = result[1];
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void requestServerLiked(final Activity activity) {
        mRequestUtil.requestLiked(activity, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject jobj) {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

        });
    }

    private void requestServerShared(final Activity activity, String postId, String type) {
        mRequestUtil.requestShared(activity, postId, type, mParamsBundle, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                // The server's result string is passed as the share type, so it must match
                // "FACEBOOK" or "LINE" (case ignored) to move that button to status 1, where the
                // reward can be claimed.
                updateShareImageView(result, 1);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

        });
    }

    private void requestServerGetReward(final Activity activity, String rewardId, String type) {
        mRequestUtil.requestGetReward(activity, rewardId, type, mParamsBundle, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String result) {
                // Status 2 marks the reward as claimed and makes the button unclickable.
                updateShareImageView(result, 2);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

        });
    }

    private void requestServerRewardList(final Activity activity) {
        mRequestUtil.requestRewardList(activity, mParamsBundle, new ResultCallback<List<SocialRewardItem>>() {

            @Override
            public void onSuccess(int code, List<SocialRewardItem> result) {
                // The reward center view is built or refreshed only once the list arrives, so it
                // never shows before its data.
                initRewardCenter(activity, result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void requestServerRewardRecord(final Activity activity) {
        mRequestUtil.requestRewardRecord(activity, mParamsBundle, new ResultCallback<List<SocialRewardRecord>>() {
            @Override
            public void onSuccess(int code, List<SocialRewardRecord> result) {
                // mMyRewardView was created by initMyRewardView before this request was sent.
                mMyRewardView.updateData(result);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void loadInviteFriend(final Activity activity) {
        mPresenter.loadInvitableFriends(activity, new ResultCallback<List<SocialFriend>>() {
            @Override
            public void onSuccess(int code, List<SocialFriend> result) {
                // An empty or null result keeps the previous list and view as they were.
                if (result != null && result.size() > 0) {
                    mInviteFriendList.clear();
                    mInviteFriendList.addAll(result);

                    mInviteView.updateData(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void loadPresentFriends(final Activity activity) {
        mPresenter.loadFriends(activity, new ResultCallback<List<SocialFriend>>() {
            @Override
            public void onSuccess(int code, List<SocialFriend> result) {
                if (result != null && result.size() > 0) {
                    mPresentFriendList.clear();
                    mPresentFriendList.addAll(result);

                    mPresentFriendMap.clear();
                    // A repeated id overwrites the earlier entry, so the last friend with that id
                    // wins.
                    for (SocialFriend friend : mPresentFriendList) {
                        mPresentFriendMap.put(friend.getId(), friend);
                    }

                    // Asks for the gift status of the whole fetched list; the view is updated only
                    // when that answer arrives.
                    requestFriendStatus(activity, result);

                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * 解析好友赠送状态，合并到显示列表后刷新赠送视图
     */
    private void handleFriendStatus(Activity activity, JSONObject jobj) {
        // Reads the gift status answer: two flags plus an array of senders, each turned into a
        // friend holding only an id and a color.
        try {
            // Missing flags count as 0 (cannot receive, cannot send).
            int can_receive = jobj.optInt("can_receive", 0);
            int can_send = jobj.optInt("can_send", 0);
            JSONArray senderArray = jobj.optJSONArray("data");

            List<SocialFriend> updateList = new ArrayList<>();

            // When "data" is missing, updateList stays empty and mergeList empties the display
            // list.
            if (senderArray != null) {
                for (int i = 0; i < senderArray.length(); i++) {
                    JSONObject senderItem = senderArray.getJSONObject(i);
                    SocialFriend senderFriend = new SocialFriend();
                    senderFriend.setId(senderItem.optString("SENDER"));
                    senderFriend.setColor(senderItem.optInt("COLOR"));
                    updateList.add(senderFriend);
                }
            }

            // Names and avatars are filled in before the view gets the list, so each row has
            // something to show.
            mergeList(activity, updateList);

            mPresentView.updateData(can_receive, can_send, mPresentFriendList);

        } catch (Exception error) {
            // Parse errors are only logged; the present view then keeps its previous data.
            error.printStackTrace();

        }
    }

    /**
     * 用mPresentFriendList或缓存中的好友信息补全update集合中的名字和头像，找不到的使用默认值，最后替换显示列表
     */
    private void mergeList(Activity activity, List<SocialFriend> updateList) {

        // For each sender, look first in the current display list and then in the id map; for
        // example, a sender missing from both gets the "unknown friend" text and the default
        // avatar.
        for (int i = 0; i < updateList.size(); i++) {
            SocialFriend updateFriend = updateList.get(i);
            String id = updateFriend.getId();
            boolean isUpdated = false;
            // Linear search, so the cost grows with senders times displayed friends.
            for (int j = 0; j < mPresentFriendList.size(); j++) {
                SocialFriend displayFriend = mPresentFriendList.get(j);
                String displayId = displayFriend.getId();
                if (id.equals(displayId)) {
                    updateFriend.setName(displayFriend.getName());
                    updateFriend.setAvatar(displayFriend.getAvatar());
                    isUpdated = true;
                    break;
                }
            }

            // This runs on later refreshes too, when the display list already holds only the
            // previous senders; the map still has the full friend list.
            if (!isUpdated) {

                if (mPresentFriendMap.containsKey(id)) {
                    SocialFriend formerFriend = mPresentFriendMap.get(id);
                    updateFriend.setName(formerFriend.getName());
                    updateFriend.setAvatar(formerFriend.getAvatar());

                } else {
                    updateFriend.setName(ResourceUtils.getString(activity, "i1_sdk_fb_social_unknown_friend"));
                    updateFriend.setAvatar("drawable://" + ResourceUtils.getDrawableId(activity, "i1_sdk_fb_social_default_avatar"));
                }
            }

        }

        // The list object stays the same and only its contents are replaced, so the display list
        // now holds exactly the senders from the last status answer.
        mPresentFriendList.clear();
        mPresentFriendList.addAll(updateList);
    }

    /**
     * Shared by the first friend load and by the refreshes after sending or receiving, and each
     * answer goes through handleFriendStatus.
     */
    private void requestFriendStatus(final Activity activity, List<SocialFriend> friendList) {
        mRequestUtil.requestFriendStatus(activity, friendList, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                handleFriendStatus(activity, result);

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void requestRedPointStatus(final Activity activity) {
        mRequestUtil.requestRedPointStatus(activity, mParamsBundle, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int code, JSONObject result) {
                // A null answer changes nothing: no gift item is added and the host callback is
                // not told.
                if (result != null) {
                    mCanReceive = result.optInt("can_receive", 0);
                    mExistFunction = result.optInt("exist_function", 0);

                    // exist_function decides whether the gift item is added, and can_receive
                    // decides its red point.
                    showPresentItem(mExistFunction, mCanReceive);
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

        });
    }

    /**
     * Last values from the red-point request, both 0 when the server leaves them out.
     */
    private int mCanReceive, mExistFunction;

    private void requestPresentGift(final Activity activity, List<String> friendIds) {

        mRequestUtil.requestPresentGift(activity, friendIds, mParamsBundle, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int code, JSONObject result) {

                // After a send, the status is asked again for the current display list, so the
                // counts and rows come from the server.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void requestReceiveGift(final Activity activity, List<String> receiveIds) {
        mRequestUtil.requestReceiveGift(activity, receiveIds, mParamsBundle, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int code, JSONObject result) {

                // Receiving refreshes the same way as sending.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    private void requestFBInvite(final Activity activity, final List<String> friendIds) {

        // A null or empty selection never reaches the presenter; it shows a toast instead.
        if (friendIds == null || friendIds.size() == 0) {
            ToastUtil.toastByResName(activity, "i1_sdk_fb_social_toast_no_choose_friend");
        } else {
            // Takes title and message from mSocialInfo, which is set because the invite view opens
            // only after the server init.
            mPresenter.inviteFriends(activity, mSocialInfo.getInviteTitle(), mSocialInfo.getInviteMessage(), friendIds, mParamsBundle, new ResultCallback<JSONObject>() {

                @Override
                public void onSuccess(int code, JSONObject result) {
                    if (mInviteView != null) {
                        // Hands the sent ids to the view so it can mark those friends.
                        mInviteView.update(friendIds);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }
            });
        }
    }

    /**************************整合 UI**************************/

    /**
     * 处理初始化后的回调
     */
    private void handleInitCallback() {
        // Both values come from the bundle the presenter merged in just before this call.
        String pictureUrl = mParamsBundle.getString("picture");
        ImageLoader.getInstance(this).displayImage(pictureUrl, mIvUserAvatar);
        mTvUsername.setText(mParamsBundle.getString("name"));

        // These three requests start only after the presenter init succeeds, since they depend on
        // the merged mParamsBundle.
        requestServerInit(this);
        requestServerGetShareContent(this);
        requestRedPointStatus(this);

    }

    /**
     * 处理Server后的回调
     */
    private void handleServerInitCallback(SocialInfo result) {
        // Stored first because updateShareImageView writes share statuses back into mSocialInfo.
        mSocialInfo = result;

        setInviteText(result.getAcceptNum());
        // Applies both saved share statuses to their buttons before the first content view opens.
        updateShareImageView("FACEBOOK", mSocialInfo.getFacebookShareStatus());
        updateShareImageView("LINE", mSocialInfo.getLineShareStatus());

        showContentView(INVITE_FRIEND);
    }

    /**
     * Keeps mSocialInfo and the button in step: status 1 shows the claim image, status 2 shows the
     * claimed image and blocks clicks, and any other status is stored without changing the image.
     */
    private void updateShareImageView(String type, int status) {
        String drawableName = null;
        ImageView imageView = null;

        // Type matching ignores case; an unknown type leaves imageView null and drawableName null,
        // so nothing is drawn.
        if ("LINE".equalsIgnoreCase(type)) {
            imageView = mIvLineShare;
            mSocialInfo.setLineShareStatus(status);
            if (status == 1) {
                drawableName = "i1_sdk_fb_social_line_get_btn";

            } else if (status == 2) {
                imageView.setClickable(false);
                drawableName = "i1_sdk_fb_social_line_got_btn";
            }

        } else if ("FACEBOOK".equalsIgnoreCase(type)) {
            imageView = mIvFBShare;
            mSocialInfo.setFacebookShareStatus(status);
            if (status == 1) {
                drawableName = "i1_sdk_fb_social_facebook_get_btn";

            } else if (status == 2) {
                imageView.setClickable(false);
                drawableName = "i1_sdk_fb_social_facebook_got_btn";
            }
        }

        // Skips drawing when no image was chosen, which also keeps a null imageView from being
        // used.
        if (StringUtils.isNotEmpty(drawableName)) {
            imageView.setImageResource(ResourceUtils.getDrawableId(this, drawableName));
        }
    }

    private void setInviteText(int acceptNum) {
        String value = String.format(ResourceUtils.getString(this, "i1_sdk_fb_social_invite_string"), acceptNum);
        String acceptNumString = String.valueOf(acceptNum);

        SpannableStringBuilder builder = new SpannableStringBuilder(value);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // Colors the count red from character 6 onward, for as many characters as the number has;
        // for example, an acceptNum of 12 colors characters 6 and 7 (end 8, exclusive).
        builder.setSpan(foregroundColorSpan, 6, 6 + acceptNumString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvInviteInfo.setText(builder);
    }

    private void showPresentItem(int exist, int red) {
        // Each call with exist 1 appends another gift item to the list.
        if (exist == 1) {
            SocialItemParams presentGift = new SocialItemParams(PRESENT_GIFT, "i1_sdk_fb_social_present_pic", "i1_sdk_fb_social_present_gift");
            if (red == 1) {
                presentGift.setShowRedPoint(true);
            }
            mItemViewParams.add(presentGift);
            mLvSocialItem.update(mItemViewParams);
        }

        // The host app's FB_SOCIAL callback, if one is registered, gets the red flag whether or
        // not the gift item was added.
        CallbackHandler handler = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL);
        if (handler != null) {
            handler.onResult(red, null);
        }
    }

    private void showContentView(String tag) {
        // The invite view sends the invite title and message of mSocialInfo, and the reward
        // center shows its accept count, so both open only after server init.
        if (INVITE_FRIEND.equals(tag) && mSocialInfo != null) {
            initInviteView(this);

        } else if (REWARD_CENTER.equals(tag) && mSocialInfo != null) {
            requestServerRewardList(this);

        } else if (MY_REWARD.equals(tag)) {
            // My rewards and gifts do not read mSocialInfo, so they open without waiting for the
            // server init.
            initMyRewardView(this);

        } else if (PRESENT_GIFT.equals(tag)) {
            initPresentView(this);
        }
    }

    private void initInviteView(final Activity activity) {
        // The view is built once and reused; later visits just put it back and reload friends.
        if (mInviteView == null) {
            mInviteView = new InviteFriendView(activity, mInviteFriendList, new InviteFriendView.OnInviteListener() {
                @Override
                public void onInvite(List<String> friendList) {
                    requestFBInvite(activity, friendList);

                }
            });

            mInviteView.setTag(INVITE_FRIEND);
        }

        if (mFlContentArea != null) {
            // Clearing the frame first ensures only one child view shows at a time.
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mInviteView);
        }

        // Friends are loaded on each visit, and the view is filled in when they arrive.
        loadInviteFriend(activity);

    }

    private void initRewardCenter(final Activity activity, List<SocialRewardItem> result) {
        mRewardItemList.clear();
        mRewardItemList.addAll(result);

        if (mRewardCenterView == null) {
            // The accept count is taken once, when the view is built; later visits reuse that
            // value.
            mRewardCenterView = new RewardCenterView(activity, mSocialInfo.getAcceptNum(), mRewardItemList);
            mRewardCenterView.setTag(REWARD_CENTER);
        }

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mRewardCenterView);
        }

        // Runs on every visit so the progress matches the list that just arrived.
        mRewardCenterView.setProgress();
    }

    private void initMyRewardView(Activity activity) {
        if (mMyRewardView == null) {
            // Built with an empty record list; records are sent in later through updateData in
            // requestServerRewardRecord.
            mMyRewardView = new MyRewardView(activity, mRewardRecordItemList);
            mMyRewardView.setTag(MY_REWARD);
        }

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mMyRewardView);
        }

        requestServerRewardRecord(activity);
    }

    private void initPresentView(final Activity activity) {
        if (mPresentView == null) {
            // The view's send and receive actions lead to the gift requests, and both end with a
            // status refresh.
            mPresentView = new PresentView(activity, mPresentFriendList, new PresentView.OnPresentListener() {
                @Override
                public void onPresent(List<String> fbids) {
                    requestPresentGift(activity, fbids);
                }

                @Override
                public void onReceive(List<String> receiveIds) {
                    requestReceiveGift(activity, receiveIds);
                }
            });
            mPresentView.setTag(PRESENT_GIFT);
        }

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mPresentView);
        }

        //先显示,再请求领取情况
        loadPresentFriends(activity);
    }

    /**************************事件响应**************************/

    @Override
    public void onClick(View v) {
        // Every click is tracked before it is handled, including clicks that are then ignored.
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if (v.equals(mIvClose)) {
            if (mPresenter != null) {
                // Closing is left to the presenter.
                mPresenter.close(this);
            }

        } else if (v.equals(mIvQuestion)) {
            // The question, like and shares need mSocialInfo, so clicks before server init do
            // nothing.
            if (mPresenter != null && mSocialInfo != null) {
                mPresenter.showQuestion(this, mSocialInfo.getQuestionTitle(), mSocialInfo.getQuestionContent());
            }

        } else if (v.equals(mIvFBLike) && mSocialInfo != null) {
            fbLike();

        } else if (v.equals(mIvFBShare) && mSocialInfo != null) {
            fbShare(this);

        } else if (v.equals(mIvLineShare) && mSocialInfo != null) {
            lineShare(this);
        }
    }

    @Override
    public void onItemClick(int position, String tag) {
        // The position is not used; only the item tag selects the view.
        showContentView(tag);
    }

    private void fbLike() {
        // The like is reported to the server and the like page opens at the same time, without
        // waiting for the server.
        requestServerLiked(this);
        WebViewUtil.openUrl(this, mSocialInfo.getLikeUrl());
    }

    private void fbShare(final Activity activity) {
        // Status 1 means a share was already reported and its reward can be claimed, so this click
        // claims it instead of sharing again.
        if (mSocialInfo.getFacebookShareStatus() == 1) {
            requestServerGetReward(activity, "0", "FACEBOOK");
        } else {
            mPresenter.shareToFacebook(this, mFBContent, new ResultCallback<String>() {
                @Override
                public void onSuccess(int code, String postId) {
                    // The post id from Facebook is sent to the server, and its answer moves the
                    // button to status 1.
                    requestServerShared(activity, postId, "FACEBOOK");
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }
            });
        }
    }

    private void lineShare(final Activity activity) {
        // Same rule as Facebook: status 1 claims the waiting reward.
        if (mSocialInfo.getLineShareStatus() == 1) {
            requestServerGetReward(activity, "0", "LINE");
        } else {
            mPresenter.shareToLine(this, mLineContent, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(int code, Boolean value) {
                    // No post id comes back from LINE, so the share is only flagged here and
                    // reported in onResume.
                    mLineShareStatus = true;
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // A failure is shown as the LINE app missing, whatever errorMsg says.
                    mLineShareStatus = false;
                    ToastUtil.toastByResName(activity, "i1_sdk_fb_social_not_found_line_app");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    ToastUtil.toastByData(activity, errorMsg);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so a second resume does not report the same
        // share again.
        if (mLineShareStatus) {
            mLineShareStatus = false;
            requestServerShared(this, "", "LINE");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mPresenter != null) {
            // Every result is passed to the presenter, so what the presenter starts can report
            // back through it.
            mPresenter.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mPresenter != null) {
            // The presenter is released after the base class teardown.
            mPresenter.onDestroy(this);
        }
    }

}
