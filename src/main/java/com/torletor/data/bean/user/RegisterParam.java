/*
 * Registration request parameters whose getParamData builds an HZHData payload from the stored
 * phone, password, code and source.
 */
package com.torletor.data.bean.user;

import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.MD5Util;
import com.torletor.data.bean.http.param.BaseParam;

public class RegisterParam extends BaseParam {

    /**
     * Key names for the payload built in getParamData; these are instance constants, not static
     * ones.
     */
    private final String SOURCE = "source";
    private final String PHONE = "phone";
    private final String PWD = "password";
    private final String CODE = "verificationCode";
    private final String PLATFORM = "platform";

    private String code;
    private String phone;
    private String platform;
    private String pwd;
    private String source;

    public String getCode() {
        return code;
    }

    @Override
    public HZHData getParamData() {
        HZHData data = new HZHData();
        data.put(PHONE, phone);
        // The password is never put in raw; only the MD5 digest from MD5Util goes under the
        // password key.
        data.put(PWD, MD5Util.MD5(pwd));
        data.put(CODE, code);
        data.put(SOURCE, source);
        // The platform key always gets this literal, so a value passed to setPlatform is not
        // included in the payload.
        data.put(PLATFORM, "pelvovio");
        data.trim();
        return data;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPwd() {
        return pwd;
    }

    public String getSource() {
        return source;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
