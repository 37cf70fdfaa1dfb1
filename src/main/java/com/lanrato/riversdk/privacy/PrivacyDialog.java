/*
 * Builds the agreement dialog from a layout resolved by name, fills in the server's text and wires
 * two buttons. The policy button opens the url in a browser after SessionUrlHelper adds the
 * session, and can be pressed any number of times. The accept button stores the acceptance and
 * dismisses the dialog.
 */
package com.lanrato.riversdk.privacy;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.login.GlobalLoginDao;
import com.lanrato.riversdk.session.SessionUrlHelper;

/**
 * The privacy agreement: the server's text, a button that opens its page with the session, and
 * one that records the player's acceptance. It closes only on accept.
 */
public class PrivacyDialog extends BaseDialog {

    public PrivacyDialog(final Activity activity, String content, final String url) {
        super(activity);
        // Not cancelable, so back presses and outside touches leave it open; accept is the only
        // path that closes it.
        setCancelable(false);
        setContentView(ResourceUtils.getLayoutId(activity, "riversdk_privacy_dialog"));
        ((TextView) findViewById(ResourceUtils.getResourceId(activity, "riversdk_privacy_content"))).setText(content);
        findViewById(ResourceUtils.getResourceId(activity, "riversdk_privacy_policy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewUtil.openBrowser(activity, SessionUrlHelper.buildUrl(url));
            }
        });
        findViewById(ResourceUtils.getResourceId(activity, "riversdk_privacy_accept")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The acceptance is stored before dismiss, so it is on record before the dialog
                // goes away.
                GlobalLoginDao.getInstance().setAgreementAccepted(activity, true);
                dismiss();
            }
        });
    }
}
