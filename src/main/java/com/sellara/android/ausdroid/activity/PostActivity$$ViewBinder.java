/*
 * Binds PostActivity's comments container from R.id.comments_container through ButterKnife's
 * finder, which requires the view to exist. unbind clears the field so the activity stops
 * referencing the view.
 */
package com.sellara.android.ausdroid.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

public class PostActivity$$ViewBinder<T extends PostActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comments_container, "field 'commentsContainer'");
    target.commentsContainer = finder.castView(view, R.id.comments_container, "field 'commentsContainer'");
  }

  @Override
  public void unbind(T target) {
    target.commentsContainer = null;
  }
}
