/*
 * Holds one tracked action of a type, with its running state and time totals, in the shape the
 * database helper reads and writes. sumInMillis keeps the time already accumulated, while
 * timeStart marks when the current interval began. accumulateTime moves elapsed time from the
 * interval into the sum. ActiveState.toDbValue and setActiveByName convert the state to and from
 * its stored text.
 */
package drum.timereport.dao.model;

import java.util.Date;

public class ReportItem {
    private long id;
    private String type="";
    private String action="";
    private String label = "";
    private Date timeStart = null;
    private long sumInMillis = 0;
    private Date currentDate = new Date();
    private ActiveState state = ActiveState.INACTIVE;
    private int autoResume;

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

    public Date getTimeStart() {
        // A missing start reads as the current moment, so such an item adds about zero when
        // accumulated and is stored with the current time.
        return timeStart == null ? new Date() : timeStart;
    }

    public void setTimeStart(Date timeStart) {
        this.timeStart = timeStart;
    }

    public long getSumInMillis() {
        return sumInMillis;
    }

    public void setSumInMillis(long sumInMillis) {
        this.sumInMillis = sumInMillis;
    }

    public Date getCurrentDate() {
        return currentDate;
    }

    /**
     * The long setters take epoch milliseconds, as they are stored in the database.
     */
    public void setCurrentDate(long currentTime) {
        this.currentDate = new Date(currentTime);
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = new Date(timeStart);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ActiveState getActive() {
        return state;
    }

    public void setActive(ActiveState activeState) {
        this.state = activeState;
    }


    public enum ActiveState {
        ACTIVE,
        PAUSED,
        INACTIVE;

        /**
         * Produces the constant's own name, which setActiveByName maps back to the same state.
         */
        public String toDbValue() {
            String result = "INACTIVE";
            switch (this) {
                case ACTIVE:
                    result = "ACTIVE";
                    break;
                case PAUSED:
                    result = "PAUSED";
                    break;
                case INACTIVE:
                    result = "INACTIVE";
                    break;
            }
            return result;
        }
    }

    /**
     * Any text other than ACTIVE or PAUSED yields INACTIVE, and a null name throws
     * NullPointerException from the string switch.
     */
    public void setActiveByName(String name) {
        switch (name) {
            case "ACTIVE":
                state = ActiveState.ACTIVE;
                break;
            case "PAUSED":
                state = ActiveState.PAUSED;
                break;
            default:
                state = ActiveState.INACTIVE;
                break;
        }
    }

    /**
     * Only an active item gains time. The sum grows by now minus start and the clock restarts at
     * now, so repeated calls never count the same interval twice. For example, a sum of 1000 with
     * a start at 50000 and now at 80000 gives a sum of 31000 and a start of 80000.
     */
    public void accumulateTime() {
        if (state == ActiveState.ACTIVE) {
            sumInMillis = getSumInMillis() + (new Date().getTime() - getTimeStart().getTime());
            setTimeStart(new Date());
        }
    }

    public int getAutoResume() {
        return autoResume;
    }

    public void setAutoResume(int autoResume) {
        this.autoResume = autoResume;
    }

    @Override
    public String toString() {
        return "ReportItem{" +
                "id=" + id +
                "\n, type='" + type + '\'' +
                "\n, action='" + action + '\'' +
                "\n, timeStart=" + timeStart +
                "\n, sumInMills=" + sumInMillis +
                "\n, currentDate=" + currentDate +
                "\n, active=" + state +
                "\n, autoResume=" + autoResume +
                "\n}";
    }
}
