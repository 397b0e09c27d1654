package com.velradex.background.blur.depth.focus.media;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        parcel.setDataPosition(0);
        Media copy = Media.CREATOR.createFromParcel(parcel);

        assertEquals(media.getPath(), copy.getPath());
        assertEquals(Long.valueOf(7L), copy.getDateTaken());
    }
}
