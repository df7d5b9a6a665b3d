/*
 * Binds PostFragmentView's view fields and its author-section click handler to views found by id
 * through the ButterKnife Finder. bind() handles one id at a time: findRequiredView locates the
 * view in source, castView converts it to the field's type, and the result is assigned to target.
 * For author_section, bind() also attaches a click listener. unbind() clears the same twenty-two
 * fields, so the target holds no references to the views until bind() runs again.
 */
package com.sellara.android.ausdroid.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.sellara.android.ausdroid.R;

/**
 * The type parameter lets the same binder serve PostFragmentView and its subclasses, since every
 * field is reached through T.
 */
public class PostFragmentView$$ViewBinder<T extends PostFragmentView> implements ButterKnife.ViewBinder<T> {
  /**
   * The Finder abstracts how views are looked up in source, which is the root to search. Each
   * field is therefore assigned in the order written, and a missing required id stops binding at
   * that point.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each value is stored on target before the next
    // findRequiredView overwrites it.
    View view;
    // The quoted description names the field being bound so that ButterKnife's error for an absent
    // id points at it.
    view = finder.findRequiredView(source, R.id.hero_image_container, "field 'heroImageContainer'");
    // castView converts the found View to the declared field type, here a ViewGroup; the id and
    // description again feed its error message.
    target.heroImageContainer = finder.castView(view, R.id.hero_image_container, "field 'heroImageContainer'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.hero_image, "field 'heroImage'");
    target.heroImage = finder.castView(view, R.id.hero_image, "field 'heroImage'");
    // The description names both the field and the method because this one view backs both the
    // authorSection field and the click handler attached below.
    view = finder.findRequiredView(source, R.id.author_section, "field 'authorSection' and method 'onAuthorSectionClicked'");
    target.authorSection = finder.castView(view, R.id.author_section, "field 'authorSection'");
    // ButterKnife's DebouncingOnClickListener drops clicks that arrive in quick succession, so a
    // double tap yields one doClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // p0 is the view that was clicked, and it is forwarded unchanged. PostFragmentView pairs
        // it with the post's author in its own handler.
        target.onAuthorSectionClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.author_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.author_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.author_title, "field 'authorTitle'");
    target.authorTitle = finder.castView(view, R.id.author_title, "field 'authorTitle'");
    view = finder.findRequiredView(source, R.id.author_subtitle, "field 'authorSubtitle'");
    target.authorSubtitle = finder.castView(view, R.id.author_subtitle, "field 'authorSubtitle'");
    view = finder.findRequiredView(source, R.id.post_content, "field 'content'");
    target.content = finder.castView(view, R.id.post_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.categories_section, "field 'categoriesSection'");
    target.categoriesSection = finder.castView(view, R.id.categories_section, "field 'categoriesSection'");
    view = finder.findRequiredView(source, R.id.categories, "field 'categories'");
    target.categories = finder.castView(view, R.id.categories, "field 'categories'");
    view = finder.findRequiredView(source, R.id.tags_section, "field 'tagsSection'");
    target.tagsSection = finder.castView(view, R.id.tags_section, "field 'tagsSection'");
    view = finder.findRequiredView(source, R.id.tags, "field 'tags'");
    target.tags = finder.castView(view, R.id.tags, "field 'tags'");
    view = finder.findRequiredView(source, R.id.devices_section, "field 'devicesSection'");
    target.devicesSection = finder.castView(view, R.id.devices_section, "field 'devicesSection'");
    view = finder.findRequiredView(source, R.id.devices, "field 'devices'");
    target.devices = finder.castView(view, R.id.devices, "field 'devices'");
    view = finder.findRequiredView(source, R.id.companies_section, "field 'companiesSection'");
    target.companiesSection = finder.castView(view, R.id.companies_section, "field 'companiesSection'");
    view = finder.findRequiredView(source, R.id.companies, "field 'companies'");
    target.companies = finder.castView(view, R.id.companies, "field 'companies'");
    view = finder.findRequiredView(source, R.id.sources_section, "field 'sourcesSection'");
    target.sourcesSection = finder.castView(view, R.id.sources_section, "field 'sourcesSection'");
    view = finder.findRequiredView(source, R.id.via_section, "field 'viaSection'");
    target.viaSection = finder.castView(view, R.id.via_section, "field 'viaSection'");
    view = finder.findRequiredView(source, R.id.thanks_section, "field 'thanksSection'");
    target.thanksSection = finder.castView(view, R.id.thanks_section, "field 'thanksSection'");
    view = finder.findRequiredView(source, R.id.sources, "field 'sources'");
    target.sources = finder.castView(view, R.id.sources, "field 'sources'");
    view = finder.findRequiredView(source, R.id.via, "field 'via'");
    target.via = finder.castView(view, R.id.via, "field 'via'");
    view = finder.findRequiredView(source, R.id.thanks, "field 'thanks'");
    target.thanks = finder.castView(view, R.id.thanks, "field 'thanks'");
  }

  /**
   * Nulls every field bind() set, in the same order, so the target stops pointing at views after
   * it is unbound.
   */
  @Override public void unbind(T target) {
    target.heroImageContainer = null;
    target.title = null;
    target.heroImage = null;
    target.authorSection = null;
    target.avatar = null;
    target.authorTitle = null;
    target.authorSubtitle = null;
    target.content = null;
    target.categoriesSection = null;
    target.categories = null;
    target.tagsSection = null;
    target.tags = null;
    target.devicesSection = null;
    target.devices = null;
    target.companiesSection = null;
    target.companies = null;
    target.sourcesSection = null;
    target.viaSection = null;
    target.thanksSection = null;
    target.sources = null;
    target.via = null;
    target.thanks = null;
  }
}
