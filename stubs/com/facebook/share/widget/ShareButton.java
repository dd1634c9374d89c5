// Stand-in for Facebook's ShareButton: a Button; a click shares the content's link through a plain
// Intent.ACTION_SEND chooser (subject = title).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

/**
 * Unlike Facebook's button, which opens Facebook's own share dialog, a click here only offers a
 * system chooser.
 */
public class ShareButton extends Button {
    private ShareLinkContent shareContent;

    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
    }

    public void setShareContent(ShareLinkContent content) {
        shareContent = content;
    }

    private void share() {
        if (shareContent == null || shareContent.getContentUrl() == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, shareContent.getContentUrl().toString());
        if (shareContent.getContentTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, shareContent.getContentTitle());
        }
        Intent chooser = Intent.createChooser(send, shareContent.getContentTitle());
        if (!(getContext() instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(chooser);
    }
}
