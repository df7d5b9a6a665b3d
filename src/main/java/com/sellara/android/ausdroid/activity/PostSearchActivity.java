/*
 * Hosts a search screen with a toolbar and text field above a PostListFragment in search mode.
 * onCreate installs a new search fragment and focuses the field. Typing shows or hides the clear
 * button, and an editor action hides the keyboard and passes the field's text to the fragment's
 * search. The clear button only empties the field, and the resulting text change hides the button
 * again.
 */
package com.sellara.android.ausdroid.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.fragment.PostListFragment;
import com.sellara.android.ausdroid.util.Api;

import timber.log.Timber;

public class PostSearchActivity extends BaseActivity {

    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.search_input) EditText searchInput;
    @Bind(R.id.search_clear) View searchClearButton;
    @Bind(R.id.compatability_shadow) View compatabilityShadow;

    PostListFragment searchFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_post_search);
        ButterKnife.bind(this);

        // A new search fragment is placed on every onCreate, replacing any one restored after
        // recreation, so searchFragment always refers to the fragment that is shown.
        searchFragment = PostListFragment.newSearchInstance();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, searchFragment)
                .commitAllowingStateLoss();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // From LOLLIPOP on, as checked by Api.isMin, the shadow view is hidden.
        if (Api.isMin(Build.VERSION_CODES.LOLLIPOP)) {
            compatabilityShadow.setVisibility(View.GONE);
        }

        searchInput.requestFocus();
    }

    @OnClick(R.id.search_clear) void onSearchClearClicked() {
        analytics.click("clear_search_text");
        searchInput.setText("");
    }

    @OnTextChanged(R.id.search_input) void onSearchTextChanged(CharSequence text) {
        searchClearButton.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Any action id submits the search, even with an empty term; returning true marks the action
     * as consumed.
     */
    @OnEditorAction(R.id.search_input) boolean onEditorAction(int actionId) {
        String searchTerm = searchInput.getText().toString();
        Timber.d("Submitting search for %s", searchTerm);
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        searchFragment.search(searchTerm);
        return true;
    }
}
