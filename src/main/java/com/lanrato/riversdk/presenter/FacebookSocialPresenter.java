/*
 * Connects the social screen to the SocialNetwork singleton and turns its results into
 * ResultCallback calls: success passes code 1 with the value, a network failure passes code 0 with
 * its message. Invites take two hops: first the network's invite, then a server report through
 * FacebookSocialRequest for the ids it reached. The presenter also owns the question dialog, which
 * onDestroy dismisses, and it forwards activity results to the network.
 */
package com.lanrato.riversdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.model.SocialFriend;
import com.lanrato.riversdk.model.SocialShareContent;
import com.lanrato.riversdk.request.FacebookSocialRequest;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.social.SocialNetwork;

/**
 * The social screen's side of the social network: the user's profile, friends, invites and
 * shares. Every result reaches its callback on the calling (UI) thread: onFailure when the
 * network refuses, onError when there is nothing to send.
 */
public class FacebookSocialPresenter {

    /**
     * Built once from the request bundle; every invite report reuses it.
     */
    private final FacebookSocialRequest mRequest;
    private AlertDialog mQuestionDialog;

    /**
     * @param requestBundle the request fields the invite report sends to the server
     */
    public FacebookSocialPresenter(Bundle requestBundle) {
        mRequest = new FacebookSocialRequest(requestBundle);
    }

    /**
     * Signs in; the result holds the user's "name" and "picture".
     */
    public void init(Activity activity, final ResultCallback<Bundle> callback) {
        // Success always reports code 1; the bundle carries only the name and picture, not the
        // person's id.
        SocialNetwork.getInstance().login(activity, new SocialNetwork.Callback<SocialNetwork.Person>() {
            @Override
            public void onSuccess(SocialNetwork.Person user) {
                Bundle bundle = new Bundle();
                bundle.putString("name", user.name);
                bundle.putString("picture", user.picture);
                callback.onSuccess(1, bundle);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(0, msg);
            }
        });
    }

    /**
     * Friends who can be invited to the game.
     */
    public void loadInvitableFriends(Activity activity, ResultCallback<List<SocialFriend>> callback) {
        SocialNetwork.getInstance().getInvitableFriends(activity, friendsCallback(callback));
    }

    /**
     * Friends who play the game.
     */
    public void loadFriends(Activity activity, ResultCallback<List<SocialFriend>> callback) {
        SocialNetwork.getInstance().getFriends(activity, friendsCallback(callback));
    }

    /**
     * Shared by both friend lists, so invitable friends and playing friends are mapped the same
     * way. Each person becomes a new SocialFriend, with the picture stored as its avatar. color is
     * not set and stays 0. An empty list still succeeds with an empty list, in the network's
     * order.
     */
    private static SocialNetwork.Callback<List<SocialNetwork.Person>> friendsCallback(final ResultCallback<List<SocialFriend>> callback) {
        return new SocialNetwork.Callback<List<SocialNetwork.Person>>() {
            @Override
            public void onSuccess(List<SocialNetwork.Person> people) {
                List<SocialFriend> friends = new ArrayList<>();
                for (SocialNetwork.Person person : people) {
                    SocialFriend friend = new SocialFriend();
                    friend.setId(person.id);
                    friend.setName(person.name);
                    friend.setAvatar(person.picture);
                    friends.add(friend);
                }
                callback.onSuccess(1, friends);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(0, msg);
            }
        };
    }

    /**
     * Sends the network's invite to the friends, then reports the ones it went to to the server
     * with the params.
     */
    public void inviteFriends(final Activity activity, String title, String message, List<String> friendIds,
                              final Bundle params, final ResultCallback<JSONObject> callback) {
        // Only the ids the network says it sent to are reported to the server, and they may be
        // fewer than friendIds. A network failure ends with code 0 and no report.
        SocialNetwork.getInstance().invite(activity, title, message, friendIds, new SocialNetwork.Callback<List<String>>() {
            @Override
            public void onSuccess(List<String> sentIds) {
                // From here the report's outcome reaches callback through mRequest, not through
                // this presenter's code-1 and code-0 mapping.
                mRequest.requestInvite(activity, sentIds, params, callback);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(0, msg);
            }
        });
    }

    /**
     * Posts the content's link and text; the result is the post id.
     */
    public void shareToFacebook(Activity activity, SocialShareContent content, ResultCallback<String> callback) {
        // Missing content is the caller's error, reported with onError and code 0 without calling
        // the network.
        if (content == null) {
            callback.onError(0, "no share content");
            return;
        }
        SocialNetwork.getInstance().shareLink(activity, content.getLink(), content.getText(), forward(callback));
    }

    /**
     * Hands the content's text and link to the Line app; onFailure when the app is missing.
     */
    public void shareToLine(Activity activity, SocialShareContent content, ResultCallback<Boolean> callback) {
        if (content == null) {
            callback.onError(0, "no share content");
            return;
        }
        SocialNetwork.getInstance().shareToLine(activity, content.getText() + " " + content.getLink(), forward(callback));
    }

    /**
     * Adapts any network callback: success passes code 1 with the value unchanged, failure code 0
     * with the message.
     */
    private static <T> SocialNetwork.Callback<T> forward(final ResultCallback<T> callback) {
        return new SocialNetwork.Callback<T>() {
            @Override
            public void onSuccess(T value) {
                callback.onSuccess(1, value);
            }

            @Override
            public void onFailure(String msg) {
                callback.onFailure(0, msg);
            }
        };
    }

    public void showQuestion(Activity activity, String title, String content) {
        // Kept so onDestroy can dismiss it; the OK button only closes the dialog.
        mQuestionDialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void close(Activity activity) {
        activity.finish();
    }

    /**
     * Forwards every result unchanged; the network singleton receives all request codes, not only
     * its own.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SocialNetwork.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Closes the question dialog with its screen.
     */
    public void onDestroy(Activity activity) {
        // Dismissing here keeps a showing dialog from outliving its activity's window.
        if (mQuestionDialog != null && mQuestionDialog.isShowing()) {
            mQuestionDialog.dismiss();
        }
    }
}
