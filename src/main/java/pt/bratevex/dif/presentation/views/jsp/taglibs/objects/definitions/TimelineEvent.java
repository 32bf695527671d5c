package pt.bratevex.dif.presentation.views.jsp.taglibs.objects.definitions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event of a timeline: its date, title, icon, a comment on the date and a description.
 */
public class TimelineEvent {

    private final String eventDate;
    private final String title;
    private final String icon;
    private String eventDateComment;
    private String description;

    public TimelineEvent(String eventDate, String title, String icon) {
        this.eventDate = eventDate;
        this.title = title;
        this.icon = icon;
    }

    public void setEventDateComment(String eventDateComment) {
        this.eventDateComment = eventDateComment;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the event as name/value pairs (for a JSON answer)
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("eventDate", eventDate);
        map.put("eventDateComment", eventDateComment);
        map.put("title", title);
        map.put("icon", icon);
        map.put("description", description);
        return map;
    }
}
