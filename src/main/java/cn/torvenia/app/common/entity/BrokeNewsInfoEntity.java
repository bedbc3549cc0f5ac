/*
 * Plain holder for one item of a report detail, filled by BrokeNewsDetailEntity.getEntity from an
 * "info" or "first" element; values are stored and returned unchanged.
 */
package cn.torvenia.app.common.entity;

import java.util.ArrayList;

public class BrokeNewsInfoEntity 
{
	private String infoid;
	private String info;
	private String add_time;
	private String brokeid;
	private String info_type;
	/**
	 * Images for this item, set from the element's "images" array in array order.
	 */
	private ArrayList<BrokeNewsImageEntity> list;
	/**
	 * Sound entries for this item, set from the element's "sound" array in array order.
	 */
	private ArrayList<BrokeNewsSoundEntity> sound;
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getBrokeid() {
		return brokeid;
	}
	public void setBrokeid(String brokeid) {
		this.brokeid = brokeid;
	}
	public String getInfo_type() {
		return info_type;
	}
	public void setInfo_type(String info_type) {
		this.info_type = info_type;
	}
	public ArrayList<BrokeNewsImageEntity> getList() {
		return list;
	}
	public void setList(ArrayList<BrokeNewsImageEntity> list) {
		this.list = list;
	}
	public ArrayList<BrokeNewsSoundEntity> getSound() {
		return sound;
	}
	public void setSound(ArrayList<BrokeNewsSoundEntity> sound) {
		this.sound = sound;
	}
	
	
}
