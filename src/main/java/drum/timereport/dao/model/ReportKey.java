/*
 * Names an item by type and action, and ReportDatabaseHelper.toggleItem looks rows up by this pair
 * and inserts a new row when none matches.
 */
package drum.timereport.dao.model;

public class ReportKey {
    private String type = "";
    private String action = "";
    private boolean active = false;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
