/*
 * Binds the layout's content view into PostFragment's view field as a PostFragmentView, failing
 * with the field name if the id is missing, and nulls that field in unbind, which is why
 * getHeroImageHeight and setHeroImageOffset check it.
 */
package com.sellara.android.ausdroid.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

// Generated code from Butter Knife. Do not modify!
public class PostFragment$$ViewBinder<T extends com.sellara.android.ausdroid.fragment.PostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'view'");
    target.view = finder.castView(view, R.id.content, "field 'view'");
  }

  @Override public void unbind(T target) {
    target.view = null;
  }
}
