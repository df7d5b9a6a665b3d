/*
 * Builds comma-separated, coloured runs of tags, categories or meta texts and turns taps on them
 * into events on three subjects, one per term type. Each populate method clears the text and
 * appends one span per item, and each span carries the item it was built from. On a tap the span
 * casts the view back to this class and emits its item on the matching subject, which callers
 * reach through the observe methods.
 */
package com.sellara.android.ausdroid.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sellara.android.ausdroid.R;
import com.sellara.android.ausdroid.model.Category;
import com.sellara.android.ausdroid.model.MetaText;
import com.sellara.android.ausdroid.model.Tag;

import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * {@link android.widget.TextView} that can display and handle clicking a tag,
 * category or meta text
 */
public class TermsTextView extends TextView {

    public TermsTextView(Context context) {
        this(context, null);
    }

    public TermsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TermsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without a link movement method, taps are not passed to ClickableSpans and the terms
        // would not react.
        setMovementMethod(LinkMovementMethod.getInstance());

        onTagClicked = PublishSubject.create();
        onCategoryClicked = PublishSubject.create();
        onMetaTextClicked = PublishSubject.create();
    }

    private PublishSubject<Tag> onTagClicked;
    private PublishSubject<Category> onCategoryClicked;
    private PublishSubject<MetaText> onMetaTextClicked;

    public void populateWithMetaText(List<MetaText> metaTexts) {
        // Clearing first means a null or empty list leaves the view blank instead of still showing
        // earlier terms.
        setText("");

        if (metaTexts != null && !metaTexts.isEmpty()) {
            for (MetaText mt : metaTexts) {
                // The separator check is by reference, so every element gets a leading comma
                // except those that are the same object as the first.
                if (mt != metaTexts.get(0)) {
                    append(", ");
                }
                // Linked meta text is clickable and in the accent colour; unlinked meta text is
                // plain and in the light text colour. Both are italic.
                if (mt.hasLink()) {
                    append(createSpan(mt.getDisplayText(), new ClickableTermsSpan(mt), true));
                } else {
                    append(createNonClickableSpan(mt.getDisplayText(), true));
                }
            }
        }
    }

    public void populateWithTags(List<Tag> tags) {
        setText("");

        if (tags != null && !tags.isEmpty()) {
            for (Tag tag : tags) {
                if (tag != tags.get(0)) {
                    append(", ");
                }
                // Tags and categories are always clickable and never italic.
                append(createSpan(tag.getName(), new ClickableTermsSpan(tag), false));
            }
        }
    }

    public void populateWithCategories(List<Category> categories) {
        setText("");

        if (categories != null && !categories.isEmpty()) {
            for (Category cat : categories) {
                if (cat != categories.get(0)) {
                    append(", ");
                }
                append(createSpan(cat.getName(), new ClickableTermsSpan(cat), false));
            }
        }
    }

    public Observable<Tag> observeTagClicked() {
        // asObservable hides the subject, so subscribers cannot push events into it.
        return onTagClicked.asObservable();
    }

    public Observable<Category> observeCategoryClicked() {
        return onCategoryClicked.asObservable();
    }

    public Observable<MetaText> observeMetaTextClicked() {
        return onMetaTextClicked.asObservable();
    }

    /**
     * Each span covers the whole input. Exclusive ends keep the ", " appended afterwards from
     * picking up the colour, the style or the click target.
     */
    private Spannable createSpan(String inputText, ClickableTermsSpan clickableSpan, boolean italic) {
        int color = getResources().getColor(R.color.colorAccent);

        SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);
        ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(clickableSpan, 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (italic) {
            ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Same colouring and style as createSpan but with no click target, so taps on this run do
     * nothing.
     */
    private Spannable createNonClickableSpan(String inputText, boolean italic) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(inputText);

        int color = getResources().getColor(R.color.text_light);
        ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (italic) {
            ssb.setSpan(new StyleSpan(Typeface.ITALIC), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Each constructor sets one term field and nulls the other two. onClick emits the first
     * non-null field and does nothing if all three are null.
     */
    private static class ClickableTermsSpan extends ClickableSpan {
        private final Tag tag;
        private final Category category;
        private final MetaText metaText;

        public ClickableTermsSpan(Tag tag) {
            this.tag = tag;
            this.category = null;
            this.metaText = null;
        }

        public ClickableTermsSpan(Category cat) {
            this.category = cat;
            this.tag = null;
            this.metaText = null;
        }

        public ClickableTermsSpan(MetaText metaText) {
            this.metaText = metaText;
            this.tag = null;
            this.category = null;
        }

        @Override
        public void onClick(View view) {
            // The cast assumes the span sits in a TermsTextView, which holds for spans built by
            // this class. As a nested class, the span can reach the outer view's private subjects.
            TermsTextView ttv = (TermsTextView) view;
            if (tag != null) {
                ttv.onTagClicked.onNext(tag);
            } else if (category != null) {
                ttv.onCategoryClicked.onNext(category);
            } else if (metaText != null) {
                ttv.onMetaTextClicked.onNext(metaText);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keep the span's own styling instead of the default link look
        }
    }
}
