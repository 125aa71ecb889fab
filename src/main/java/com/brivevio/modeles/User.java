/*
 * Holds an account record with an id, name, password, role, three state flags and a removal date,
 * and can build a partial instance from a JDBC result row. getUser reads only the current row of
 * the ResultSet, so the caller must position the cursor, for example with next(), before calling
 * it.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class User {

    private String id;
    private String name;
    private String password;
    private String role;
    private boolean hidden;
    private boolean removed;
    private boolean disabled;
    /**
     * removed_at is held by reference: the getter and setter pass the same Date object, so
     * changing that object changes this user's date.
     */
    private Date removed_at;

    public User(String id, String name, String password, String role, boolean hidden, boolean removed, boolean disabled, Date removed_at) {

        this.id = id;
        this.name = name;
        this.password = password;
        this.role = role;
        this.hidden = hidden;
        this.removed = removed;
        this.disabled = disabled;
        this.removed_at = removed_at;
    }

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Date getRemoved_at() {
        return removed_at;
    }

    public void setRemoved_at(Date removed_at) {
        this.removed_at = removed_at;
    }

    /**
     * Fills only id, name and role from the ID, NAME and ROLE columns. Password stays null, the
     * three flags stay false and removed_at stays null, whatever the row holds. A missing column
     * makes getString throw SQLException.
     */
    public static User getUser(ResultSet rs) throws SQLException {
        User user = new User();

        user.id = rs.getString("ID");
        user.name = rs.getString("NAME");
        user.role = rs.getString("ROLE");

        return user;
    }

    public String printTotal() {

        throw new UnsupportedOperationException("Not supported yet.");
    }
}
