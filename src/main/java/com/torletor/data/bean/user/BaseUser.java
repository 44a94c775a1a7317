package com.torletor.data.bean.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telnevan.model.utils.HZHIgnore;

/**
 * Base user.
 */
public abstract class BaseUser implements Parcelable {

    public static final String VISITOR_ID = "sys-anonymous";

    @HZHIgnore
    public static final String ASSISTANT_PREFIX = "assistant";

    @HZHIgnore
    public static final String CONCAT = "_";

    @HZHIgnore
    public static final String TYPE_GROUP = "group";

    @HZHIgnore
    public static final String TYPE_USER = "common";

    /**
     * Create corresponding group id.
     *
     * @param id    the scope id.
     * @param scope the scope.
     * @return the group id.
     */
    public static String createGroupId(String id, String scope) {
        if (!scope.endsWith(CONCAT)) {
            scope += CONCAT;
        }
        return scope + id;
    }

    /**
     * Test user id is assistant
     *
     * @param userId the user id.
     * @return result.
     */
    public static boolean isAssistant(String userId) {
        return userId != null && userId.startsWith(ASSISTANT_PREFIX);
    }

    /**
     * Test user id is a group id.
     *
     * @param id the user id.
     * @return the result.
     */
    public static boolean isGroup(String id) {
        return id != null && id.contains(CONCAT);
    }

    /**
     * Test user id is group id.
     *
     * @param id    the group id.
     * @param scope the group scope.
     * @return the result.
     */
    public static boolean isGroup(String id, String scope) {
        if (!TextUtils.isEmpty(scope)) {
            if (!scope.endsWith(CONCAT)) {
                scope += CONCAT;
            }
            return id != null && id.contains(scope);
        }
        return BaseUser.isGroup(id);
    }

    /**
     * Test user is visitor.
     *
     * @param id the user id.
     * @return result.
     */
    public static boolean isVisitor(String id) {
        return TextUtils.equals(id, VISITOR_ID);
    }

    /**
     * Resolve group id scope.
     *
     * @param groupId the group id.
     * @return the scope.
     */
    public static String resolveScope(String groupId) {
        String[] s = groupId.split(CONCAT);
        return s != null && s.length > 1 ? s[0] : null;
    }

    /**
     * Resolve scope id.
     *
     * @param groupId the group id.
     * @return the scope id.
     */
    public static String resolveScopeId(String groupId) {
        String[] s = groupId.split(CONCAT);
        return s != null && s.length > 1 ? s[1] : groupId;
    }

    private String type = TYPE_USER;

    public BaseUser() {

    }

    protected BaseUser(Parcel in) {
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseUser baseUser = (BaseUser) o;

        if (type != null ? !type.equals(baseUser.type) : baseUser.type != null) return false;
        String id = getId();
        return id == null ? baseUser.getId() == null : id.equals(baseUser.getId());
    }

    /**
     * Get user avatar.
     *
     * @return the user avatar.
     */
    public abstract String getAvatar();

    /**
     * Get user id.
     *
     * @return the user id.
     */
    public abstract String getId();

    /**
     * Get user nick name.
     *
     * @return the nick name.
     */
    public abstract String getNickName();

    /**
     * Get the user type.
     *
     * @return the type.
     */
    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        String id = getId();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    /**
     * Test user is assistant.
     *
     * @return the result.
     */
    public boolean isAssistant() {
        return isAssistant(getId());
    }

    /**
     * Set the user type.
     *
     * @param type the user type.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }
}
