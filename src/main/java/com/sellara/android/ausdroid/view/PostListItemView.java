/*
 * Renders one post as a card with a title, an optional date, an optional author line with a
 * pluralized comment count, and a feature image. The image is requested only after the image view
 * has been laid out, so its measured width can size the download. A check on the stored post drops
 * that request if the card was given another post in the meantime. Clicks go to an inner container
 * instead of the card.
 */
package com.sellara.android.ausdroid.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Post;
import com.sellara.android.ausdroid.util.UiUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PostListItemView extends CardView {

    /**
     * The li_post layout's root must be this class or the cast fails. attachToRoot false leaves
     * adding the view to the parent up to the caller.
     */
    public static PostListItemView inflate(ViewGroup parent) {
        return (PostListItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.li_post, parent, false);
    }

    @Bind(R.id.clickable_container) ViewGroup clickableContainer;
    @Bind(R.id.image) ImageView image;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.date) TextView date;
    @Bind(R.id.author) TextView author;

    /**
     * The latest post passed to populate, compared in the pre-draw callback to detect that the
     * card was reused.
     */
    private Post post;

    public PostListItemView(Context context) {
        this(context, null);
    }

    public PostListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The listener is set on the inner container, so it fires only for taps inside it. The
        // bound views are null until inflation finishes, so this must not be called before then.
        clickableContainer.setOnClickListener(l);
    }

    public void populate(final Post post) {
        this.post = post;
        title.setText(post.getTitle());

        if (post.getDate() == null) {
            date.setVisibility(View.GONE);
        } else {
            date.setVisibility(View.VISIBLE);
            date.setText(UiUtils.formatDate(post.getDate()));
        }

        // The author line is hidden when there is no author or the name is empty. Otherwise it
        // shows the by_x text, then " | ", then the plural form chosen for the comment count.
        if (post.getAuthor() != null && !TextUtils.isEmpty(post.getAuthor().getName())) {
            String commentText = getResources().getQuantityString(R.plurals.x_comments,
                    post.getCommentCount(), post.getCommentCount());
            String authorText = getResources().getString(R.string.by_x, post.getAuthor().getName());
            author.setVisibility(View.VISIBLE);
            author.setText(String.format("%s | %s", authorText, commentText));
        } else {
            author.setVisibility(View.GONE);
        }

        final String imageUrl = post.getPrimaryImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            Picasso.with(getContext()).load(R.drawable.default_feature_image).into(image);
        } else {
            // Clearing the image first stops a reused card from showing the previous post's
            // picture while it waits for layout.
            image.setImageDrawable(null);
            UiUtils.onPreDraw(image, new Runnable() {
                @Override
                public void run() {
                    // A card repopulated before this pre-draw keeps its new post's image.
                    if (post != PostListItemView.this.post) {
                        return;
                    }
                    RequestCreator request = Picasso.with(getContext()).load(imageUrl)
                            .error(R.drawable.default_feature_image);
                    // A target height of 0 makes Picasso keep the aspect ratio at the view's
                    // width. The compact form instead fills the card's height and crops the
                    // overflow.
                    if (isInExpandedForm()) {
                        request = request.resize(image.getWidth(), 0);
                    } else {
                        request = request.resize(image.getWidth(), getHeight()).centerCrop();
                    }
                    request.into(image);
                }
            });
        }
    }

    public boolean isInExpandedForm() {
        return getResources().getBoolean(R.bool.is_post_list_items_in_expanded_format);
    }

}
