// Stand-in for the host platform's business event: what the event bus hands to a subscriber.
package kd.bos.bec.model;

public class KDBizEvent {

    private String source;
    private Long eventId;
    private String eventNumber;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public void setEventNumber(String eventNumber) {
        this.eventNumber = eventNumber;
    }
}
