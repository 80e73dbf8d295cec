/*
 * Checks that a MediaResource with id 3 is found in a HashSet by one built from the same arguments
 * and key k1 but with no id set, so equals and hashCode must agree without the id.
 */
package com.privirio.bean;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MediaResourceTest {

    @Test
    public void aStoredResourceIsFoundInAHashSetByAnEqualUnsavedOne() {
        MediaResource stored = new MediaResource(new Video(), "video/mp4", "http://host/v.mp4");
        stored.key = "k1";
        stored.id = 3;
        MediaResource unsaved = new MediaResource(new Video(), "video/mp4", "http://host/v.mp4");
        unsaved.key = "k1";
        assertTrue(new HashSet<>(Collections.singleton(stored)).contains(unsaved));
    }
}
