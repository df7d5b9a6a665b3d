/*
 * Connects PostSearchActivity's toolbar, search input, clear button and shadow view by id, and
 * fails when any of them is missing. It also routes input events to the activity's handler
 * methods: editor actions pass only the action id to onEditorAction, each text change passes the
 * new text to onSearchTextChanged, and debounced clear clicks call onSearchClearClicked. unbind
 * clears the four fields but leaves the listeners attached to the views.
 */
package com.sellara.android.ausdroid.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.sellara.android.ausdroid.R;

public class PostSearchActivity$$ViewBinder<T extends PostSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.search_input, "field 'searchInput', method 'onEditorAction', and method 'onSearchTextChanged'");
    target.searchInput = finder.castView(view, R.id.search_input, "field 'searchInput'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // The returned boolean tells the TextView whether the action was consumed; the view and
        // the key event are not passed on.
        return target.onEditorAction(p1);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged is forwarded; beforeTextChanged and afterTextChanged do nothing.
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onSearchTextChanged(text);
      }

      @Override public void beforeTextChanged(CharSequence text, int start, int before,
          int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.search_clear, "field 'searchClearButton' and method 'onSearchClearClicked'");
    target.searchClearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchClearClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.compatability_shadow, "field 'compatabilityShadow'");
    target.compatabilityShadow = view;
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.searchInput = null;
    target.searchClearButton = null;
    target.compatabilityShadow = null;
  }
}
