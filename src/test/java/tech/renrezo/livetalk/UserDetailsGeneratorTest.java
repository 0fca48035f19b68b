package tech.renrezo.livetalk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The media-player clip id decides the shown name, city and bucket. */
public class UserDetailsGeneratorTest {
    @Test
    public void clipIdMapsToMaskedNameCityAndBucket() {
        assertEquals("Aar\u2022\u2022\u2022", UserDetailsGenerator.getMaskedName("3"));
        assertEquals("hyderabad, IN", UserDetailsGenerator.getCity("3"));
        assertEquals("f3", UserDetailsGenerator.getBucketId("3"));
        // Both lists hold 70 entries: 145 wraps to index 5 for name and city alike.
        assertEquals("Ama\u2022\u2022\u2022", UserDetailsGenerator.getMaskedName("145"));
        assertEquals("chennai, IN", UserDetailsGenerator.getCity("145"));
        assertEquals("f5", UserDetailsGenerator.getBucketId("145"));
    }

    @Test
    public void maskKeepsFirstWordAndLeavesNonLettersAlone() {
        assertEquals("Mee\u2022\u2022", Utils.maskName("Meera Rao"));
        assertEquals("R2D2", Utils.maskName("R2D2"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericClipIdIsRejected() {
        UserDetailsGenerator.getCity("clip42");
    }
}
