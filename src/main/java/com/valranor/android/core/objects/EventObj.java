/*
 * Describes an event listing, with every display field kept as a string plus a flag for whether
 * the event is external. getDummyData returns seven sample events in which the first entry appears
 * again as the last four, so a list built from it shows repeated rows. createObj gives one
 * placeholder event whose month is numeric, unlike the three-letter month names in the dummy list,
 * so code reading month must not assume a single format.
 */
package com.valranor.android.core.objects;

import java.util.ArrayList;

public class EventObj {

    public String eventName;
    public String companyName;
    public String month;
    public String day;
    public String time;
    public String address;
    public String photo;
    /**
     * Set only through the constructor's last argument; in the dummy list only one entry uses
     * true.
     */
    public boolean isExternal;

    public EventObj(String eventName, String companyName, String month, String day,
                    String time, String address, String photo, boolean isExternal) {
        this.eventName = eventName;
        this.companyName = companyName;
        this.month = month;
        this.day = day;
        this.time = time;
        this.address = address;
        this.photo = photo;
        this.isExternal = isExternal;
    }

    /**
     * Builds a new list on each call; the entries at positions 0, 3, 4, 5 and 6 are identical.
     */
    public static ArrayList<EventObj> getDummyData() {
        ArrayList<EventObj> dummyList = new ArrayList<>();
        dummyList.add(new EventObj("\"High Speed Rail Kuala Lumpur - Singapore and the Iskandar Economy\" by Daniel Lim",
                "E&O", "Jan", "14", "19:00 - 22:00", "The E&O Gallery, 10 Example Street, #01-01 Sample Tower,Singapore",
                "https://static.example/images/event/singapore.jpg", false));
        dummyList.add(new EventObj("New Age in Property Investment", "Trump Asset Management",
                        "Jan", "16", "10:00 - 17:00", "Penang at G Hotel", "https://static.example/events/event-1.jpg", true));
        dummyList.add(new EventObj("Funding the lucrative Energy Industry", "Black Mineral Pte Ltd",
                        "Jan", "19", "19:00 - 22:00", "Suntec NUSS Clubhouse, Tower 5", "https://static.example/events/event-2.jpg", false));
        dummyList.add(new EventObj("\"High Speed Rail Kuala Lumpur - Singapore and the Iskandar Economy\" by Daniel Lim",
                "E&O", "Jan", "14", "19:00 - 22:00", "The E&O Gallery, 10 Example Street, #01-01 Sample Tower,Singapore",
                "https://static.example/images/event/singapore.jpg", false));
        dummyList.add(new EventObj("\"High Speed Rail Kuala Lumpur - Singapore and the Iskandar Economy\" by Daniel Lim",
                "E&O", "Jan", "14", "19:00 - 22:00", "The E&O Gallery, 10 Example Street, #01-01 Sample Tower,Singapore",
                "https://static.example/images/event/singapore.jpg", false));
        dummyList.add(new EventObj("\"High Speed Rail Kuala Lumpur - Singapore and the Iskandar Economy\" by Daniel Lim",
                "E&O", "Jan", "14", "19:00 - 22:00", "The E&O Gallery, 10 Example Street, #01-01 Sample Tower,Singapore",
                "https://static.example/images/event/singapore.jpg", false));
        dummyList.add(new EventObj("\"High Speed Rail Kuala Lumpur - Singapore and the Iskandar Economy\" by Daniel Lim",
                "E&O", "Jan", "14", "19:00 - 22:00", "The E&O Gallery, 10 Example Street, #01-01 Sample Tower,Singapore",
                "https://static.example/images/event/singapore.jpg", false));
        return dummyList;
    }

    public static EventObj createObj() {
        // The time here includes seconds ("20:12:45"), while the dummy events use a start-end
        // range such as "19:00 - 22:00".
        EventObj eventObj = new EventObj("eventName","companyName","12","12","20:12:45","address","photo",true);
        return eventObj;
    }
}
