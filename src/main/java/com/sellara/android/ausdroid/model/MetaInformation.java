/*
 * Holds the extra post details read from JSON, namely source, via and thanks link lists and a
 * comment count, and carries them through a Parcel. The three lists are final and created empty
 * with the object. Setters copy into them, and getters hand out the live lists. The comment count
 * is kept as the raw JSON string and parsed only when read. postId is transient and not parcelled,
 * so it is set by callers after loading.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class MetaInformation extends BaseModel {

    /**
     * Reads in the same order writeToParcel writes: sources, via, thanks, then the comment count
     * string. The lists are filled in place because the fields are final.
     */
    public static final Parcelable.Creator<MetaInformation> CREATOR =
            new Parcelable.Creator<MetaInformation>() {
                @Override
                public MetaInformation createFromParcel(Parcel source) {
                    MetaInformation metaInfo = new MetaInformation();
                    source.readTypedList(metaInfo.sources, MetaText.CREATOR);
                    source.readTypedList(metaInfo.via, MetaText.CREATOR);
                    source.readTypedList(metaInfo.thanks, MetaText.CREATOR);
                    metaInfo.commentCount = source.readString();
                    return metaInfo;
                }

                @Override
                public MetaInformation[] newArray(int size) {
                    return new MetaInformation[size];
                }
            };

    @SerializedName("source")
    private final List<MetaText> sources = new LinkedList<>();

    @SerializedName("via")
    private final List<MetaText> via = new LinkedList<>();

    @SerializedName("thanks")
    private final List<MetaText> thanks = new LinkedList<>();

    @SerializedName("comments")
    private String commentCount;

    /**
     * Transient and left out of writeToParcel, so it is 0 after both deserialization and
     * unparcelling until setPostId is called.
     */
    private transient int postId;

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public List<MetaText> getSources() {
        return sources;
    }

    /**
     * Replaces the contents of the existing list rather than the field. Later changes to the
     * caller's list are not seen, but a later change to the list returned by getSources is.
     */
    public void setSources(List<MetaText> sources) {
        this.sources.clear();
        this.sources.addAll(sources);
    }

    public void addSource(MetaText source) {
        this.sources.add(source);
    }

    public List<MetaText> getVia() {
        return via;
    }

    public void setVia(List<MetaText> via) {
        this.via.clear();
        this.via.addAll(via);
    }

    public void addVia(MetaText via) {
        this.via.add(via);
    }

    public List<MetaText> getThanks() {
        return thanks;
    }

    public void setThanks(List<MetaText> thanks) {
        this.thanks.clear();
        this.thanks.addAll(thanks);
    }

    public void addThanks(MetaText thanks) {
        this.thanks.add(thanks);
    }

    public boolean hasSources() {
        return !sources.isEmpty();
    }

    public boolean hasVia() {
        return !via.isEmpty();
    }

    public boolean hasThanks() {
        return !thanks.isEmpty();
    }

    public int getCommentCount() {
        // Returns 0 when the count is missing or not a number. For example, "12" gives 12 and
        // "n/a" gives 0.
        return convertInt(commentCount, 0);
    }

    /**
     * Stores the number as its decimal string, so it can be read back through getCommentCount and
     * parcelled as a string.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = String.valueOf(commentCount);
    }

    private int convertInt (String intStr, int defVal) {
        if (intStr != null) {
            try {
                defVal = Integer.valueOf(intStr);
            } catch (NumberFormatException e) {
                // Do nothing
            }
        }
        return defVal;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sources);
        dest.writeTypedList(via);
        dest.writeTypedList(thanks);
        dest.writeString(commentCount);
    }

    /**
     * The three kinds of link list held above.
     */
    public enum Type {
        SOURCES,
        VIA,
        THANKS;
    }
}
