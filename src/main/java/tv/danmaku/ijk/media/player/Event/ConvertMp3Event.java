/*
 * Carries a title and a path together as one public, mutable value.
 */
package tv.danmaku.ijk.media.player.Event;

public class ConvertMp3Event {
    public String title;
    public String path;

    public ConvertMp3Event(String title, String path) {
        this.title = title;
        this.path = path;
    }
}
