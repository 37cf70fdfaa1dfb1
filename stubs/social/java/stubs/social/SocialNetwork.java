package stubs.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the social network the social screen talks to (sign-in with the user's profile,
 * friends, invitable friends, app invites and the share dialog) and for the Line app it hands
 * shares to. The account and its friends are the ones the run or test gives with signIn and
 * addFriend. Each call answers from them and tells its callback once, at once.
 */
public class SocialNetwork {

    public static final String LINE_PACKAGE = "jp.naver.line.android";

    public interface Callback<T> {
        void onSuccess(T value);

        void onFailure(String msg);
    }

    /**
     * The user or a friend.
     */
    public static class Person {
        public final String id;
        public final String name;
        public final String picture;
        final boolean playsGame;

        Person(String id, String name, String picture, boolean playsGame) {
            this.id = id;
            this.name = name;
            this.picture = picture;
            this.playsGame = playsGame;
        }
    }

    private static final SocialNetwork instance = new SocialNetwork();

    private Person user;
    private final List<Person> friends = new ArrayList<>();
    private int posts;

    public static SocialNetwork getInstance() {
        return instance;
    }

    /**
     * Signs in a new account, with no friends yet.
     */
    public synchronized void signIn(String id, String name, String picture) {
        user = new Person(id, name, picture, true);
        friends.clear();
        posts = 0;
    }

    /**
     * @param playsGame true for a friend who plays the game, false for one who can be invited
     */
    public synchronized void addFriend(String id, String name, String picture, boolean playsGame) {
        friends.add(new Person(id, name, picture, playsGame));
    }

    public synchronized void login(Activity activity, Callback<Person> callback) {
        if (user == null) {
            callback.onFailure("not signed in");
        } else {
            callback.onSuccess(user);
        }
    }

    public synchronized void getFriends(Activity activity, Callback<List<Person>> callback) {
        listFriends(true, callback);
    }

    public synchronized void getInvitableFriends(Activity activity, Callback<List<Person>> callback) {
        listFriends(false, callback);
    }

    private void listFriends(boolean playsGame, Callback<List<Person>> callback) {
        if (user == null) {
            callback.onFailure("not signed in");
            return;
        }
        List<Person> list = new ArrayList<>();
        for (Person friend : friends) {
            if (friend.playsGame == playsGame) {
                list.add(friend);
            }
        }
        callback.onSuccess(list);
    }

    /**
     * Sends the invite to the chosen ids that are invitable friends; answers the ids it went to.
     */
    public synchronized void invite(Activity activity, String title, String message, List<String> ids,
                                    Callback<List<String>> callback) {
        List<String> sent = new ArrayList<>();
        for (Person friend : friends) {
            if (!friend.playsGame && ids.contains(friend.id)) {
                sent.add(friend.id);
            }
        }
        if (user == null) {
            callback.onFailure("not signed in");
        } else if (message == null || message.isEmpty()) {
            callback.onFailure("an invite needs a message");
        } else if (sent.isEmpty()) {
            callback.onFailure("no invitable friend chosen");
        } else {
            callback.onSuccess(sent);
        }
    }

    /**
     * Posts the link with the text; answers the post's id.
     */
    public synchronized void shareLink(Activity activity, String link, String text, Callback<String> callback) {
        if (user == null) {
            callback.onFailure("not signed in");
        } else if (link == null || link.isEmpty()) {
            callback.onFailure("nothing to share");
        } else {
            posts++;
            callback.onSuccess(user.id + "_post" + posts);
        }
    }

    /**
     * Opens the Line app with the text to send; fails when the app is not installed.
     */
    public void shareToLine(Activity activity, String text, Callback<Boolean> callback) {
        try {
            activity.getPackageManager().getPackageInfo(LINE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            callback.onFailure("Line is not installed");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + Uri.encode(text))));
        callback.onSuccess(true);
    }

    /**
     * Each call has already answered, so no result is waited for.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
