/*
 * Binds the layout's content view into PostListFragment's view field as a PostListFragmentView,
 * failing with the field name if the id is missing, and nulls it again in unbind.
 */
package com.sellara.android.ausdroid.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

// Generated code from Butter Knife. Do not modify!
public class PostListFragment$$ViewBinder<T extends com.sellara.android.ausdroid.fragment.PostListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'view'");
    target.view = finder.castView(view, R.id.content, "field 'view'");
  }

  @Override public void unbind(T target) {
    target.view = null;
  }
}
