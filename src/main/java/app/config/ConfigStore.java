/*
 * Lazily created singleton whose getInstance is synchronized, so concurrent first calls still
 * create a single instance; callers read and write the two hash fields on it directly.
 */
package app.config;

/**
 * Process-wide holder of the GraphQL query hashes. queryHash (the profile-header query) comes from
 * remote config; storyQueryHash (the stories and highlights query) is never set remotely, so it
 * starts with a default.
 */
public class ConfigStore {

    public static ConfigStore instance;

    public Object queryHash;
    public Object storyQueryHash = "de8017ee0a7c9c45ec4260733d81ea31";

    public static synchronized ConfigStore getInstance() {
        if (instance == null) {
            instance = new ConfigStore();
        }
        return instance;
    }
}
