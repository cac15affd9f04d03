// Stand-in for the Bead ad SDK (jp.telteza.sdk); no ad service is reached.
package jp.telteza.sdk;

/** One banner ad's data: link, texts and position ("HEADER", "FOOTER" or null). */
public class BeadData {
    private final String href;
    private final String iconText;
    private final String iconTitle;
    private final String position;

    public BeadData(String href, String iconText, String iconTitle, String position) {
        this.href = href;
        this.iconText = iconText;
        this.iconTitle = iconTitle;
        this.position = position;
    }

    public String getHref() {
        return href;
    }

    public String getIcon_Text() {
        return iconText;
    }

    public String getIcon_title() {
        return iconTitle;
    }

    public String getPosition() {
        return position;
    }
}
