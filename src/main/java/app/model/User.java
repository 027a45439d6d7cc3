/*
 * Plain mutable holder matching the users table, where userId is the key. The constructor's
 * userName and profileImageUrl fill username and profilePicUrl.
 */
package app.model;

/**
 * A user the app has downloaded from (row of the users table).
 */
public class User {
    public String fullName, username, profilePicUrl, userId;
    public int downloadingCount;
    public long lastTimeDownload;

    public User(String fullName, String userName, String profileImageUrl, String userId, int downloadingCount, long lastTimeDownload) {
        this.fullName = fullName;
        this.username = userName;
        this.profilePicUrl = profileImageUrl;
        this.userId = userId;
        this.downloadingCount = downloadingCount;
        this.lastTimeDownload = lastTimeDownload;
    }
}
