package nz.rennotra.MobileEvents.Entrants;

/**
 * One split row: the split's name and its time.
 */
public class TitleDetailsDrawerItem {

    String title;
    String details;

    public TitleDetailsDrawerItem(String title, String details) {
        this.title = title;
        this.details = details;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }
}
