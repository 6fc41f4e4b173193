/*
 * An unsupported-operation exception that carries the unavailable Feature; getMessage builds
 * "Missing " followed by String.valueOf(feature), so a null feature reads "Missing null".
 */
package unnamed;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
    public final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override
    public final String getMessage() {
        String value = String.valueOf(feature);
        StringBuilder sb = new StringBuilder(8 + String.valueOf(value).length());
        sb.append("Missing ");
        sb.append(value);
        return sb.toString();
    }
}
