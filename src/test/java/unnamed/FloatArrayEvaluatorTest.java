package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatArrayEvaluatorTest {

    @Test
    public void interpolatesEachElement() {
        float[] result = new FloatArrayEvaluator(null).evaluate(0.25f, new float[] {2f, 10f}, new float[] {6f, 2f});
        assertArrayEquals(new float[] {3f, 8f}, result, 0f);
    }

    @Test
    public void reusesTheGivenArray() {
        float[] reuse = new float[1];
        FloatArrayEvaluator evaluator = new FloatArrayEvaluator(reuse);
        assertSame(reuse, evaluator.evaluate(1f, new float[] {0f, 0f}, new float[] {4f, 4f}));
        assertArrayEquals(new float[] {4f}, reuse, 0f);
    }
}
