/*
 * Finds the card's clickable container, image, title, date and author views by id in the source
 * and assigns each one, cast to its field type, to the target; a view absent from the layout makes
 * the required lookup fail. Unbinding sets all five fields back to null, dropping the references
 * to those views.
 */
package com.sellara.android.ausdroid.view;

import android.view.View;

import butterknife.ButterKnife;

import com.sellara.android.ausdroid.R;

public class PostListItemView$$ViewBinder<T extends PostListItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.clickable_container, "field 'clickableContainer'");
    target.clickableContainer = finder.castView(view, R.id.clickable_container, "field 'clickableContainer'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.author, "field 'author'");
    target.author = finder.castView(view, R.id.author, "field 'author'");
  }

  @Override public void unbind(T target) {
    target.clickableContainer = null;
    target.image = null;
    target.title = null;
    target.date = null;
    target.author = null;
  }
}
