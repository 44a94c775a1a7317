/*
 * Request parameters for publishing a weibo post: text, author, place name, coordinates, area code
 * and visibility. Callers can hand it an element list through setList, which also fills
 * description with the converted text. The list and the Message are tagged HZHIgnore, unlike the
 * fields above them. auth starts at a preset value, so it is never null unless setAuth is called
 * with null.
 */
package com.torletor.data.bean.social.weibo;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.dortera.transo.msg.Message;
import com.dortera.transo.msg.content.element.Element;
import com.torletor.data.bean.http.keys.BaseKeys;
import com.torletor.data.bean.http.keys.WeiboKeys;
import com.torletor.data.bean.http.param.BaseParam;

import java.util.List;

public class PublishWeiboParam extends BaseParam implements WeiboKeys,BaseKeys {
    /***
     * 用于传给服务器的说说内容
     */
    private String description;
    /**
     * 创建人的id
     */
    private String userId;
    /**
     * 位置的名称
     */
    private String positionName;

    /**
     * 位置的经度
     */
    private Double longitude;

    /**
     * 位置的纬度
     */
    private Double latitude;

    @HZHField("area_code")
    private String areaCode;

    /**
     * 说说可见性
     */
    private String auth = "public-";

    /***
     * 传给界面的说说内容
     */
    @HZHIgnore
    private List<Element> mList;

    @HZHIgnore
    private Message msg;

    /**
     * Leaves out description and areaCode. mList and msg are printed through their own toString
     * methods.
     */
    @Override
    public String toString() {
        return "PublishWeibo{" +
                "userId='" + userId + '\'' +
                ", positionName='" + positionName + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", auth='" + auth + '\'' +
                ", mList=" + mList +
                ", msg=" + msg +
                '}';
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getAuth() {
        return auth;
    }

    public String getDescription() {
        return description;
    }

    public Double getLatitude() {
        return latitude;
    }

    public List<Element> getList() {
        return mList;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Message getMsg() {
        return msg;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getUserId() {
        return userId;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * Keeps the list and description in step: the list is stored, then converted to text with
     * Message.convertContent and passed to setDescription. Calling setDescription on its own
     * afterwards leaves mList unchanged, so the two can then differ.
     */
    public void setList(List<Element> list) {
        mList = list;
        setDescription(Message.convertContent(mList));
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setMsg(Message msg) {
        this.msg = msg;
    }

    public void setPositionName(String positiondName) {
        this.positionName = positiondName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
