/*
 * Binds each VideoComments entry to a row: a round letter avatar colored by position under a
 * profile picture looked up by device id, the comment text with clickable spans, and the date. A
 * long press opens a confirm dialog only when the email saved in preferences matches the
 * uploader's or the comment author's. Confirming posts a hide request through the shared Volley
 * queue, and only a success status removes the comment from the list and refreshes the rows.
 */
package com.prirotix.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prirotix.R;
import com.prirotix.model.VideoComments;
import com.prirotix.voicy.AppUtils.Hashtag;
import com.prirotix.voicy.CalloutLink;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.ServiceHelper;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comments of one video in the comments dialog. #tags and @names in a comment are clickable; the video's
 * uploader (or the comment's author) can hide a comment with a long press.
 */
public class VideoCommentsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<VideoComments> commentsList;
    private String uploaderEmail;
    private String videoId;
    private LayoutInflater inflater;
    SharedPreferences preferences;
    /**
     * Avatar colors cycle by row position modulo 3; row 4 uses the second color.
     */
    private int[] colors = {R.color.category_color1, R.color.category_color2, R.color.category_color3};

    public VideoCommentsAdapter(Context context, ArrayList<VideoComments> commentsList, String uploaderEmail, String videoId) {
        this.context = context;
        this.commentsList = commentsList;
        this.uploaderEmail = uploaderEmail;
        this.videoId = videoId;
        inflater = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return commentsList.size();
    }

    @Override
    public Object getItem(int position) {
        return commentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return commentsList.get(position).getCommentID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled rows are reused without inflating, so every view below is reset for each row,
        // including clearing the avatar and name when there is no usable name.
        if (view == null) {
            view = inflater.inflate(R.layout.comments_list_item, parent, false);
        }
        final VideoComments comment = commentsList.get(position);

        SimpleDraweeView user_dp = (SimpleDraweeView) view.findViewById(R.id.comment_user_dp);
        TextView tv_user_name = (TextView) view.findViewById(R.id.tv_comment_user_name);
        TextView tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        TextView tv_date = (TextView) view.findViewById(R.id.tv_comment_date);
        tv_user_name.setTypeface(Utils.typeface_karla_bold);
        tv_comment.setTypeface(Utils.typeface_karla_regular);
        tv_date.setTypeface(Utils.typeface_karla_regular);

        String userName = comment.getUserName();
        // A null name, an empty name or "na" in any case leaves the avatar background and the name
        // blank.
        if (userName != null && userName.length() > 0 && !userName.equalsIgnoreCase("na")) {
            // The avatar shows the name's first character, uppercased, in white on a round
            // background.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(40)
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(String.valueOf(userName.charAt(0)), context.getResources().getColor(colors[position % 3]));
            user_dp.setBackgroundDrawable(drawable);
            tv_user_name.setText(userName);
        } else {
            user_dp.setBackgroundDrawable(null);
            tv_user_name.setText("");
        }
        // The profile picture is always requested and drawn over the letter background, even when
        // no name is shown.
        user_dp.setImageURI(Uri.parse("https://cdn.example/profilepic/" + comment.getDeviceID() + "_profilepic.jpg"));

        // A null comment becomes an empty string, so the span search and setText still work.
        String commentText = comment.getComment() != null ? comment.getComment() : "";
        SpannableString spannedComment = new SpannableString(commentText);
        for (int[] span : getSpans(commentText, '#')) {
            spannedComment.setSpan(new Hashtag(context), span[0], span[1], 0);
        }
        for (int[] span : getSpans(commentText, '@')) {
            spannedComment.setSpan(new CalloutLink(context), span[0], span[1], 0);
        }
        // LinkMovementMethod is needed for the clickable spans to receive taps.
        tv_comment.setMovementMethod(LinkMovementMethod.getInstance());
        tv_comment.setText(spannedComment);
        tv_date.setText(comment.getDateCommented());

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Emails are compared ignoring case. Returning false when the user is neither the
                // uploader nor the author leaves the long press unconsumed.
                String myEmail = preferences.getString("EMAIL", null);
                if (myEmail != null && (myEmail.equalsIgnoreCase(uploaderEmail) || myEmail.equalsIgnoreCase(comment.getCommentedUserEmail()))) {
                    showHideCommentDialog(comment, myEmail);
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();
        Pattern pattern = Pattern.compile(prefix + "[^@#\\s-]+");
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            spans.add(new int[]{matcher.start(), matcher.end()});
        }
        return spans;
    }

    private void showHideCommentDialog(final VideoComments comment, final String myEmail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Hide this comment?");
        builder.setPositiveButton("Hide", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (Utils.isNetworkConnectionAvailable(context)) {
                    hideComment(comment, myEmail);
                } else {
                    Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void hideComment(final VideoComments comment, String myEmail) {
        // A JSONException here is only logged; the request is still sent with whatever fields were
        // set.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("CommentID", String.valueOf(comment.getCommentID()));
            jsonObject.put("ContentID", videoId);
            jsonObject.put("EmailID", myEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ServiceHelper.getBaseURl() + ServiceHelper.DS_HIDE_USER_COMMENT,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only Status 1 removes the comment locally and redraws the list. Any
                        // other status shows the server's Message, or a default text when Message
                        // is absent.
                        if (response.optInt("Status") == 1) {
                            commentsList.remove(comment);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, response.optString("Message", "Failed to hide comment"), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors leave the list unchanged and only show a toast.
                        Toast.makeText(context, "Server error try again", Toast.LENGTH_SHORT).show();
                    }
                });
        VolleySingleton.getInstance(context).addToRequestQueue(jsonObjectRequest);
    }
}
