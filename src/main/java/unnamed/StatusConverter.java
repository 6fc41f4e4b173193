/*
 * Adapts a Status to an ApiResult for ResultUtils by delegating to StatusHelper.fromStatus.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusConverter implements ResultUtils.Converter {
    @Override
    public final ApiResult convert(Status status) {
        return StatusHelper.fromStatus(status);
    }
}
