/*
 * Mutable holder for one recording in a tip-off's details. Every field is a string set through a
 * setter, and file_path is the only one with a getter, so it is the only value read back through
 * this class.
 */
package cn.torvenia.app.common.entity;

/**
 * 爆料详情中的一段录音
 */
public class BrokeNewsSoundEntity {
	private String id;
	private String file_name;
	private String file_path;
	private String file_size;
	private String file_type;
	private String houzhui;
	private String name;
	private String info;

	public void setId(String id) {
		this.id = id;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public String getFile_path() {
		return file_path;
	}
	public void setFile_path(String file_path) {
		this.file_path = file_path;
	}
	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}
	public void setFile_type(String file_type) {
		this.file_type = file_type;
	}
	public void setHouzhui(String houzhui) {
		this.houzhui = houzhui;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setInfo(String info) {
		this.info = info;
	}
}
