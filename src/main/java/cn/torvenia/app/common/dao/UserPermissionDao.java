/*
 * Maps one user's permission record to an xUtils table: an integer id key plus user ID, permission
 * and admin flag, all kept as strings with plain getters and setters.
 */
package cn.torvenia.app.common.dao;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name="ccwb_news_sys_user")
public class UserPermissionDao {

    @Column(name="id",isId=true)
    private int id;

    @Column(name="userid")
    private String userid;

    /**
     * The stored column name is spelled usser_permission; changing it would stop existing rows
     * under that name from being read.
     */
    @Column(name="usser_permission")
    private String usser_permission;

    /**
     * A string rather than a boolean, so no fixed set of values is enforced here.
     */
    @Column(name="is_admin")
    private String is_admin;


    /**
     * No-argument constructor, used when objects are built by reflection.
     */
    public UserPermissionDao() {
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsser_permission() {
        return usser_permission;
    }

    public void setUsser_permission(String usser_permission) {
        this.usser_permission = usser_permission;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }


}
