/*
 * Classifies a ServiceError by its error code into clock-skew or throttling groups. Each check
 * matches exact, case-sensitive strings, and a null error or null code yields false.
 */
package unnamed;

public class AwsErrorCodes
{
    /**
     * Checks if an error is related to clock skew in the associated
     * ServiceError object.
     */
    public static boolean isClockSkewError( final ServiceError err )
    {
        if ( err == null )
        {
            return false;
        }

        final String errorCode = err.getErrorCode();

        // Four codes count as clock skew. Signature failures are included along with the explicit
        // time errors.
        if ( "RequestTimeTooSkewed".equals( errorCode )
                || "RequestExpired".equals( errorCode )
                || "InvalidSignatureException".equals( errorCode )
                || "SignatureDoesNotMatch".equals( errorCode ) )
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true only for the three listed throttling codes. A null error returns false.
     */
    public static boolean isThrottlingError(ServiceError err)
    {
        if ( err == null )
        {
            return false;
        }

        final String errorCode = err.getErrorCode();

        if ( "Throttling".equals(errorCode)
                || "ThrottlingException".equals(errorCode)
                || "ProvisionedThroughputExceededException".equals(errorCode))
        {
            return true;
        }

        return false;
    }
}
