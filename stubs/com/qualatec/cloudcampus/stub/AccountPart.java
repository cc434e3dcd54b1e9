// Stands in for the school's backend: sign-in, users, classes, address book and profile changes.
package com.qualatec.cloudcampus.stub;

import com.qualatec.base.util.PasswordHasher;
import com.qualatec.thrift.cloudcampus.AddressBook;
import com.qualatec.thrift.cloudcampus.ChangeUserInfoReq;
import com.qualatec.thrift.cloudcampus.ChangeUserInfoRsp;
import com.qualatec.thrift.cloudcampus.CheckVerifyCodeReq;
import com.qualatec.thrift.cloudcampus.CheckVerifyCodeRsp;
import com.qualatec.thrift.cloudcampus.GetAddressBookReq;
import com.qualatec.thrift.cloudcampus.GetAddressBookRsp;
import com.qualatec.thrift.cloudcampus.GetClassListReq;
import com.qualatec.thrift.cloudcampus.GetClassListRsp;
import com.qualatec.thrift.cloudcampus.GetUserLatestAlbumReq;
import com.qualatec.thrift.cloudcampus.GetUserLatestAlbumRsp;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoReq;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoRsp;
import com.qualatec.thrift.cloudcampus.Group;
import com.qualatec.thrift.cloudcampus.LoginReq;
import com.qualatec.thrift.cloudcampus.LoginReqSXYXY;
import com.qualatec.thrift.cloudcampus.LoginRsp;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoReq;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.cloudcampus.Person;
import com.qualatec.thrift.cloudcampus.ProfileItem;
import com.qualatec.thrift.cloudcampus.RegisterUserReq;
import com.qualatec.thrift.cloudcampus.RegisterUserRsp;
import com.qualatec.thrift.cloudcampus.SendShortMsgReq;
import com.qualatec.thrift.cloudcampus.SendShortMsgRsp;
import com.qualatec.thrift.cloudcampus.SendShortMsgToNewNumberReq;
import com.qualatec.thrift.cloudcampus.SendShortMsgToNewNumberRsp;
import com.qualatec.thrift.cloudcampus.SwitchUserReq;
import com.qualatec.thrift.cloudcampus.SwitchUserRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.common.Gender;
import com.qualatec.thrift.common.ResultCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AccountPart extends Part {
    /** Phone-change actions: action id to the phone its code was sent to. */
    private final Map<Long, String> actions = new HashMap<>();

    AccountPart(Api api, Store s) {
        super(s);
        api.on(LoginReq.class, this::login);
        api.on(LoginReqSXYXY.class, this::loginById);
        api.on(SwitchUserReq.class, this::switchUser);
        api.on(RegisterUserReq.class, this::register);
        api.on(SendShortMsgReq.class, this::sendSms);
        api.on(SendShortMsgToNewNumberReq.class, this::sendSmsToNewNumber);
        api.on(CheckVerifyCodeReq.class, this::checkCode);
        api.on(ModifyUserInfoReq.class, this::modifyUserInfo);
        api.on(ChangeUserInfoReq.class, this::changeUserInfo);
        api.on(GetUserProfileInfoReq.class, this::profile);
        api.on(GetUserLatestAlbumReq.class, (c, q) -> new GetUserLatestAlbumRsp(photos(q.getUserId())));
        api.on(GetClassListReq.class, (c, q) -> new GetClassListRsp(classInfos(s.classesOf(c.user))));
        api.on(GetAddressBookReq.class, this::addressBook);
    }

    private LoginRsp loginRsp(Api.Call c, Store.Account a, long userId) {
        c.user = s.user(userId);
        List<UserInfo> users = new ArrayList<>();
        for (long id : a.users) {
            users.add(userInfo(id));
        }
        LoginRsp rsp = new LoginRsp();
        rsp.setUserInfoList(users);
        rsp.setToken(s.login(c.user));
        rsp.setRefresh_token("refresh-" + rsp.getToken());
        rsp.setLoginUserId(userId);
        rsp.setIsRRT(false);
        rsp.setIsFirstLogin(false);
        return rsp;
    }

    /** Signs in with the one-time token that the sign-in SDK handed out. */
    private LoginRsp login(Api.Call c, LoginReq q) {
        Long accountId = s.onceTokens.remove(String.valueOf(q.getSdk_token()));
        if (accountId == null) {
            throw new Api.Fail(ResultCode.RetCode_Login_Expire, "sign-in expired, please sign in again");
        }
        Store.Account a = s.account(accountId);
        return loginRsp(c, a, a.users.get(0));
    }

    private LoginRsp loginById(Api.Call c, LoginReqSXYXY q) {
        Store.User u = s.user(q.getSxhjyUserId());
        if (u == null) {
            throw new Api.Fail(ResultCode.RetCode_User_NotExist, "no such user");
        }
        return loginRsp(c, s.account(u.accountId), u.id);
    }

    private SwitchUserRsp switchUser(Api.Call c, SwitchUserReq q) {
        if (!s.account(c.user.accountId).users.contains(q.getUserId())) {
            throw fail("not a user of this account");
        }
        c.user = s.user(q.getUserId());
        String token = s.login(c.user);
        return new SwitchUserRsp(c.user.id, "refresh-" + token, token);
    }

    private RegisterUserRsp register(Api.Call c, RegisterUserReq q) {
        Map<String, String> form = new HashMap<>();
        form.put("phone", q.getTel());
        form.put("smsCode", q.getVerifyCode());
        form.put("pwd", q.getPassword());
        String[] reply = s.signIn("register", form).split("\n");
        if (!reply[0].equals("0")) {
            throw fail(reply[1]);
        }
        Store.Account a = s.accountByName(q.getTel());
        LoginRsp login = loginRsp(c, a, a.users.get(0));
        RegisterUserRsp rsp = new RegisterUserRsp();
        rsp.setLoginUserId(login.getLoginUserId());
        rsp.setUserInfoList(login.getUserInfoList());
        rsp.setToken(login.getToken());
        rsp.setRefresh_token(login.getRefresh_token());
        return rsp;
    }

    private SendShortMsgRsp sendSms(Api.Call c, SendShortMsgReq q) {
        Map<String, String> form = new HashMap<>();
        form.put("phone", q.getPhoneNumber());
        String[] reply = s.signIn("sms", form).split("\n");
        if (!reply[0].equals("0")) {
            throw new Api.Fail(ResultCode.RetCode_User_NotExist, reply[1]);
        }
        return new SendShortMsgRsp();
    }

    /** Sends a code to a phone that is to become the user's; the answer's action id names it. */
    private SendShortMsgToNewNumberRsp sendSmsToNewNumber(Api.Call c, SendShortMsgToNewNumberReq q) {
        long actionId = s.nextId();
        s.smsCodes.put(q.getPhoneNumber(), String.valueOf(100000 + actionId % 900000));
        actions.put(actionId, q.getPhoneNumber());
        return new SendShortMsgToNewNumberRsp(actionId);
    }

    private String checkedPhone(long actionId, String code) {
        String phone = actions.get(actionId);
        if (phone == null || !s.checkSms(phone, code)) {
            throw fail("wrong verification code");
        }
        return phone;
    }

    private CheckVerifyCodeRsp checkCode(Api.Call c, CheckVerifyCodeReq q) {
        checkedPhone(q.getActionId(), q.getContent());
        return new CheckVerifyCodeRsp();
    }

    private void setPhone(Store.User u, String phone) {
        Store.Account a = s.accountByName(phone);
        if (a != null && a.id != u.accountId) {
            throw fail("phone already bound to another account");
        }
        s.account(u.accountId).phone = phone;
    }

    private void setCustomId(Store.User u, String customId) {
        if (customId == null || customId.isEmpty()) {
            throw fail("empty account name");
        }
        for (Store.User other : s.seed.users) {
            if (other != u && customId.equals(other.customId) || s.accountByName(customId) != null) {
                throw fail("account name already exists");
            }
        }
        u.customId = customId;
        s.account(u.accountId).userName = customId;
    }

    private ModifyUserInfoRsp modifyUserInfo(Api.Call c, ModifyUserInfoReq q) {
        long mask = q.getModifyMask();
        if ((mask & 1 << ProfileItem.Tel.getValue()) != 0) {
            // A phone change proves the account's password (its hash, as the app sends it); a first binding sends none.
            if (!q.isIsBind() && !PasswordHasher.hash(s.account(c.user.accountId).password).equalsIgnoreCase(q.getPassword())) {
                throw fail("wrong password");
            }
            setPhone(c.user, checkedPhone(q.getActionId(), q.getVerifyCode()));
        }
        if ((mask & 1 << ProfileItem.CustomId.getValue()) != 0) {
            setCustomId(c.user, q.getCustomId());
        }
        if ((mask & 1 << ProfileItem.Nickname.getValue()) != 0) {
            c.user.name = q.getNickname();
        }
        if (q.getGender() != null && q.getGender() != Gender.Unknown) {
            c.user.gender = q.getGender().name();
        }
        if (q.getBirthday() != null && !q.getBirthday().isEmpty()) {
            c.user.birthday = q.getBirthday();
        }
        return new ModifyUserInfoRsp();
    }

    private ChangeUserInfoRsp changeUserInfo(Api.Call c, ChangeUserInfoReq q) {
        switch (q.getType()) {
            case Avatar:
                c.user.avatar = q.getNewValue();
                break;
            case Nickname:
                c.user.name = q.getNewValue();
                break;
            case CustomId:
                setCustomId(c.user, q.getNewValue());
                break;
            case Tel:
                setPhone(c.user, checkedPhone(q.getActionId(), q.getContent()));
                break;
        }
        return new ChangeUserInfoRsp();
    }

    /** The latest photos of a user's feeds. */
    private List<String> photos(long userId) {
        List<String> photos = new ArrayList<>();
        for (FeedPart.Post p : s.posts) {
            if (p.author == userId) {
                photos.addAll(p.feed.getPhotoList());
            }
        }
        return photos.subList(0, Math.min(photos.size(), 4));
    }

    private GetUserProfileInfoRsp profile(Api.Call c, GetUserProfileInfoReq q) {
        Store.User u = s.user(q.getUserId());
        if (u == null) {
            throw new Api.Fail(ResultCode.RetCode_User_NotExist, "no such user");
        }
        Person p = person(u);
        if (u.birthday != null) {
            p.setBirthday(u.birthday);
        }
        return new GetUserProfileInfoRsp(p, photos(u.id));
    }

    /** A group per class (its teachers and parents) and, for school staff, one of all teachers and staff. */
    private GetAddressBookRsp addressBook(Api.Call c, GetAddressBookReq q) {
        List<Group> groups = new ArrayList<>();
        for (long classId : s.classesOf(c.user)) {
            List<Person> persons = new ArrayList<>();
            for (Store.User u : s.membersOf(classId)) {
                persons.add(person(u));
            }
            groups.add(new Group(persons, s.clazz(classId).name));
        }
        if (c.user.role.equals("Teacher") || s.isStaff(c.user)) {
            List<Person> staff = new ArrayList<>();
            for (Store.User u : s.seed.users) {
                if (u.role.equals("Teacher") || s.isStaff(u)) {
                    staff.add(person(u));
                }
            }
            groups.add(new Group(staff, "Teachers and staff"));
        }
        return new GetAddressBookRsp(new AddressBook(groups));
    }
}
