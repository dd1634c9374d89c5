// Stand-in for Facebook's LikeView: a Button; a click opens the liked object (a URL, or a Facebook page id)
// with Intent.ACTION_VIEW.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LikeView extends Button {
    private String objectId;

    public enum ObjectType {
        PAGE
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                open();
            }
        });
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        // objectType is ignored; the id alone decides whether a URL or a Facebook page link opens.
        this.objectId = objectId;
    }

    private void open() {
        if (objectId == null || objectId.isEmpty()) {
            return;
        }
        Uri uri = objectId.contains("://") ? Uri.parse(objectId)
                : Uri.parse("https://www.facebook.com/").buildUpon().appendPath(objectId).build();
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        if (!(getContext() instanceof Activity)) {
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        getContext().startActivity(view);
    }
}
