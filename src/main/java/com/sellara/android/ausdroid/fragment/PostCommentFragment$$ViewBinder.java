/*
 * Copies the fragment's four views out of the inflated layout into its fields, then clears them
 * again. bind looks each id up in source. findRequiredView fails on a missing id and names the
 * field in its message, and castView converts the result to each field's declared type.
 * actionBarDummy is a plain View, so it is assigned with no cast. unbind nulls all four fields,
 * which is what the fragment's null checks on content and progressBar guard against.
 */
package com.sellara.android.ausdroid.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

// Generated code from Butter Knife. Do not modify!
public class PostCommentFragment$$ViewBinder<T extends com.sellara.android.ausdroid.fragment.PostCommentFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comments_fragment_container, "field 'commentsContainer'");
    target.commentsContainer = finder.castView(view, R.id.comments_fragment_container, "field 'commentsContainer'");
    view = finder.findRequiredView(source, R.id.action_bar_dummy, "field 'actionBarDummy'");
    target.actionBarDummy = view;
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar, "field 'progressBar'");
  }

  @Override public void unbind(T target) {
    target.commentsContainer = null;
    target.actionBarDummy = null;
    target.content = null;
    target.progressBar = null;
  }
}
