package com.prirotix.voicy.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.prirotix.voicy.TaggedVideosActivity;
import com.prirotix.voicy.Utils;

/**
 * A clickable #tag in a caption or comment: opens the videos with that tag.
 */
public class Hashtag extends ClickableSpan {

    Context context;

    public Hashtag(Context context) {
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(Utils.typeface_karla_bold);
    }

    @Override
    public void onClick(View view) {
        TextView tv = (TextView) view;
        Spanned s = (Spanned) tv.getText();
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        // keep the leading '#': TaggedVideosActivity shows it as the heading and strips it for the request
        String theWord = s.subSequence(start, end).toString().trim();
        if (!theWord.startsWith("#")) {
            theWord = "#" + theWord;
        }
        Intent intent = new Intent(context, TaggedVideosActivity.class);
        intent.putExtra("TAG_ID", theWord);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
