/*
 * One post as mapped from JSON through its @SerializedName keys, with nested author, taxonomy
 * terms and extra details. It is carried between components as a Parcelable. CREATOR and
 * writeToParcel must walk the fields in the same order. authorId is transient, so JSON skips it,
 * but it is still parcelled. primaryImageUrl is neither read from JSON nor parcelled. The has*
 * lookups search the nested Terms without creating them. SORT_BY_DATE orders posts newest first.
 */
package com.sellara.android.ausdroid.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.Date;

public class Post extends BaseModel {

    /**
     * Each read mirrors the write at the same position in writeToParcel. A field added to one must
     * be added to the other at the same point, or every later field is misread.
     */
    public static final Parcelable.Creator<Post> CREATOR =
            new Parcelable.Creator<Post>() {
                @Override
                public Post createFromParcel(Parcel source) {
                    Post post = new Post();
                    post.id = source.readInt();
                    post.title = source.readString();
                    // Enums travel as Serializable, so a null status or format comes back null.
                    post.status = (Status) source.readSerializable();
                    post.author = source.readParcelable(Author.class.getClassLoader());
                    post.authorId = source.readInt();
                    post.content = source.readString();
                    post.excerpt = source.readString();
                    post.parentId = source.readInt();
                    post.link = source.readString();
                    // Dates travel as epoch milliseconds. A null date was written as 0, so it
                    // comes back as a Date at 0 rather than null.
                    post.date = new Date(source.readLong());
                    post.dateLastModified = new Date(source.readLong());
                    post.format = (Format) source.readSerializable();
                    post.slug = source.readString();
                    post.guid = source.readString();
                    // Written as 1 or 0.
                    post.sticky = source.readInt() > 0;
                    post.terms = source.readParcelable(Terms.class.getClassLoader());
                    post.metaInformation = source.readParcelable(MetaInformation.class.getClassLoader());
                    return post;
                }

                @Override
                public Post[] newArray(int size) {
                    return new Post[size];
                }
            };

    @SerializedName("ID")
    int id;

    @SerializedName("title")
    String title;

    @SerializedName("status")
    Status status;

    @SerializedName("author")
    Author author;

    /**
     * Transient, so JSON never fills it; it is still carried through the parcel.
     */
    transient int authorId;

    @SerializedName("content")
    String content;

    @SerializedName("excerpt")
    String excerpt;

    @SerializedName("parent")
    int parentId;

    @SerializedName("link")
    String link;

    @SerializedName("date")
    Date date;

    @SerializedName("modified")
    Date dateLastModified;

    @SerializedName("format")
    Format format;

    @SerializedName("slug")
    String slug;

    @SerializedName("guid")
    String guid;

    @SerializedName("sticky")
    boolean sticky;

    @SerializedName("terms")
    Terms terms;

    @SerializedName("ausdroid")
    MetaInformation metaInformation;

    /**
     * Transient and absent from the parcel, so it is null after deserialization or unparcelling
     * until setPrimaryImageUrl is called.
     */
    transient String primaryImageUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Author getAuthor() {
        return author;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // The image URL is tied to the content, so replacing the content clears it.
        this.primaryImageUrl = null;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDateLastModified() {
        return dateLastModified;
    }

    public void setDateLastModified(Date dateLastModified) {
        this.dateLastModified = dateLastModified;
    }

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    /**
     * Never returns null. A created Terms is stored in the field, so it is also written by later
     * parcelling.
     */
    public Terms getTerms() {
        if (null == terms) {
            terms = new Terms();
        }
        return terms;
    }

    public void setTerms(Terms terms) {
        this.terms = terms;
    }

    public void setPrimaryImageUrl(String primaryImageUrl) {
        this.primaryImageUrl = primaryImageUrl;
    }

    public String getPrimaryImageUrl() {
        return primaryImageUrl;
    }

    public MetaInformation getMetaInformation() {
        return metaInformation;
    }

    public void setMetaInformation(MetaInformation metaInformation) {
        this.metaInformation = metaInformation;
    }

    public boolean hasMetaInformation() {
        return null != metaInformation;
    }

    public int getCommentCount() {
        // Returns 0 when there is no meta information.
        return hasMetaInformation() ? metaInformation.getCommentCount() : 0;
    }

    /**
     * Reads the terms field directly, so, unlike getTerms, it creates nothing. It returns false
     * when terms is null or has no tags.
     */
    public boolean hasTag(int tagId) {
        if (null != terms && terms.hasTags()) {
            for (Tag tag : terms.getTags()) {
                if (tag.getId() == tagId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasCategory(int categoryId) {
        if (null != terms && terms.hasCategories()) {
            for (Category cat : terms.getCategories()) {
                if (cat.getId() == categoryId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Devices are held as Category objects and matched by ID in the same way as categories.
     */
    public boolean hasDevice(int deviceId) {
        if (null != terms && terms.hasDevices()) {
            for (Category device : terms.getDevices()) {
                if (device.getId() == deviceId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasCompany(int companyId) {
        if (null != terms && terms.hasCompanies()) {
            for (Category company : terms.getCompanies()) {
                if (company.getId() == companyId) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeSerializable(status);
        // Nested parcelables are written with flags 0; a null author, terms or meta information is
        // written as a null entry and read back as null.
        dest.writeParcelable(author, 0);
        dest.writeInt(authorId);
        dest.writeString(content);
        dest.writeString(excerpt);
        dest.writeInt(parentId);
        dest.writeString(link);
        // A null date is written as 0L.
        dest.writeLong(date == null ? 0L : date.getTime());
        dest.writeLong(dateLastModified != null ? dateLastModified.getTime() : 0L);
        dest.writeSerializable(format);
        dest.writeString(slug);
        dest.writeString(guid);
        dest.writeInt(sticky ? 1 : 0);
        dest.writeParcelable(terms, 0);
        dest.writeParcelable(metaInformation, 0);
    }

    public enum Status {
        @SerializedName("draft")
        DRAFT,

        @SerializedName("pending")
        PENDING,

        @SerializedName("private")
        PRIVATE,

        @SerializedName("publish")
        PUBLISH,

        @SerializedName("trash")
        TRASH,
    }

    public enum Format {
        @SerializedName("standard")
        STANDARD,

        @SerializedName("aside")
        ASIDE,

        @SerializedName("gallery")
        GALLERY,

        @SerializedName("image")
        IMAGE,

        @SerializedName("link")
        LINK,

        @SerializedName("status")
        STATUS,

        @SerializedName("quote")
        QUOTE,

        @SerializedName("video")
        VIDEO,

        @SerializedName("audio")
        AUDIO,

        @SerializedName("chat")
        CHAT;
    }

    /**
     * Orders posts newest first, with posts that have no date placed before all dated ones.
     */
    public static Comparator<Post> SORT_BY_DATE = new Comparator<Post>() {
        @Override
        public int compare(Post lhs, Post rhs) {
            Date ld = lhs.getDate();
            Date rd= rhs.getDate();

            if (ld == null) {
                // Two missing dates compare equal, and a missing date on the left sorts first.
                return rd == null ? 0 : -1;
            }
            // The comparison is reversed. With an earlier lhs and a later rhs, rd.compareTo(ld) is
            // positive, so rhs comes first.
            return rd == null ? 1 : rd.compareTo(ld);
        }
    };
}
