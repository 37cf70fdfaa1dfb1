/*
 * Parsed trigger entry with a match test and value equality. match compares the event name exactly
 * and treats an empty page or type as a wildcard; eventValue plays no part in it. equals and
 * hashCode use the same eight server fields and both skip stage, so they stay consistent for sets
 * and maps.
 */
package com.lanrato.riversdk.core.tca.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.Objects;

/**
 * One entry of the server's "taList": the event that fires it and the action it runs.
 */
public class Trigger {

    private String eventName;
    private String eventValue;
    private String tcaAction;
    private int tcaActionId;
    private String showPage;
    private String showType;
    private boolean greenChannel;
    private boolean lock;

    /**
     * The stage whose answer registered this trigger; not part of the server's data.
     */
    private transient int stage;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getTcaAction() {
        return tcaAction;
    }

    public int getTcaActionId() {
        return tcaActionId;
    }

    public String getShowPage() {
        return showPage;
    }

    public String getShowType() {
        return showType;
    }

    public boolean isGreenChannel() {
        return greenChannel;
    }

    public boolean isLock() {
        return lock;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * False when either the event name or the action is null or empty.
     */
    public boolean isValid() {
        return StringUtils.isNotEmpty(eventName) && StringUtils.isNotEmpty(tcaAction);
    }

    /**
     * The event name must be the same; an empty page or type of the trigger matches any.
     */
    public boolean match(String showPage, String eventName, String showType) {
        // Example: a trigger with event "login", empty page and type "pop" gives true for
        // match("home", "login", "pop") and false for match("home", "login", "banner"). A trigger
        // with no event name matches nothing.
        return StringUtils.isNotEmpty(this.eventName) && this.eventName.equals(eventName)
                && (StringUtils.isEmpty(this.showPage) || this.showPage.equals(showPage))
                && (StringUtils.isEmpty(this.showType) || this.showType.equals(showType));
    }

    /**
     * The stage is left out, so a trigger parsed again equals the one already registered.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Trigger)) {
            return false;
        }
        Trigger other = (Trigger) o;
        // Ids and flags are compared as primitives; the strings go through Objects.equals, so two
        // nulls count as equal.
        return tcaActionId == other.tcaActionId && greenChannel == other.greenChannel && lock == other.lock
                && Objects.equals(eventName, other.eventName) && Objects.equals(eventValue, other.eventValue)
                && Objects.equals(tcaAction, other.tcaAction) && Objects.equals(showPage, other.showPage)
                && Objects.equals(showType, other.showType);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, stage left out, so equal triggers always get
        // equal hash codes.
        return Objects.hash(eventName, eventValue, tcaAction, tcaActionId, showPage, showType, greenChannel, lock);
    }
}
