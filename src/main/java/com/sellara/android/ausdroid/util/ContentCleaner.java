/*
 * Rewrites a post's HTML body so its media fit the given View, then wraps the body in a full HTML
 * page with a viewport meta tag and a small link style. optimizeContent finds each img and iframe
 * tag matched by the regexes in Patterns and builds a resized replacement for each. It also marks
 * video blocks for removal and adds one fixed gallery width swap, collecting all of these in a map
 * from original text to new text. Only after all matching is done does it apply that map with
 * plain string replacement. Media are scaled to 90% of the view width in density-independent
 * pixels, keeping their aspect ratio, and YouTube embeds become a linked thumbnail image.
 */
package com.sellara.android.ausdroid.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentCleaner {

    /**
     * The YouTube video id is appended directly to this base to form the thumbnail address.
     */
    private static final String AUSDROID_YOUTUBE_THUMBNAIL_URL = "http://thumbnails.example/youtube.php?video_id=";

    /**
     * The fraction of the container width given to each resized image or iframe.
     */
    private static final float MEDIA_SIZE_PERCENTAGE = 0.90F;

    /**
     * The viewport meta tag sets the page width to the device width at scale 1, which is why the
     * widths computed below are divided by the display density.
     */
    private static final String HTML_HEADER =
            "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                    createCssStyles() +
                    "</head><body>";

    private static final String HTML_FOOTER =
            "</body></html>";

    /**
     * These are positions in the comma-separated data-orig-size value, read as width then height;
     * "1024,768" gives width 1024 and height 768.
     */
    private static final int LARGE_IMAGE_DIMENSION_INDEX_WIDTH = 0;
    private static final int LARGE_IMAGE_DIMENSION_INDEX_HEIGHT = 1;

    private ContentCleaner() {/* Static helper class. */}

    /**
     * Returns the input unchanged when the view is null or the content is null or empty; otherwise
     * it returns a complete HTML document. The view's current getWidth() is used, so a view that
     * has not been laid out yet gives width 0 to all media.
     */
    public static String optimizeContent(View containingView, String postContent) {
        if (containingView != null && !TextUtils.isEmpty(postContent)) {
            final Resources res = containingView.getResources();
            final int contentWidth = containingView.getWidth();
            final float displayDensity = res.getDisplayMetrics().density;
            // Large images are chosen on screens with density 3.0 or more, or with a large or
            // bigger screen layout; this flag makes data-large-file win over data-medium-file.
            final boolean showLargeMedia = displayDensity >= 3.0 ||
                    res.getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);

            // Keys are the exact original tag text, so identical tags share one entry, and one
            // String.replace call rewrites every copy.
            final Map<String, String> tagReplacements = new HashMap<>();

            // Handle <img ...> tags
            final Matcher matcher = Patterns.IMG_TAG.matcher(postContent);
            // Matching runs on the untouched postContent, and the replacements are applied only
            // after all matches are collected, so one rewrite cannot disturb later matches.
            while (matcher.find()) {
                final String inputImageTag = matcher.group(0);
                final String replacementTag = getAdjustedImageTag(
                        inputImageTag,
                        contentWidth,
                        displayDensity,
                        showLargeMedia);
                tagReplacements.put(inputImageTag, replacementTag);
            }

            // Handle <iframe ...></iframe> tags
            final Matcher iframeMatcher = Patterns.IFRAME_TAG.matcher(postContent);
            while (iframeMatcher.find()) {
                final String inputIFrameTag = iframeMatcher.group(0);
                final String replacementTag = getAdjustedIFrameTag(inputIFrameTag, contentWidth, displayDensity);
                tagReplacements.put(inputIFrameTag, replacementTag);
            }

            // Remove video tags
            final Matcher videoMatcher = Patterns.VIDEO_TAG.matcher(postContent);
            // VIDEO_TAG has no capture groups, so each match's group 0 is removed, along with any
            // identical copies.
            while (videoMatcher.find()) {
                for (int i = 0, size = videoMatcher.groupCount(); i <= size; i++) {
                    final String videoTag = videoMatcher.group(i);
                    tagReplacements.put(videoTag, "");
                }
            }

            // Force Column Gallery to full width
            tagReplacements.put("<dl class='gallery-item' style='width:25%;'>", "<dl class='gallery-item' style='width:100%;'>");

            String cleanedPostContent = postContent;
            // HashMap iteration order is unspecified, so entries are applied in no fixed order,
            // and each key is searched for in the text as already changed by earlier entries.
            for (Map.Entry<String, String> entry : tagReplacements.entrySet()) {
                cleanedPostContent = cleanedPostContent.replace(entry.getKey(), entry.getValue());
            }
            // Single spaces separate the parts: body "<p>x</p>" becomes the header, " <p>x</p> ",
            // then the footer.
            postContent = String.format("%s %s %s", HTML_HEADER, cleanedPostContent, HTML_FOOTER);
        }
        return postContent;
    }

    /**
     * Rebuilds the tag with only src, width and height, dropping every other attribute. Sizes come
     * from data-orig-size first, then from the width and height attributes. If the src or either
     * size is missing (-1), the original tag is kept. Example: contentWidth 1080, density 3.0 and
     * an 800x600 original give width (int)(0.9*1080/3) = 324 and height (int)(324*0.75) = 243.
     */
    private static String getAdjustedImageTag(String inputImageTag, int contentWidth, float displayDensity, boolean showLargeImages) {
        final String imgSrc = getImageSrc(inputImageTag, showLargeImages);
        final int width = getImageWidth(inputImageTag);
        final int height = getImageHeight(inputImageTag);
        if (!TextUtils.isEmpty(imgSrc) && width >= 0 && height >= 0) {
            final float aspectRatio = ((1.0F * height) / width);
            // The new width depends only on the container, not on the original size, so small
            // images are scaled up too.
            final int adjustedWidth = (int) (MEDIA_SIZE_PERCENTAGE * contentWidth / displayDensity);
            final int adjustedHeight = (int) (adjustedWidth * aspectRatio);
            return String.format("<img src=\"%s\" width=\"%s\" height=\"%s\" />",
                    imgSrc, adjustedWidth, adjustedHeight);
        }
        return inputImageTag;
    }

    /**
     * Unlike an image tag, the iframe keeps its other attributes: only quoted numeric width and
     * height values are rewritten, using the same 90% scaling, and then a YouTube embed may be
     * swapped out entirely. If either size is missing, the tag is returned unchanged.
     */
    private static String getAdjustedIFrameTag(String inputIFrameTag, int contentWidth, float displayDensity) {
        final int width = getDimensionWithPattern(Patterns.TAG_WIDTH, inputIFrameTag);
        final int height = getDimensionWithPattern(Patterns.TAG_HEIGHT, inputIFrameTag);
        if (width >= 0 && height >= 0) {
            final float aspectRatio = ((1.0F * height) / width);
            final int adjustedWidth = (int) (MEDIA_SIZE_PERCENTAGE * contentWidth / displayDensity);
            final int adjustedHeight = (int) (adjustedWidth * aspectRatio);
            // replaceAll rewrites every quoted numeric width= in the tag, and it always writes
            // double quotes, even where the original used single quotes.
            inputIFrameTag = inputIFrameTag.replaceAll("width=[\"'][0-9]+[\"']", String.format("width=\"%s\"", adjustedWidth));
            inputIFrameTag = inputIFrameTag.replaceAll("height=[\"'][0-9]+[\"']", String.format("height=\"%s\"", adjustedHeight));
            inputIFrameTag = replaceIfYoutubeIframe(inputIFrameTag, adjustedWidth, adjustedHeight);
        }
        return inputIFrameTag;
    }

    /**
     * Only embeds whose src is single-quoted and starts with the exact https embed prefix are
     * recognised; any other iframe comes back as passed in.
     */
    private static String replaceIfYoutubeIframe(String iframeTag, int adjustedWidth, int adjustedHeight) {
        // src='https://www.youtube.com/embed/vp2Ap8dCBaU?amp;feature=player_detailpage'
        // We want the video id, so extract that.
        // I'm assuming the video id is before a ? or the ending single-quote
        final String searchFromIfPresent = "src='https://www.youtube.com/embed/";
        int startIndex = iframeTag.indexOf(searchFromIfPresent);
        if (startIndex >= 0) {
            startIndex += searchFromIfPresent.length();
            final int quoteIndex = iframeTag.indexOf("'", startIndex);
            final int questionIndex = iframeTag.indexOf("?", startIndex);
            // The id ends at whichever of the two comes first that is present. For example,
            // embed/abc?x' and embed/abc' both yield the id "abc".
            final int endIndex = quoteIndex < 0 || questionIndex < 0
                    ? Math.max(quoteIndex, questionIndex) : Math.min(quoteIndex, questionIndex);
            // Rejects an empty id, where a quote or ? comes right after the prefix, and the case
            // where neither delimiter is found, which makes endIndex -1.
            if (endIndex > startIndex) {
                // Starts just after src=', so link is the embed address through the video id,
                // without any query string.
                final String link = iframeTag.substring(startIndex - searchFromIfPresent.length() + "src='".length(), endIndex);

                final String youtubeVideoId = iframeTag.substring(startIndex, endIndex);
                final String thumbnailUrl = AUSDROID_YOUTUBE_THUMBNAIL_URL + youtubeVideoId;

                final String widthPostfix = String.format("width=\"%s\"", adjustedWidth);
                final String heightPostfix = String.format("height=\"%s\"", adjustedHeight);

                final String imgTag = String.format("<img src='%s' %s %s />", thumbnailUrl, widthPostfix, heightPostfix);
                // The whole iframe becomes a thumbnail image wrapped in a link to the embed
                // address, sized as the iframe would have been.
                iframeTag = String.format("<div><a href='%s'>%s</a></div>", link, imgTag);
            }

        }

        return iframeTag;
    }

    /**
     * Takes data-large-file or data-medium-file according to the flag. It falls back to the plain
     * src attribute when the chosen attribute is absent or does not start with http.
     */
    private static String getImageSrc(String inputImageTag, boolean preferLargeImage) {
        String src;
        if (preferLargeImage) {
            src = getLargeImageSrc(inputImageTag);
        } else {
            src = getMediumImageSrc(inputImageTag);
        }
        return TextUtils.isEmpty(src) ? findImageUrlWithPattern(Patterns.IMG_SRC, inputImageTag) : src;
    }

    private static String getLargeImageSrc(String inputImageTag) {
        return findImageUrlWithPattern(Patterns.LARGE_IMG_SRC, inputImageTag);
    }

    private static String getMediumImageSrc(String inputImageTag) {
        return findImageUrlWithPattern(Patterns.MEDIUM_IMG_SRC, inputImageTag);
    }

    /**
     * The data-orig-size width wins; a result of 0 or less, including -1 for absent, falls back to
     * the width attribute.
     */
    private static int getImageWidth(String inputImageTag) {
        int width = getLargeImageWidth(inputImageTag);
        if (width <= 0) {
            width = getDimensionWithPattern(Patterns.TAG_WIDTH, inputImageTag);
        }
        return width;
    }

    private static int getImageHeight(String inputImageTag) {
        int height = getLargeImageHeight(inputImageTag);
        if (height <= 0) {
            height = getDimensionWithPattern(Patterns.TAG_HEIGHT, inputImageTag);
        }
        return height;
    }

    private static int getLargeImageWidth(String inputImageTag) {
        return getLargeImageDimension(LARGE_IMAGE_DIMENSION_INDEX_WIDTH, inputImageTag);
    }

    private static int getLargeImageHeight(String inputImageTag) {
        return getLargeImageDimension(LARGE_IMAGE_DIMENSION_INDEX_HEIGHT, inputImageTag);
    }

    /**
     * Group 0 is tried first, but it spans from the text before the attribute, so in practice the
     * returned value is group 1 when it starts with http. Returns null when no group starts with
     * http.
     */
    private static final String findImageUrlWithPattern(Pattern pattern, String inputImageTag) {
        final Matcher imgSrcMatcher = pattern.matcher(inputImageTag);
        while (imgSrcMatcher.find()) {
            for (int i = 0, size = imgSrcMatcher.groupCount(); i <= size; i++) {
                final String possibleSrc = imgSrcMatcher.group(i);
                if (possibleSrc != null && possibleSrc.startsWith("http")) {
                    // Heuristically, this is the SRC we're looking for
                    return possibleSrc;
                }
            }
        }
        return null;
    }

    /**
     * Group 0 includes the attribute name, so convert gives -1 for it and group 1's digits are
     * used: width="560" gives 560. The leading greedy .* means the last matching attribute in the
     * tag is the one read. No match gives -1.
     */
    private static int getDimensionWithPattern(Pattern pattern, String inputTag) {
        final Matcher dimensionMatcher = pattern.matcher(inputTag);
        while (dimensionMatcher.find()) {
            for (int i = 0, size = dimensionMatcher.groupCount(); i <= size; i++) {
                int dimension = convert(dimensionMatcher.group(i));
                if (dimension >= 0) {
                    return dimension;
                }
            }
        }
        return -1;
    }

    @SuppressWarnings("StringSplitter")
    private static final int getLargeImageDimension(int dimenIndex, String inputImageTag) {
        final Matcher imgSizeMatcher = Patterns.LARGE_IMG_SIZE.matcher(inputImageTag);
        while (imgSizeMatcher.find()) {
            for (int i = 0, size = imgSizeMatcher.groupCount(); i <= size; i++) {
                if (i == 0) {
                    continue;
                }
                final String possibleSrc = imgSizeMatcher.group(i);
                if (possibleSrc != null && possibleSrc.contains(",")) {
                    final String[] allSizes = possibleSrc.split(",");
                    if (dimenIndex < allSizes.length) {
                        final String requiredDimensionAsString = allSizes[dimenIndex];
                        return convert(requiredDimensionAsString);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns -1 for any text that is not a decimal int, including null, since parseInt throws
     * NumberFormatException for null; -1 therefore means "missing" in every caller.
     */
    private static int convert(String num) {
        try {
            return Integer.parseInt(num);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Gives every link the set color with no underline, which includes the thumbnail links built
     * for YouTube embeds.
     */
    private static String createCssStyles() {
        final StringBuilder sb = new StringBuilder();
        sb.append("<style>");
        sb.append("a {");
        sb.append("color: ").append("#3F51B5").append(";");
        sb.append("text-decoration: none;");
        sb.append("}");
        sb.append("</style>");
        return sb.toString();
    }

    /**
     * The tag patterns need a space after img or iframe, a double-quoted src, and a closing "/>"
     * on img. Because . does not match line breaks, a tag that spans lines is not found.
     */
    public static class Patterns {

        public static final Pattern IMG_TAG = Pattern.compile("<img .*?src=\".+?\".*?/>");
        public static final Pattern IMG_SRC = Pattern.compile(".*src=\"(.+?)\".*");
        public static final Pattern TAG_WIDTH = Pattern.compile(".*width=[\"']([0-9]+?)[\"'].*");
        public static final Pattern TAG_HEIGHT = Pattern.compile(".*height=[\"']([0-9]+?)[\"'].*");
        public static final Pattern LARGE_IMG_SRC = Pattern.compile(".*data-large-file=\"(.+?)\".*?/>");
        public static final Pattern MEDIUM_IMG_SRC = Pattern.compile(".*data-medium-file=\"(.+?)\".*?/>");
        public static final Pattern LARGE_IMG_SIZE = Pattern.compile(".*data-orig-size=\"(.+?)\".*?/>");
        public static final Pattern IFRAME_TAG = Pattern.compile("<iframe .*?>.*?</iframe>");
        public static final Pattern VIDEO_TAG = Pattern.compile("<video>.*?</video>");
    }

}
