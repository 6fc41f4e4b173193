package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiTransformationTest {

    static class Image implements Resource<String> {
        final String value;
        boolean recycled;

        Image(String value) {
            this.value = value;
        }

        public String get() {
            return value;
        }

        public int getSize() {
            return value.length();
        }

        public void recycle() {
            recycled = true;
        }
    }

    static class Step implements Transformation<String> {
        final String id;
        final boolean keep;

        Step(String id, boolean keep) {
            this.id = id;
            this.keep = keep;
        }

        public Resource<String> transform(Resource<String> resource, int w, int h) {
            return keep ? resource : new Image(resource.get() + id);
        }

        public String getId() {
            return id;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void stepsRunInOrderAndIntermediatesAreRecycled() {
        Image input = new Image("photo");
        MultiTransformation<String> all = new MultiTransformation<>(new Step("-crop", false), new Step("-round", false));
        Resource<String> result = all.transform(input, 10, 10);
        assertEquals("photo-crop-round", result.get());
        assertFalse(input.recycled);
        assertEquals("-crop-round", all.getId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aStepThatKeepsItsInputDoesNotRecycleIt() {
        Image input = new Image("photo");
        final Image[] middle = {null};
        Transformation<String> crop = new Step("-crop", false) {
            @Override
            public Resource<String> transform(Resource<String> resource, int w, int h) {
                middle[0] = (Image) super.transform(resource, w, h);
                return middle[0];
            }
        };
        Resource<String> result = new MultiTransformation<>(crop, new Step("-same", true)).transform(input, 1, 1);
        assertSame(middle[0], result);
        assertFalse(middle[0].recycled);

        new MultiTransformation<>(crop, new Step("-round", false)).transform(input, 1, 1);
        assertTrue(middle[0].recycled);
    }

    @Test(expected = IllegalArgumentException.class)
    @SuppressWarnings("unchecked")
    public void needsAtLeastOneStep() {
        new MultiTransformation<String>();
    }
}
