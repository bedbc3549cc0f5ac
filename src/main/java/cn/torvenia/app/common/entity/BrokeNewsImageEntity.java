/*
 * Mutable holder for one image in a tip-off's details: an id, an add time, two path fields, and
 * size, height and width stored as strings. Only id and image_path can be read back.
 */
package cn.torvenia.app.common.entity;

/**
 * 爆料详情中的一张图片
 */
public class BrokeNewsImageEntity {
	private String id;
	private String add_time;
	private String image_filepath;
	private String image_path;
	private String image_size;
	private String image_height;
	/**
	 * The dimensions are stored as text, so any numeric use needs parsing first.
	 */
	private String image_width;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public void setImage_filepath(String image_filepath) {
		this.image_filepath = image_filepath;
	}
	public String getImage_path() {
		return image_path;
	}
	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
	public void setImage_size(String image_size) {
		this.image_size = image_size;
	}
	public void setImage_height(String image_height) {
		this.image_height = image_height;
	}
	public void setImage_width(String image_width) {
		this.image_width = image_width;
	}
}
