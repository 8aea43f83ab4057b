/*
 * A profile tag whose identity is its group, id and title; selected and isCustom ride along
 * without affecting identity.
 */
package com.welvavan.module.profile;

/** A profile tag: its group (fid, 0 for the user's own tags), id and title; selected 1 when the user has it. */
public class UserTagItem {
    public int fid;
    public int id;
    public String title;
    public int selected;
    public int isCustom;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UserTagItem)) {
            return false;
        }
        UserTagItem other = (UserTagItem) o;
        // selected and isCustom are left out, so the same tag compares equal whether picked or
        // not. hashCode uses only fid and id, a subset of this test; for example, fid 2 with id 5
        // gives 67.
        return fid == other.fid && id == other.id && (title == null ? other.title == null : title.equals(other.title));
    }

    @Override
    public int hashCode() {
        return fid * 31 + id;
    }
}
