/*
 * Holds one track's title, duration, path, artist, image and an optional id, plus static helpers
 * that turn a millisecond count into mm:ss and drop the thousands part of a track number. Equality
 * compares title, path, artist and duration only.
 */
package tv.danmaku.ijk.media.player.music;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Song {
    public String id;
    public final String title;
    public final int duration;
    public final String artistName;
    public final String path;
    public String image;

    /**
     * Placeholder with duration -1 and empty strings; its id stays null because the five-argument
     * constructor never sets it.
     */
    static final Song EMPTY_SONG = new Song("", -1, "", "", "");

    public Song(final String title, final int duration, final String path, final String artistName, final String image) {
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.artistName = artistName;
        this.image = image;
    }

    public Song(final String id, final String title, final int duration, final String path, final String artistName, final String image) {
        this.id = id;
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.artistName = artistName;
        this.image = image;
    }

    /**
     * Minutes are whole minutes and seconds are the remainder: 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, printed as "02:05". Minutes are not capped, so 6000000 ms prints "100:00".
     */
    public static String formatDuration(final int duration) {
        return String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Keeps only the last three digits for values of 1000 or more, so 2005 becomes 5 and 1012
     * becomes 12; smaller and negative numbers pass through unchanged.
     */
    public static int formatTrack(final int number) {
        if (number >= 1000) {
            return number % 1000;
        } else {
            return number;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = false;
        if (obj instanceof Song) {
            Song song = (Song) obj;
            // Null checks cover only the other song's fields, and a null there makes the songs
            // unequal; id and image are never compared.
            if (song.title != null && song.title.equals(title)
                    && song.path != null && song.path.equals(path)
                    && song.artistName != null && song.artistName.equals(artistName)
                    && song.duration == duration) {
                equals = true;
            }
        }

        return equals;
    }
}
