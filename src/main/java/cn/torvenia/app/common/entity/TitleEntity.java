/*
 * Describes a news column (name, id, type, display index and a new-flag) and converts column lists
 * between JSON text and objects. The parsers read an array of column objects, and writeJson writes
 * them back in a {"total","data"} shape that getListEntity(String) can read again. compareColumn
 * ties these together. It merges the user's custom column list with the old and current server
 * lists, flags columns the server added, and writes both the merged list and the current server
 * list to two fixed files. Entities order ascending by index through compareTo.
 */
package cn.torvenia.app.common.entity;

import cn.torvenia.app.common.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TitleEntity implements Comparable<TitleEntity> {

    private String titleName;
    private String titleType;
    private String titleid;
    private Integer tilteIndex;
    /**
     * "0" is the default flag, and compareColumn sets "1" on columns the server added. Because the
     * parsers always call setTilteIsNews with optString, a missing "isnews" replaces this default
     * with an empty string.
     */
    private String tilteIsNews = "0";


    public ArrayList<TitleEntity> getListEntity(String strJson) throws Exception {
        // optInt gives 0 for a missing or non-numeric "index". A numeric string such as "3", as
        // writeJson emits, still parses to 3.
        ArrayList<TitleEntity> listTitle = new ArrayList<TitleEntity>();
        JSONObject jsonobject;
        jsonobject = new JSONObject(strJson);
        JSONArray jsonarray = jsonobject.getJSONArray("data");
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonObj = (JSONObject) jsonarray.get(i);
            TitleEntity entity = new TitleEntity();
            entity.setTitleName(jsonObj.optString("name"));
            entity.setTitleid(jsonObj.optString("id"));
            entity.setTilteIndex(jsonObj.optInt("index"));
            entity.setTitleType(jsonObj.optString("type"));
            entity.setTilteIsNews(jsonObj.optString("isnews"));
            listTitle.add(entity);
        }

        return listTitle;
    }


    public String getFirstCustomListEntity(String strJson) throws Exception {
        // Parses the same way as getListEntity(String) but from the "newsColumn" array.
        // Re-serialising puts the result under the "data" key that the other parsers read.
        ArrayList<TitleEntity> listTitle = new ArrayList<TitleEntity>();
        JSONObject jsonobject;
        jsonobject = new JSONObject(strJson);
        JSONArray jsonarray = jsonobject.getJSONArray("newsColumn");
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonObj = (JSONObject) jsonarray.get(i);
            TitleEntity entity = new TitleEntity();
            entity.setTitleName(jsonObj.optString("name"));
            entity.setTitleid(jsonObj.optString("id"));
            entity.setTilteIndex(jsonObj.optInt("index"));
            entity.setTitleType(jsonObj.optString("type"));
            entity.setTilteIsNews(jsonObj.optString("isnews"));
            listTitle.add(entity);
        }
        return writeJson(listTitle);
    }


    public String getColumnStrEntity(String strJson) throws Exception {
        // Parses the "data" array and writes it straight back, normalising the text to writeJson's
        // shape; for example, numeric indexes become quoted strings.
        ArrayList<TitleEntity> listTitle = new ArrayList<TitleEntity>();
        JSONObject jsonobject;
        jsonobject = new JSONObject(strJson);
        JSONArray jsonarray = jsonobject.getJSONArray("data");
        for (int i = 0; i < jsonarray.length(); i++) {
            JSONObject jsonObj = (JSONObject) jsonarray.get(i);
            TitleEntity entity = new TitleEntity();
            entity.setTitleName(jsonObj.optString("name"));
            entity.setTitleid(jsonObj.optString("id"));
            entity.setTilteIndex(jsonObj.optInt("index"));
            entity.setTitleType(jsonObj.optString("type"));
            entity.setTilteIsNews(jsonObj.optString("isnews"));
            listTitle.add(entity);
        }

        return writeJson(listTitle);
    }


    public ArrayList<TitleEntity> getListEntity(ArrayList<TitleEntity> oldList, ArrayList<TitleEntity> newsList) throws Exception {
        // Returns the columns of oldList whose id is absent from newsList. The result follows
        // HashMap iteration order rather than input order, and if oldList repeats an id only its
        // last entry survives.
        ArrayList<TitleEntity> listTitle = new ArrayList<TitleEntity>();
        HashMap<String, TitleEntity> map = new HashMap<String, TitleEntity>();
        for (int i = 0; i < oldList.size(); i++) {
            map.put(oldList.get(i).getTitleid(), oldList.get(i));
        }
        for (int i = 0; i < newsList.size(); i++) {
            map.remove(newsList.get(i).getTitleid());
        }
        for (String key : map.keySet()) {
            listTitle.add(map.get(key));
        }
        return listTitle;
    }


    public void compareColumn(String customListStr, String oldListStr, String newListStr) throws Exception {
        // Going by the step comments below, customListStr is the user's custom column list,
        // oldListStr the previous server list and newListStr the current one. All three must carry
        // a "data" array.
        ArrayList<TitleEntity> customList = getListEntity(customListStr);
        ArrayList<TitleEntity> oldList = getListEntity(oldListStr);
        ArrayList<TitleEntity> newList = getListEntity(newListStr);

        ArrayList<TitleEntity> updateList = new ArrayList<TitleEntity>();
        // ConcurrentHashMap rejects null keys and values, so every titleid must be non-null.
        // optString on a missing key returns an empty string, not null.
        ConcurrentHashMap<String, TitleEntity> oldListMap = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, TitleEntity> differentMap = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, TitleEntity> sameOfNewList = new ConcurrentHashMap<>();


        ConcurrentHashMap<String, TitleEntity> sameMap = new ConcurrentHashMap<String, TitleEntity>();
        ConcurrentHashMap<String, TitleEntity> updateMap = new ConcurrentHashMap<String, TitleEntity>();
        // Worked example: custom {A,B}, old {A,B,C}, new {A,C,D}. differentMap ends as {D},
        // sameMap as {B} and updateMap as {A}; D is then added, so the saved list is {A,D} with D
        // flagged "1".
        for (int i = 0; i < customList.size(); i++) {
            sameMap.put(customList.get(i).getTitleid(), customList.get(i));
            updateMap.put(customList.get(i).getTitleid(), customList.get(i));
        }
        for (int i = 0; i < newList.size(); i++) {
            differentMap.put(newList.get(i).getTitleid(), newList.get(i));
            sameOfNewList.put(newList.get(i).getTitleid(), newList.get(i));
        }
        for (int i = 0; i < oldList.size(); i++) {
            oldListMap.put(oldList.get(i).getTitleid(), oldList.get(i));
        }
        // 服务端新增的栏目
        Iterator<String> iterator = oldListMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            differentMap.remove(key);
        }
        // 服务端已删除的自定义栏目
        Iterator<String> iterator1 = sameOfNewList.keySet().iterator();
        // After this loop sameMap holds only the custom columns the current server list lacks.
        // Removing those from updateMap leaves the custom columns the server still lists.
        while (iterator1.hasNext()) {
            String key = iterator1.next();
            sameMap.remove(key);
        }
        Iterator<String> iterator2 = sameMap.keySet().iterator();
        while (iterator2.hasNext()) {
            String key = iterator2.next();
            updateMap.remove(key);
        }
        // 新增栏目标记为新栏目并加入自定义栏目
        Iterator<String> iterator3 = differentMap.keySet().iterator();
        while (iterator3.hasNext()) {
            String key = iterator3.next();
            TitleEntity about = differentMap.get(key);
            // This changes the same object that newList holds, so the service file written below
            // also carries "1" for these columns.
            about.setTilteIsNews("1");
            updateMap.put(key, about);

        }
        // The merged list follows the map's iteration order, not the index field; compareTo can be
        // used to sort it.
        Iterator<String> iterator4 = updateMap.keySet().iterator();
        while (iterator4.hasNext()) {
            String key = iterator4.next();
            updateList.add(updateMap.get(key));
        }
        String jsonstr = writeJson(updateList);
        String setjsonstr = writeJson(newList);
        // delFile is called before writeText for each of the two fixed paths. The first path
        // receives the merged list and the second the current server list.
        FileUtils.delFile("/mnt/sdcard/\u6625\u57ce\u665a\u62a5/config/ccwb_column.json");
        FileUtils.writeText("/mnt/sdcard/\u6625\u57ce\u665a\u62a5/config/ccwb_column.json", jsonstr);
        FileUtils.delFile("/mnt/sdcard/\u6625\u57ce\u665a\u62a5/config/ccwb_service_column.json");
        FileUtils.writeText("/mnt/sdcard/\u6625\u57ce\u665a\u62a5/config/ccwb_service_column.json", setjsonstr);
    }

    public String writeJson(ArrayList<TitleEntity> list) throws Exception {
        // Builds the text by concatenation, and an empty list gives {"total":0,"data":[]}. One
        // column becomes
        // {"total":1,"data":[{"name":"X","index":"2","isnews":"0","type":"t","id":"5"}]}, with
        // every value quoted, including index.
        String stringLine = "";
        stringLine += "{";
        stringLine += "\"total\":" + list.size() + ",";
        stringLine += "\"data\":" + "[";
        for (int i = 0; i < list.size(); i++) {
            // Only the last entry omits the trailing comma, which keeps the array valid.
            if (i == list.size() - 1) {
                stringLine += "{" + "\"name\":\"" + list.get(i).getTitleName() + "\",\"index\":\"" + list.get(i).getTilteIndex() + "\",\"isnews\":\"" + list.get(i).getTilteIsNews() + "\",\"type\":\"" + list.get(i).getTitleType() + "\",\"id\":\"" + list.get(i).getTitleid() + "\"" + "}";
            } else {
                stringLine += "{" + "\"name\":\"" + list.get(i).getTitleName() + "\",\"index\":\"" + list.get(i).getTilteIndex() + "\",\"isnews\":\"" + list.get(i).getTilteIsNews() + "\",\"type\":\"" + list.get(i).getTitleType() + "\",\"id\":\"" + list.get(i).getTitleid() + "\"" + "},";
            }
        }
        stringLine += "]}";
        return stringLine;
    }


    public String getTitleid() {
        return titleid;
    }

    public void setTitleid(String titleid) {
        this.titleid = titleid;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleType() {
        return titleType;
    }

    public void setTitleType(String titleType) {
        this.titleType = titleType;
    }

    public Integer getTilteIndex() {
        return tilteIndex;
    }

    public void setTilteIndex(Integer tilteIndex) {
        this.tilteIndex = tilteIndex;
    }

    public String getTilteIsNews() {
        return tilteIsNews;
    }

    public void setTilteIsNews(String tilteIsNews) {
        this.tilteIsNews = tilteIsNews;
    }

    /**
     * Orders ascending by index. An entity whose index was never set holds a null Integer, and
     * comparing it throws NullPointerException.
     */
    @Override
    public int compareTo(TitleEntity opponent) {
        return this.getTilteIndex().compareTo(opponent.getTilteIndex());
    }

}
