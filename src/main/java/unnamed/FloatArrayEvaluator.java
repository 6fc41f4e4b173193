package unnamed;

import android.animation.TypeEvaluator;

/**
 * This evaluator can be used to perform type interpolation between float[] values.
 */
public class FloatArrayEvaluator implements TypeEvaluator<float[]> {

    public float[] mArray;

    /**
     * Constructs a FloatArrayEvaluator that modifies and returns mArray
     * from {@link #evaluate(float, float[], float[])} calls.
     */
    public FloatArrayEvaluator(float[] reuseArray) {
        mArray = reuseArray;
    }

    /**
     * This method returns the result of first trying to reuse the float[]
     * supplied to the constructor, or constructing a new float[] and returning it.
     * If constructing, the new array will be the length of fromValue.
     */
    @Override
    public float[] evaluate(float fraction, float[] fromValue,
                               float[] toValue) {
        float[] array = mArray;
        if (array == null) {
            array = new float[fromValue.length];
        }
        // The loop runs over the result's length, so fromValue and toValue must be at least that
        // long. A reused array is overwritten on every call. Example: from 2 to 6 at fraction 0.25
        // gives 3.
        for (int i = 0; i < array.length; ++i) {
            array[i] = (fromValue[i] + (fraction * (toValue[i] - fromValue[i])));
        }
        return array;
    }
}
