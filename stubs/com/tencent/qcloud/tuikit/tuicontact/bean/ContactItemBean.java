// Stand-in for the chat UI kit (TUIContact): a contact as the kit lists it.
package com.tencent.qcloud.tuikit.tuicontact.bean;

public class ContactItemBean {
    private String id = "";
    private String nickName = "";
    private String avatarUrl = "";
    private String signature = "";
    private String remark = "";
    private boolean isFriend;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public boolean isFriend() { return isFriend; }
    public void setFriend(boolean friend) { isFriend = friend; }
}
