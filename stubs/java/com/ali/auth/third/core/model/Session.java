// Stand-in for the Alibaba login SDK's Session (a sign-in service, not rebuilt): the signed-in
// account's fields.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String avatarUrl;
    public String openSid;
}
