/*
 * Lists the comments for one item in the shared fav layout, with an add-comment button as the list
 * header. onResume fetches the comments every time the screen comes back, so a comment sent from
 * AddComment shows up. A loading panel shows during each fetch, and a failure shows a message that
 * retries when tapped. onClickReply opens AddComment with the tapped view's tag as cid, and
 * onClickLike hands the view to NewsView.like.
 */
package com.almemex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.almemex.mobile.adapter.CommentAdapter;
import com.almemex.mobile.model.Comments;
import com.almemex.mobile.utils.TaskHandler;

import java.util.ArrayList;

/**
 * All comments of an article or gallery (extra "id"), with reply and like on each row and a
 * button for a new comment. The list reloads each time the screen shows, so a sent comment
 * appears.
 */
public class ShowComments extends Activity {
    private String id;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fav);
        MyApp.updateAppColor(this);
        setTitle(R.string.comment);
        // The id arrives as an int extra and is kept as a string for the API calls. A missing
        // extra becomes "0".
        id = String.valueOf(getIntent().getIntExtra("id", 0));
        list = (ListView) findViewById(R.id.listFiles);
        Button add = new Button(this);
        add.setText("أضف تعليق");
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes cid "0", where onClickReply passes the tapped row's tag.
                startActivity(new Intent(ShowComments.this, AddComment.class).putExtra("nid", id).putExtra("cid", "0"));
            }
        });
        list.addHeaderView(add);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadComments();
    }

    private void loadComments() {
        // Hides any earlier error message before showing the loading panel, so a retry starts with
        // only the spinner visible.
        findViewById(R.id.loadingMessage).setVisibility(View.GONE);
        findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
        MyApp.getAPI().getComments(id, new TaskHandler() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Object result) {
                // A new adapter replaces the old one on each load. The button stays because it is
                // a header of the list, not part of the adapter.
                list.setAdapter(new CommentAdapter(ShowComments.this, (ArrayList<Comments.CommentContent>) result));
            }

            @Override
            public void onFailure() {
                findViewById(R.id.loadingMessage).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txtMessage)).setText(MyApp.isOnline() ? R.string.loading_error : R.string.connection_error);
                // Tapping the error message runs the whole load again.
                findViewById(R.id.loadingMessage).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadComments();
                    }
                });
            }

            @Override
            public void onFinish() {
                findViewById(R.id.loadingLayout).setVisibility(View.GONE);
            }
        });
    }

    public void onClickReply(View view) {
        // The view's tag holds the ID sent as cid. A view without a tag throws here.
        startActivity(new Intent(this, AddComment.class).putExtra("nid", id).putExtra("cid", view.getTag().toString()));
    }

    public void onClickLike(View view) {
        NewsView.like(view);
    }
}
