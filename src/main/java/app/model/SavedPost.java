/*
 * Plain record of one saved file with its post, owner and storage fields, all public and mutable.
 * equals matches on type, id and postUrl while hashCode uses id alone; equal posts always share an
 * id, so hash-based collections stay consistent, and posts with the same id but a different type
 * share a bucket yet compare unequal.
 */
package app.model;

import java.util.Objects;

public class SavedPost {

    public String id, caption, fileName, fullPath, postUrl, username;
    public String userId, profilePictureUrl, mediaStoreUri, parentPostId;
    public int type, status;
    public long fileSize, savedTime;

    /**
     * Argument order differs from field order: caption comes last, and postFileSize and
     * postSavedTime fill fileSize and savedTime.
     */
    public SavedPost(String id, String fileName, String fullPath, String postUrl, long postFileSize, long postSavedTime, int type, int status, String userId, String username, String profilePictureUrl, String mediaStoreUri, String parentPostId, String caption) {
        this.id = id;
        this.caption = caption;
        this.fileName = fileName;
        this.fullPath = fullPath;
        this.postUrl = postUrl;
        this.fileSize = postFileSize;
        this.savedTime = postSavedTime;
        this.type = type;
        this.status = status;
        this.userId = userId;
        this.username = username;
        this.profilePictureUrl = profilePictureUrl;
        this.mediaStoreUri = mediaStoreUri;
        this.parentPostId = parentPostId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SavedPost)) return false;
        SavedPost other = (SavedPost) obj;
        // A null id or postUrl on this object throws NullPointerException here; the same nulls on
        // the other object only make the result false.
        return (type == other.type && id.equals(other.id) && postUrl.equals(other.postUrl));
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        // status is left out, and savedTime is printed under the label postSavedTime.
        return "SavedPost{" +
                "id='" + id + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fullPath='" + fullPath + '\'' +
                ", fileSize=" + fileSize +
                ", postSavedTime=" + savedTime +
                ", type=" + type +
                ", userId='" + userId + '\'' +
                ", postCaption='" + caption + '\'' +
                ", username='" + username + '\'' +
                ", profilePictureUrl='" + profilePictureUrl + '\'' +
                ", postMediaStoreUri='" + mediaStoreUri + '\'' +
                ", parentPostId='" + parentPostId + '\'' +
                ", postUrl='" + postUrl + '\'' +
                '}';
    }
}
