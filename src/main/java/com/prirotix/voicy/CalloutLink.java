/*
 * Marks a tagged name in text with the bold Karla typeface. When tapped, it opens
 * PublicUserProfileActivity for that name, flagged as reached through a tag.
 */
package com.prirotix.voicy;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class CalloutLink extends ClickableSpan {

    Context context;
    public CalloutLink(Context context){
        this.context = context;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Replacing the default without calling super means no link colour or underline is
        // applied, only the typeface.
        ds.setTypeface(Utils.typeface_karla_bold);
    }

    @Override
    public void onClick(View view) {
        TextView tv = (TextView) view;
        Spanned s = (Spanned) tv.getText();
        // The bounds come from this span's own position in the tapped view's text. For example,
        // "@bob" spanning 10 to 14 yields "bob" once the first character is skipped.
        int start = s.getSpanStart(this);
        int end = s.getSpanEnd(this);
        // skip the leading tag character
        String theWord = s.subSequence( start +1 , end ).toString();
        Intent intent = new Intent(context, PublicUserProfileActivity.class);
        intent.putExtra("UNIQUE_USER_ID", theWord.trim());
        // Tells the profile screen it was opened from a tag rather than from a user id.
        intent.putExtra("IS_TAGGED_PROFILE", true);
        context.startActivity(intent);

    }
}
