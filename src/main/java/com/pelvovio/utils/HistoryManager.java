/*
 * Keeps a history of sites as a JSON list under the "site_history" preference key, through an
 * eagerly created singleton. addSite reads the list, skips a null or already present site, appends
 * the new one and saves. saveSites removes the key for an empty list, and getSites returns null
 * when nothing is stored.
 */
package com.pelvovio.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.torletor.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {

    private HistoryManager(){}

    private final static HistoryManager INSTANCE = new HistoryManager();

    public static HistoryManager getInstance(){
        return INSTANCE;
    }

    /**
     * 添加球场到历史
     * @param site 球场，为 null 时忽略
     */
    public void addSite(Site site){
        if(site == null){
            return;
        }


        List<Site> list = getSites();
        if(list == null){
            list = new ArrayList<>(1);
        }

        // Duplicates are judged by Site.equals. New entries go at the end, so the list runs from
        // oldest to newest.
        if(list.contains(site)){
            return;
        }
        list.add(site);
        saveSites(list);
    }


    /**
     * 拿到球场数据
     * @return 历史球场列表，没有记录时为 null
     */
    public List<Site> getSites(){
        String sites = PBSPHelper.getInstance().getString("site_history", null);
        if(TextUtils.isEmpty(sites)){
            return null;
        }

        // The TypeToken carries the generic List<Site> type, so Gson builds Site objects rather
        // than maps.
        return GsonUtil.fromJson(sites, new TypeToken<List<Site>>(){}.getType());
    }


    /**
     * 保存球场数据
     * @param sites 为空时清除历史
     */
    public void saveSites(List<Site> sites){
        if (sites == null || sites.size() == 0) {
            PBSPHelper.getInstance().remove("site_history");
            return;
        }

        PBSPHelper.getInstance().putApply("site_history", GsonUtil.toJson(sites));
    }
}
