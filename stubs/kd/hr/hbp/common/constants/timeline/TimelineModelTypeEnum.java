// Stand-in for the host platform's timeline model types (a plain code).
package kd.hr.hbp.common.constants.timeline;

public enum TimelineModelTypeEnum {

    INTERRUPTION_OVERLAP("interruption_overlap");

    private final String type;

    TimelineModelTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
