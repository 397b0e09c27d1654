/*
 * Checks that Media survives Parcel round trips, alone and inside a typed list, including a record
 * whose date taken was never set.
 */
package com.velradex.background.blur.depth.focus.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Test
    public void survivesParcelRoundTrip() {
        Media media = new Media();
        media.setPath("content://media/external/images/media/7");
        media.setTitle("blur.jpg");
        media.setDateTaken(7L);

        Parcel parcel = Parcel.obtain();
        media.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it must be rewound to 0 before reading back.
        parcel.setDataPosition(0);
        Media copy = Media.CREATOR.createFromParcel(parcel);

        assertEquals(media.getPath(), copy.getPath());
        assertEquals(Long.valueOf(7L), copy.getDateTaken());
    }

    @Test
    public void aRecordWithoutDateTakenLeavesTheNextOneIntact() {
        Media undated = new Media();
        undated.setPath("content://media/external/images/media/3");
        Media dated = new Media();
        dated.setPath("content://media/external/images/media/7");
        dated.setDateTaken(7L);

        Parcel parcel = Parcel.obtain();
        // The undated record is written first. If writing and reading its absent date used
        // different amounts of the parcel, the dated record after it would come back shifted,
        // which the last two assertions catch.
        parcel.writeTypedList(Arrays.asList(undated, dated));
        parcel.setDataPosition(0);
        List<Media> copies = parcel.createTypedArrayList(Media.CREATOR);

        // An unset date must come back as null, not as 0.
        assertNull(copies.get(0).getDateTaken());
        assertEquals(dated.getPath(), copies.get(1).getPath());
        assertEquals(Long.valueOf(7L), copies.get(1).getDateTaken());
    }
}
