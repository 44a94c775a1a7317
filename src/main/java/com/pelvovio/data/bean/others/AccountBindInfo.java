/*
 * Holds a user's account bindings: the email and telephone on the account, plus an array of
 * ThreeBindInfo entries in result.
 */
package com.pelvovio.data.bean.others;

import java.util.Arrays;

/**
 * <p>
 * 账号绑定信息
 */
public class AccountBindInfo {

    /* 数据 */
    private String email;
    private String telephone;
    private ThreeBindInfo[] result;

    public String getEmail() {
        return email;
    }

    public ThreeBindInfo[] getResult() {
        return result;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setResult(ThreeBindInfo[] result) {
        this.result = result;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each entry through its own toString, and prints null when result
        // was never set.
        return "AccountBindInfo{" + "email='" + email + '\'' + ", telephone='"
                + telephone + '\'' + ", result=" + Arrays.toString(result)
                + '}';
    }
}
