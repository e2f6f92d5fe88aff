/*
 * Plain bean for a user's email, name and uid, each with a getter and setter; a registered user's
 * record read back from the database holds these same three keys.
 */
package com.drarevio.Model;

/**
 * The user record stored under Users/<uid>.
 */
public class User {
    String email;
    String name;
    String uid;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
