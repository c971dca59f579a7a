/* Part of the sign-in stand-in (see WdLogin): the signed-in user's data. */
package com.jalnelix.login.model.response;

public class LoginResponse {

    public String userId;
    public String sellerId;
    public Info info;
    public User user;
    public boolean isBindWechat;

    public static class Info {
        public String nickName;
        public String gender;
        public String headImgUrl;
        public String birthday;
        public String introduction;
        public String qqHeadImgUrl;
        public String qqNickName;
        public String wxHeadImgUrl;
        public String wxNickName;
    }

    public static class User {
        public String code;
        public String phone;
    }
}
