/*
 * Models a chat group that Gson parses from JSON and that is passed between components as a
 * Parcelable. update copies another group's values into this instance while keeping the same list
 * objects, so holders of those lists see the new contents. getMemberSize counts the full member
 * list, or the id list when that is empty. putHostAtTop reorders members so the host comes first.
 * writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Group extends BaseObject {

    @SerializedName("user_id")
    public int userId = 0;

    @SerializedName("image_url")
    public String cover = "";

    public String about = "";

    @SerializedName("is_private")
    public int isPrivate = 0;

    @SerializedName("members")
    public List<User> members = new ArrayList<>();

    /**
     * Filled only by Gson and read only by getMemberSize; it is not parceled, so a group rebuilt
     * from a parcel has the empty list here.
     */
    @SerializedName("member_ids")
    private List<Integer> memberIds = new ArrayList<>();

    @SerializedName("pending_members")
    public List<User> pendingMembers = new ArrayList<>();

    @SerializedName("is_joined")
    public int isJoined = 0;

    @SerializedName("is_pending_to_join")
    public int isPendingToJoin = 0;

    @SerializedName("unread_count")
    public int unreadCount = 0;

    @SerializedName("user")
    public User host = new User();

    public String type = "";

    public String url = "";

    @SerializedName("chat_messages")
    public List<Message> messages = new ArrayList<>();

    public Group() {
    }

    public Group(int id) {
        this();
        this.id = id;
    }

    /**
     * The base part goes to super.update first. Each list is cleared and refilled rather than
     * reassigned, and a null list is replaced by a new one. The element objects from group are
     * shared, not copied. group and its lists must be non-null, since addAll throws on a null
     * collection.
     */
    public void update(Group group) {
        super.update(group);
        this.userId = group.userId;
        this.cover = group.cover;
        this.about = group.about;
        this.isPrivate = group.isPrivate;

        if (this.members == null) {
            this.members = new ArrayList<>();
        } else {
            this.members.clear();
        }
        this.members.addAll(group.members);

        if (this.pendingMembers == null) {
            this.pendingMembers = new ArrayList<>();
        } else {
            this.pendingMembers.clear();
        }
        this.pendingMembers.addAll(group.pendingMembers);

        this.isJoined = group.isJoined;
        this.isPendingToJoin = group.isPendingToJoin;
        this.unreadCount = group.unreadCount;
        // The host object keeps its identity and is updated in place; a null host is created first
        // so User.update has a target.
        if (this.host == null) {
            this.host = new User();
        }
        this.host.update(group.host);
        this.type = group.type;
        this.url = group.url;
        if (this.messages == null) {
            this.messages = new ArrayList<>();
        } else {
            this.messages.clear();
        }
        this.messages.addAll(group.messages);
    }

    /**
     * Prefers loaded members. For example, a response with five member_ids and no members gives 5,
     * but once members holds 3 users the result is 3 whatever the ids say.
     */
    public int getMemberSize() {
        if (!members.isEmpty()) {
            return members.size();
        } else {
            return memberIds.size();
        }
    }

    /**
     * Finds the first member matching the host by isSameById and moves it to index 0, shifting
     * earlier members down by one, so [A, B, H, C] becomes [H, A, B, C]. Nothing changes if the
     * host is absent or members is null or empty.
     */
    public void putHostAtTop() {
        if (host != null && members != null && !members.isEmpty()) {
            int index = -1;
            for (int i = 0; i < members.size(); i++) {
                if (host.isSameById(members.get(i))) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                members.add(0, members.remove(index));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.userId);
        dest.writeString(this.cover);
        dest.writeString(this.about);
        dest.writeInt(this.isPrivate);
        dest.writeTypedList(this.members);
        dest.writeTypedList(this.pendingMembers);
        dest.writeInt(this.isJoined);
        dest.writeInt(this.isPendingToJoin);
        dest.writeInt(this.unreadCount);
        // The host is nested as its own Parcelable and read back with the User class loader.
        dest.writeParcelable(this.host, flags);
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeTypedList(this.messages);
    }

    protected Group(Parcel in) {
        super(in);
        this.userId = in.readInt();
        this.cover = in.readString();
        this.about = in.readString();
        this.isPrivate = in.readInt();
        this.members = in.createTypedArrayList(User.CREATOR);
        this.pendingMembers = in.createTypedArrayList(User.CREATOR);
        this.isJoined = in.readInt();
        this.isPendingToJoin = in.readInt();
        this.unreadCount = in.readInt();
        this.host = in.readParcelable(User.class.getClassLoader());
        this.type = in.readString();
        this.url = in.readString();
        this.messages = in.createTypedArrayList(Message.CREATOR);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
